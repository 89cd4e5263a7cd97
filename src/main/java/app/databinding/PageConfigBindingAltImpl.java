/*
 * Binds a page-configuration layout whose root LinearLayout includes two sub-layouts, each with
 * its own binding. One PageViewModel is observed as local field 2, and when it is replaced or the
 * whole binding is invalidated, executeBindings passes it to both included bindings. Change
 * callbacks set bits in one dirty-flag word under the instance lock; executeBindings takes and
 * clears that word, then always runs the included bindings' own pending work.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class PageConfigBindingAltImpl extends PageConfigContentBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts INCLUDES;
    @Nullable
    private static final SparseIntArray VIEWS_WITH_IDS;
    static {
        // Three slots: slot 0 is the root container, and the two layouts included under it land in
        // slots 1 and 2, which the private constructor casts to the included binding types.
        INCLUDES = new ViewDataBinding.IncludedLayouts(3);
        INCLUDES.setIncludes(0, 
            new String[] {"page_config_preview", "page_config_list"},
            new int[] {1, 2},
            new int[] {com.aldabex.take.notes.R.layout.page_config_preview,
                com.aldabex.take.notes.R.layout.page_config_list});
        VIEWS_WITH_IDS = null;
    }
    /**
     * Bits: 0x1 local field 0, 0x2 local field 1, 0x4 the view model, 0x8 full invalidation; -1
     * sets them all so the first pass binds everything.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final LinearLayout container;

    public PageConfigBindingAltImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, INCLUDES, VIEWS_WITH_IDS));
    }
    private PageConfigBindingAltImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 3
            , (AbstractSpinnerBinding) bindings[2]
            , (ContainerBinding) bindings[1]
            );
        this.container = (LinearLayout) bindings[0];
        this.container.setTag(null);
        setContainedBinding(this.headerLayout);
        setContainedBinding(this.contentLayout);
        setRootTag(root);
        invalidateAll();
    }

    private boolean onChangeListModel(AbstractSpinnerBinding ListModel, int fieldId) {
        // Only fieldId 0 marks this binding dirty; any other property id is ignored and reported
        // as unhandled.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangePreviewModel(ContainerBinding PreviewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeConfigModel(com.aldabex.take.notes.binding.viewmodel.PageViewModel ConfigModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Own flags are checked first; otherwise pending work in either included binding also
        // counts.
        if (contentLayout.hasPendingBindings()) {
            return true;
        }
        if (headerLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Replaces any pending bits with the invalidate-all bit, which executeBindings treats
            // like a model change.
            mDirtyFlags = 0x8L;
        }
        contentLayout.invalidateAll();
        headerLayout.invalidateAll();
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(
        int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangePreviewModel((ContainerBinding) object, fieldId);
            case 1 :
                return onChangeListModel((AbstractSpinnerBinding) object, fieldId);
            case 2 :
                return onChangeConfigModel((com.aldabex.take.notes.binding.viewmodel.PageViewModel) object, fieldId);
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable com.aldabex.take.notes.binding.viewmodel.PageViewModel ViewModel) {
        // Moves the observer from the previous model to this one on local field 2, so its later
        // change notifications reach onChangeConfigModel.
        updateRegistration(2, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(40);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.aldabex.take.notes.binding.viewmodel.PageViewModel viewModel = this.mViewModel;

        // 0xc is 0x4 | 0x8. Flags of 0x1 from local field 0 give 0x1 & 0xc = 0, so the model is
        // not pushed again; 0x4 after setViewModel gives 0x4 and both includes receive it.
        if ((dirtyFlags & 0xcL) != 0) {

            this.headerLayout.setViewModel(viewModel);
            this.contentLayout.setViewModel(viewModel);
        }
        // Runs on every pass whatever the flags, so the included bindings flush their own pending
        // work here.
        executeBindingsOn(contentLayout);
        executeBindingsOn(headerLayout);
    }
}
