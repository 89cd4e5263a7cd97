/*
 * Shows or hides a single row based on a page view model's isBelowMinimum result. setViewModel
 * registers the view model as local field 0 and sets bit 0x1. The view model's notifications set
 * 0x1 or 0x2, invalidateAll sets 0x4, and executeBindings re-reads isBelowMinimum whenever any of
 * these is pending. setVariable lets callers assign the view model by variable id 40.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.aldabex.take.notes.binding.viewmodel.PageViewModel;


public class ToggleRowBinding extends ToggleItemBinding  {

    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    @NonNull
    private final LinearLayout rowContainer;

    /**
     * These are the bits: 0x1 view model set or fully changed, 0x2 property 29 changed, and 0x4
     * invalidateAll.
     */
    private long mDirtyFlags = -1L;

    @Override
    public void setViewModel(@Nullable PageViewModel viewModel) {
        // Moves the listener to the new view model so its notifications reach onChangeViewModel;
        // passing null only detaches the old listener.
        updateRegistration(0, viewModel);
        this.viewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(40);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeViewModel((PageViewModel) object, fieldId);
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only id 40 is handled; any other id returns false, telling the caller this layout has no
        // such variable.
        if (40 == variableId) {
            setViewModel((PageViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public ToggleRowBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Looks up one view, the row container at bindings[0].
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }

    private ToggleRowBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
        );
        this.rowContainer = (LinearLayout) bindings[0];
        this.rowContainer.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean viewModelIsBelowMinimum = false;
        PageViewModel viewModel = this.viewModel;

        // Any of the three bits triggers a re-read, and a null view model reads as false.
        if ((dirtyFlags & 0x7L) != 0) {
                    // read viewModel.isBelowMinimum
                    viewModelIsBelowMinimum = (viewModel != null) ? viewModel.isBelowMinimum() : false;
        }
        if ((dirtyFlags & 0x7L) != 0) {
            adapters.BindingAdapters.setVisible(this.rowContainer, viewModelIsBelowMinimum);
        }
    }

    // fieldId 0 means "all properties changed"
    private boolean onChangeViewModel(PageViewModel viewModel, int fieldId) {
        // A full change and property 29 both lead to a rebind; any other property id returns false
        // and is ignored.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            } return true;
        }else if (fieldId == 29) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            } return true;
        }
        return false;
    }

}
