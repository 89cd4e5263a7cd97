/*
 * Shows one subscription pager page by asking the view model for the current SubscriptionPage's
 * image URL, title and description, and applying them to the image and two text views. setPage and
 * setViewModel, whether called directly or through setVariable, store the value, mark a dirty bit
 * and request a rebind. On any set bit, executeBindings recomputes every output, because all bits
 * lie inside its 0x7 mask.
 */
package app.databinding;

import android.view.View;

public class SubscriptionPagerBindingImpl extends SubscriptionPagerBinding {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    private final android.widget.TextView mboundView2;
    private final android.widget.TextView mboundView3;

    public SubscriptionPagerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Slot 0 holds the root container, slot 1 the image view, and slots 2 and 3 the title and
        // description text views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private SubscriptionPagerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[0]
            , (com.aldabex.take.notes.ui.widget.LayoutTransitioningImageView) bindings[1]
            );
        this.container.setTag(null);
        this.image.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x4 represents no input of its own and serves only to force the first full
                // bind, overriding the all-ones field initializer.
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
            return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (15 == variableId) {
            setPage((com.aldabex.take.notes.ui.SubscriptionPage) variable);
        }
        else if (27 == variableId) {
            setViewModel((com.aldabex.take.notes.ui.SubscriptionPageTexts) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setPage(com.aldabex.take.notes.ui.SubscriptionPage Page) {
        this.mPage = Page;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
    }
    @Override
    public void setViewModel(com.aldabex.take.notes.ui.SubscriptionPageTexts ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Uses the same id that setVariable maps to setViewModel.
        notifyPropertyChanged(27);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always returns false because no observable fields are registered, so changes made inside
        // the page or view model show only after a setter or invalidateAll call.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and zeroing the flags under the lock lets a setter that runs during this pass
        // set new bits and schedule another rebind.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.CharSequence viewModelBImplBindingComNote0IdR = null;
        java.lang.String viewModelCImplBindingComNote0IdR = null;
        java.lang.CharSequence viewModelAImplBindingComNote0IdR = null;
        com.aldabex.take.notes.ui.SubscriptionPageTexts viewModel = mViewModel;
        com.aldabex.take.notes.ui.SubscriptionPage page = mPage;

        if ((dirtyFlags & 0x7L) != 0) {
                // When the view model is null, the URL, title and description all remain null and
                // are applied anyway. The page may be null and is passed on as it is.
                if (viewModel != null) {
                    // read viewModel.getImageUrl(page)
                    viewModelCImplBindingComNote0IdR = viewModel.getImageUrl(page);
                    // read viewModel.getDescription(page)
                    viewModelAImplBindingComNote0IdR = viewModel.getDescription(page);
                    // read viewModel.getTitle(page)
                    viewModelBImplBindingComNote0IdR = viewModel.getTitle(page);
                }
            adapters.BindingAdapters.loadImage(this.image, viewModelCImplBindingComNote0IdR, null, true);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, viewModelBImplBindingComNote0IdR);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, viewModelAImplBindingComNote0IdR);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): page
        flag 2 (0x4L): null
    flag mapping end*/
}
