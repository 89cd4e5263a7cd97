/*
 * Keeps one page grid cell in step with two observable models: a grid item model giving the cell's
 * count and checked state, and a page model giving the current page index. Setters and property
 * callbacks only OR bits into mDirtyFlags under the lock and request a rebind. executeBindings
 * then takes and clears the bits, re-reads only the properties those bits cover, and updates the
 * number text, activated state, content description and the count-equals-page-index flag passed to
 * a visibility adapter.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;


public class PageGridItemBindingImpl extends PageGridItemBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * No id table: all six views are found by binding tags, with slot 0 the root, slot 1 the page
     * image and slots 2 to 5 the views kept below.
     */
    private static final SparseIntArray sViewsWithIds = null;
    // views
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    private final android.view.View mboundView2;
    private final android.widget.TextView mboundView3;
    private final android.view.View mboundView4;
    private final android.view.View mboundView5;

    // dirty flag
    private  long mDirtyFlags = -1L;

    public PageGridItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private PageGridItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two observable slots: 0 holds the grid item model and 1 the page model, matching the
        // updateRegistration calls and the localFieldId switch in onFieldChange.
        super(bindingComponent, root, 2
            , (android.widget.ImageView) bindings[1]
        );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (android.view.View) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.view.View) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (android.view.View) bindings[5];
        this.mboundView5.setTag(null);
        this.pageImage.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x20 belongs to no property; each mask in executeBindings includes it, so a full
                // invalidation reruns every view update.
                mDirtyFlags = 0x20L;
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
                return onChangeGridItemViewModel((com.aldabex.take.notes.binding.viewmodel.ItemViewModel) object, fieldId);
            case 1 :
                return onChangePageViewModel((com.aldabex.take.notes.binding.viewmodel.PageViewModel2) object, fieldId);
        }
        return false;
    }
    private boolean onChangeGridItemViewModel(com.aldabex.take.notes.binding.viewmodel.ItemViewModel GridItemViewModel, int fieldId) {
        // fieldId 0 (all properties) sets the object bit 0x1. Field 19 (checked) sets 0x8 and
        // field 28 (count) sets 0x4.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 19) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 28) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangePageViewModel(com.aldabex.take.notes.binding.viewmodel.PageViewModel2 PageViewModel, int fieldId) {
        // fieldId 0 means the whole page model changed and sets its object bit 0x2; field 5,
        // pageIndex, sets 0x10, which only the 0x37 mask reads.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 5) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setPageViewModel(com.aldabex.take.notes.binding.viewmodel.PageViewModel2 PageViewModel) {
        // Registration comes first so the listener moves from the old model to the new one in slot
        // 1; passing null unregisters the old one.
        updateRegistration(1, PageViewModel);
        this.mPageViewModel = PageViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }
    @Override
    public void setGridItemViewModel(com.aldabex.take.notes.binding.viewmodel.ItemViewModel GridItemViewModel) {
        updateRegistration(0, GridItemViewModel);
        this.mGridItemViewModel = GridItemViewModel;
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
            // Taking and clearing the flags under the lock, then binding outside it, lets changes
            // made during binding set fresh bits for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int gridItemViewModelCount = 0;
        java.lang.String gridItemViewModelCountString = null;
        boolean gridItemViewModelChecked = false;
        int pageViewModelPageIndex = 0;
        com.aldabex.take.notes.binding.viewmodel.ItemViewModel gridItemViewModel = mGridItemViewModel;
        com.aldabex.take.notes.binding.viewmodel.PageViewModel2 pageViewModel = mPageViewModel;
        boolean gridItemViewModelCountPageViewModelPageIndex = false;

        if ((dirtyFlags & 0x3fL) != 0) {

            // 0x29 is bits 0x20, 0x8 and 0x1: a full invalidation, a checked change or a new grid
            // item model; a null model leaves checked false.
            if (((dirtyFlags & 0x29L) != 0) && (gridItemViewModel != null)) {
                // read GridItemViewModel.checked
                gridItemViewModelChecked = gridItemViewModel.isChecked();
            }
            // 0x37 is every bit except checked (0x8), since the count feeds both the label and the
            // page-index comparison but not the activated state.
            if ((dirtyFlags & 0x37L) != 0) {

                    if (gridItemViewModel != null) {
                        // read GridItemViewModel.count
                        gridItemViewModelCount = gridItemViewModel.getCount();
                    }
                    // 0x25 narrows to invalidation, a count change or a new grid item model; with
                    // a null model the count stays 0 and the label is "1".
                    if ((dirtyFlags & 0x25L) != 0) {
                        // the label shows the zero-based count as a one-based number
                        gridItemViewModelCountString = Integer.toString(gridItemViewModelCount + 1);
                    }
            }
        }

        // Recomputed on the same bits as the count read so both sides are current; pageIndex 3 and
        // count 3 give true, and a null page model compares index 0.
        if ((dirtyFlags & 0x37L) != 0) {

                if (pageViewModel != null) {
                    // read PageViewModel.pageIndex
                    pageViewModelPageIndex = pageViewModel.getPageIndex();
                }

                // read (PageViewModel.pageIndex) == (GridItemViewModel.count)
                gridItemViewModelCountPageViewModelPageIndex = (pageViewModelPageIndex) == (gridItemViewModelCount);
        }
        // setActivated needs API 11, so older builds skip it; the three views in slots 2 to 4
        // share the one checked value.
        if ((dirtyFlags & 0x29L) != 0 && getBuildSdkInt() >= 11) {
            this.mboundView2.setActivated(gridItemViewModelChecked);
            this.mboundView3.setActivated(gridItemViewModelChecked);
            this.mboundView4.setActivated(gridItemViewModelChecked);
        }
        if ((dirtyFlags & 0x25L) != 0) {
            // The one-based string is both the TextView's text and, from API 4, the page image's
            // content description.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, gridItemViewModelCountString);
            if (getBuildSdkInt() >= 4) {
                this.pageImage.setContentDescription(gridItemViewModelCountString);
            }
        }
        if ((dirtyFlags & 0x37L) != 0) {
            adapters.BindingAdapters.setVisible(this.mboundView5, gridItemViewModelCountPageViewModelPageIndex);
        }
    }
    /* flag mapping
        flag 0 (0x1L): gridItemViewModel
        flag 1 (0x2L): pageViewModel
        flag 2 (0x4L): gridItemViewModel.count
        flag 3 (0x8L): gridItemViewModel.checked
        flag 4 (0x10L): pageViewModel.pageIndex
        flag 5 (0x20L): null
    flag mapping end*/
}
