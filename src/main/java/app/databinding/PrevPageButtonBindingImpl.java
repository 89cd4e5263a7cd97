/*
 * Drives a single image button, the layout root, from an observable page model: its enabled state
 * follows the model's canNavigateBack, and it gets a fixed content description from string
 * resources. Model changes and setPageViewModel set bits in mDirtyFlags and request a rebind.
 * executeBindings takes and clears the bits and applies only the updates whose mask they hit, so
 * the description is written on full invalidations alone.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.aldabex.take.notes.R;
import com.zennerix.android.common.view.TintedImageView;


public class PrevPageButtonBindingImpl extends PrevPageButtonBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    // views
    private final TintedImageView mboundView0;

    // dirty flag
    private  long mDirtyFlags = -1L;

    public PrevPageButtonBindingImpl(DataBindingComponent bindingComponent, View root) {
        // One slot, the root image view, found by its binding tag.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    private PrevPageButtonBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
        );
        this.mboundView0 = (TintedImageView) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 is the only bit that rewrites the content description, so that string is set
                // on full rebinds such as the one the constructor requests.
                mDirtyFlags = 0x8L;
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
                return onChangePageViewModel((com.aldabex.take.notes.binding.viewmodel.PageViewModel2) object, fieldId);
        }
        return false;
    }
    /**
     * fieldId 0 means the whole model changed and sets 0x1; field ids 5 and 25 share bit 0x2, so a
     * change to either re-reads canNavigateBack.
     */
    private boolean onChangePageViewModel(com.aldabex.take.notes.binding.viewmodel.PageViewModel2 PageViewModel, int fieldId) {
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
        else if (fieldId == 25) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setPageViewModel(com.aldabex.take.notes.binding.viewmodel.PageViewModel2 PageViewModel) {
        // Registering in slot 0 first moves the change listener to the new model; passing null
        // unregisters the old one.
        updateRegistration(0, PageViewModel);
        this.mPageViewModel = PageViewModel;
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
        boolean pageViewModelCanNavigateBack = false;
        int pageViewModelPageIndex = 0;
        com.aldabex.take.notes.binding.viewmodel.PageViewModel2 pageViewModel = mPageViewModel;

        if ((dirtyFlags & 0xfL) != 0) {

            if ((dirtyFlags & 0xdL) != 0) {

                    if (pageViewModel != null) {
                        // read PageViewModel.pageIndex
                        pageViewModelPageIndex = pageViewModel.getPageIndex();
                    }
            }

            // 0xb is bits 0x8, 0x2 and 0x1: invalidation, a property change or a new model; a null
            // model leaves the value false, so the button is disabled.
            if (((dirtyFlags & 0xbL) != 0) && (pageViewModel != null)) {
                // read PageViewModel.canNavigateBack
                pageViewModelCanNavigateBack = pageViewModel.canNavigateBack();
            }
        }
        if ((dirtyFlags & 0x8L) != 0) {
            // The string comes from the root view's own resources, so it follows that view's
            // current configuration.
            adapters.BindingAdapters.setContentDescription(this.mboundView0, this.mboundView0.getResources().getString(R.string.menu_item_prev_page_title));
        }
        if ((dirtyFlags & 0xbL) != 0) {
            this.mboundView0.setEnabled(pageViewModelCanNavigateBack);
        }
    }
    /* flag mapping
        flag 0 (0x1L): pageViewModel
        flag 1 (0x2L): pageViewModel.pageIndex
        flag 2 (0x2L): pageViewModel.canNavigateBack
        flag 3 (0x8L): null
    flag mapping end*/
}
