/*
 * Shows a one-based page number in a single TextView that is the layout root, taken from the
 * pageIndex of an observable page model. setViewModel and property callbacks set bits in
 * mDirtyFlags and request a rebind. executeBindings takes and clears all the bits, and because
 * every bit is in its one 0x7 mask, any change re-reads the index and rewrites the text.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;


public class PageNumberBinding extends ActionBtnPageNumBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    // views
    private final TextView mboundView0;

    // dirty flag
    private  long mDirtyFlags = -1L;

    public PageNumberBinding(DataBindingComponent bindingComponent, View root) {
        // One slot, the root TextView, found by its binding tag since there is no id table.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    private PageNumberBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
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
                // 0x4 is the full-invalidation bit; it belongs to no property but is inside the
                // 0x7 mask.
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
                return onChangeViewModel((com.aldabex.take.notes.binding.viewmodel.PageViewModel2) object, fieldId);
        }
        return false;
    }
    /**
     * fieldId 0 means the whole model changed and sets 0x1; field 5, pageIndex, sets 0x2; any
     * other field returns false and leaves the text alone.
     */
    private boolean onChangeViewModel(com.aldabex.take.notes.binding.viewmodel.PageViewModel2 ViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 5) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(com.aldabex.take.notes.binding.viewmodel.PageViewModel2 ViewModel) {
        // Registers the new model in observable slot 0 before storing it in the inherited
        // mViewModel field, so later pageIndex changes reach onFieldChange.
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
        int viewModelPageIndex = 0;
        java.lang.String viewModelPageIndexString = null;
        com.aldabex.take.notes.binding.viewmodel.PageViewModel2 ViewModel = mViewModel;

        // A null model leaves the index at 0, so the text becomes "1"; an index of 4 shows "5".
        if ((dirtyFlags & 0x7L) != 0) {

                if (ViewModel != null) {
                    // read ViewModel.pageIndex
                    viewModelPageIndex = ViewModel.getPageIndex();
                }
                viewModelPageIndex = (viewModelPageIndex) + (1);

                // read String.valueOf(ViewModel.pageIndex+1)
                viewModelPageIndexString = String.valueOf(viewModelPageIndex);
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // TextViewBindingAdapter.setText skips the write when the text is unchanged, so
            // repeated rebinds with the same index leave the view as it is.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView0, viewModelPageIndexString);
        }
    }
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): viewModel.pageIndex
    flag mapping end*/
}
