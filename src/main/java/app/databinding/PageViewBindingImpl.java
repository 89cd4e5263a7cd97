/*
 * Shows a page, a progress bar or an error text inside a FrameLayout, driven by a PageViewModel2.
 * Model property changes arrive through onFieldChange and set one dirty bit each; executeBindings
 * then reads the busy state, current page and error state and sets the shown page and the
 * visibility of the three children. Bits 0x1 to 0x10 come from outside, while 0x20 to 0x100 are
 * set only inside executeBindings to record which branch of the loading and hidden checks was
 * taken.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.aldabex.take.notes.binding.viewmodel.PageViewModel2;
import com.aldabex.take.notes.ui.widget.PageViewContainer;
import com.aldabex.takenotes.data.Page2;


public class PageViewBindingImpl extends PageViewBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = null;
    }
    // views
    private final FrameLayout rootFrame;
    private final TextView statusText;

    // pending binding changes, one bit per dependency
    private long mDirtyFlags = -1L;
    public PageViewBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Four slots: root frame, page container, progress bar and status text; the container and
        // progress bar are handed to the base class.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private PageViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observed local field, the view model in slot 0.
        super(bindingComponent, root, 1
            , (PageViewContainer) bindings[1]
            , (ProgressBar) bindings[2]
            );
        this.rootFrame = (FrameLayout) bindings[0];
        this.rootFrame.setTag(null);
        this.statusText = (TextView) bindings[3];
        this.statusText.setTag(null);
        this.pageView.setTag(null);
        this.progressBar.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x10 is the full-refresh bit; every mask in executeBindings includes it, so a full
            // refresh updates all four view properties.
            mDirtyFlags = 0x10L;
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
    protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((PageViewModel2) variable, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(PageViewModel2 ViewModel, int fieldId) {
        // Each field id selects which views refresh: 0x2 (id 4) the shown page, 0x4 (ids 18 and
        // 38) the progress bar, 0x8 (id 16) the status text, and every bit, including 0x1 for id
        // 0, the page view's visibility.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 4) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 18 || fieldId == 38) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 16) {
            synchronized(this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(PageViewModel2 ViewModel) {
        // updateRegistration(0, ...) moves the change listener to the new model, so only its
        // changes reach onFieldChange.
        updateRegistration(0, ViewModel);
        this.viewModel = ViewModel;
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
            // Copying and clearing under the lock lets changes made during this pass set bits for
            // the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        PageViewModel2 ViewModel = viewModel;
        Page2 currentPage = null;
        long viewModelFlags = dirtyFlags & 0x1fL;
        boolean loading;
        boolean hasError;
        // loading stays false with no view model; then no page is read, so a null model shows
        // neither progress bar, page nor status text.
        if (viewModelFlags != 0) {
            if (ViewModel != null) {
                loading = ViewModel.isBusy();
            } else {
                loading = false;
            }
            if (viewModelFlags != 0) {
                // 0x40 and 0x20 record the loading branch; only 0x20 is tested later, to decide
                // whether the page must be read for the hidden check.
                if (loading) {
                    dirtyFlags |= 0x40L;
                } else {
                    dirtyFlags |= 0x20L;
                }
            }
            // The page is read here only when the shown page is refreshed (bits 0x1, 0x2 or 0x10).
            if ((dirtyFlags & 0x13L) != 0 && ViewModel != null) {
                currentPage = ViewModel.getCurrentPage();
            }
            // The error is read here only when the status text is refreshed; otherwise it stays
            // false unless the 0x80 branch below reads it.
            if ((dirtyFlags & 0x19L) != 0 && ViewModel != null) {
                hasError = ViewModel.hasError();
            } else {
                hasError = false;
            }
        } else {
            loading = false;
            hasError = false;
        }
        // the page is hidden while loading or when there is no page
        boolean pageHidden;
        // When not loading, the page is read again even if the mask above skipped it, so the
        // hidden check never sees the default null.
        if ((dirtyFlags & 0x20L) != 0) {
            if (ViewModel != null) {
                currentPage = ViewModel.getCurrentPage();
            }
            pageHidden = currentPage == null;
        } else {
            pageHidden = false;
        }
        long hiddenFlags = dirtyFlags & 0x1fL;
        if (hiddenFlags != 0) {
            // A busy model hides the page even when one is loaded.
            if (loading) {
                pageHidden = true;
            }
            if (hiddenFlags != 0) {
                if (pageHidden) {
                    dirtyFlags |= 0x100L;
                } else {
                    dirtyFlags |= 0x80L;
                }
            }
        } else {
            pageHidden = false;
        }
        // The error matters only when the page would be shown, because a hidden page stays hidden
        // whatever hasError is.
        if ((dirtyFlags & 0x80L) != 0 && ViewModel != null) {
            hasError = ViewModel.hasError();
        }
        long pageFlags = dirtyFlags & 0x1fL;
        // Example: only bit 0x4 dirty and a busy model sets 0x40, reads no page or error, makes
        // pageHidden true and pageVisible false, so the progress bar shows, the page view hides,
        // and the page content and status text keep their values; not busy with a page and no
        // error instead sets 0x20 and 0x80 and gives pageVisible true.
        boolean pageVisible = pageFlags != 0 ? !(pageHidden ? true : hasError) : false;
        // The status text follows hasError and the progress bar follows loading, each updated only
        // when its own bits are dirty.
        if ((dirtyFlags & 0x19L) != 0) {
            adapters.BindingAdapters.setVisible(this.statusText, hasError);
        }
        if ((dirtyFlags & 0x13L) != 0) {
            this.pageView.setPage(currentPage);
        }
        if (pageFlags != 0) {
            adapters.BindingAdapters.setVisible(this.pageView, pageVisible);
        }
        if ((dirtyFlags & 0x15L) != 0) {
            adapters.BindingAdapters.setVisible(this.progressBar, loading);
        }
    }
}
