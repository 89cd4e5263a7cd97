/*
 * Binds a page-configuration layout made of a root LinearLayout and two included sub-layouts with
 * their own bindings. A PageViewModel arrives through setViewModel, or through setVariable with
 * its variable id, and is observed as local field 2. Notifications from the three local fields OR
 * bits into a shared dirty-flag word under the instance lock. executeBindings snapshots and clears
 * that word, forwards the model to both includes only when the model changed or everything was
 * invalidated, and then runs both includes' pending bindings.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class PageConfigBindingImpl extends PageConfigContentBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts INCLUDES;
    @Nullable
    private static final SparseIntArray VIEWS_WITH_IDS;
    static {
        // Slot 0 is the root container; its two includes are mapped into slots 1 and 2, which the
        // private constructor casts and hands to the base class.
        INCLUDES = new ViewDataBinding.IncludedLayouts(3);
        INCLUDES.setIncludes(0, 
            new String[] {"page_config_preview", "page_config_list"},
            new int[] {1, 2},
            new int[] {com.aldabex.take.notes.R.layout.page_config_preview, 
                com.aldabex.take.notes.R.layout.page_config_list});
        VIEWS_WITH_IDS = null;
    }
    /**
     * 0x1 and 0x2 track local fields 0 and 1, 0x4 the view model, 0x8 invalidateAll; the initial
     * -1 has every bit set.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final LinearLayout container;

    public PageConfigBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, INCLUDES, VIEWS_WITH_IDS));
    }
    private PageConfigBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 3
            , (AbstractSpinnerBinding) bindings[2]
            , (ContainerBinding) bindings[1]
            );
        this.container = (LinearLayout) bindings[0];
        this.container.setTag(null);
        // Both includes are registered as children before invalidateAll, which calls into them and
        // needs them in place.
        setContainedBinding(this.headerLayout);
        setContainedBinding(this.contentLayout);
        setRootTag(root);
        invalidateAll();
    }

    private boolean onChangeListModel(AbstractSpinnerBinding ListModel, int fieldId) {
        // A notification with any fieldId other than 0 leaves the flags untouched and returns
        // false.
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
        // Pending work in either included binding also makes this binding report pending, even
        // with its own flags clear.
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
            // Assignment, not OR: earlier bits are dropped, but 0x8 alone already forces the model
            // to be pushed to both includes.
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
        // Re-registers local field 2 on the new model, dropping the old one, so onFieldChange slot
        // 2 follows whichever model is current.
        updateRegistration(2, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(40);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 40 is the one setViewModel reports through notifyPropertyChanged; any other id leaves
        // state unchanged and returns false, and a value for 40 that is not a PageViewModel fails
        // the cast.
        if (40 == variableId) {
            setViewModel((com.aldabex.take.notes.binding.viewmodel.PageViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear under the lock, so a change that arrives while bindings run sets
            // fresh bits for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.aldabex.take.notes.binding.viewmodel.PageViewModel viewModel = this.mViewModel;

        // Mask 0xc covers 0x4 and 0x8: a pass with flags 0x2 from local field 1 gives 0x2 & 0xc =
        // 0 and skips this block, while 0x8 from invalidateAll passes it.
        if ((dirtyFlags & 0xcL) != 0) {

            this.headerLayout.setViewModel(viewModel);
            this.contentLayout.setViewModel(viewModel);
        }
        // Always executed, so changes inside either include are bound even when this block was
        // skipped.
        executeBindingsOn(contentLayout);
        executeBindingsOn(headerLayout);
    }
}
