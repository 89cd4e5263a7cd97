/*
 * Shows the title of an observable category title model in a single TextView that is the layout
 * root. setViewModel, or setVariable with the model's id, registers the model and sets a dirty
 * bit, and property callbacks set further bits. executeBindings takes and clears all the bits,
 * re-reads getTitle under its one 0x7 mask and writes the text.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;


public class TitleBindingImpl extends TitleBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    // views
    private final TextView mboundView0;

    // dirty flag
    private  long mDirtyFlags = -1L;

    public TitleBindingImpl(DataBindingComponent bindingComponent, View root) {
        // One slot, the root TextView, found by its binding tag since there is no id table.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    private TitleBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
        );
        this.mboundView0 = (TextView) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 belongs to no property; it sits inside the 0x7 mask, so a full invalidation
                // rewrites the title.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((com.aldabex.take.notes.binding.viewmodel.CategoryTitleViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * fieldId 0 means the whole model changed and sets 0x1; field 11, title, sets 0x2; other
     * fields return false and are ignored.
     */
    private boolean onChangeViewModel(com.aldabex.take.notes.binding.viewmodel.CategoryTitleViewModel ViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 11) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // 40 is the view model id, as passed to notifyPropertyChanged in setViewModel.
        if (40 == variableId) {
            // The cast throws ClassCastException for an object of another type; null passes and
            // clears the title on the next bind.
            setViewModel((com.aldabex.take.notes.binding.viewmodel.CategoryTitleViewModel) variable);
        }
        else {
            // Any other id reports false, telling the caller this layout has no such variable.
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(com.aldabex.take.notes.binding.viewmodel.CategoryTitleViewModel ViewModel) {
        // Registering first moves the change listener from the old model to the new one in slot 0;
        // passing null unregisters the old one.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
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
        java.lang.String viewModelTitleString = null;
        com.aldabex.take.notes.binding.viewmodel.CategoryTitleViewModel ViewModel = mViewModel;

        if ((dirtyFlags & 0x7L) != 0) {

                // A null model leaves the string null, and setText then shows empty text.
                if (ViewModel != null) {
                    // read ViewModel.title
                    viewModelTitleString = ViewModel.getTitle();
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView0, viewModelTitleString);
        }
    }
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): viewModel.title
    flag mapping end*/
}
