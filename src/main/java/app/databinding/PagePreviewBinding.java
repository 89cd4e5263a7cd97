/*
 * Binds a page preview: a PagePreviewContainer that shows a page background and a premium marker,
 * plus an included warning layout held as a ToggleItemBinding. setViewModel registers the
 * PageViewModel as local field 2. Changes to it, to its PurchaseViewModel (field 0) and to field 1
 * set dirty bits, and executeBindings recomputes the background ref, the standard-size flag and
 * the subscription flag from those bits. The included binding is invalidated with this one and
 * counts toward hasPendingBindings. It receives the same view model when bit 0x4 or 0x40 is dirty
 * and is executed at the end of every pass.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.binding.viewmodel.PageViewModel;
import com.aldabex.take.notes.binding.viewmodel.PurchaseViewModel;
import com.aldabex.take.notes.ui.widget.PagePreviewContainer;

import com.aldabex.takenotes.data.Page2;

public class PagePreviewBinding extends ContainerBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Four slots: 0 is the root, 1 the preview container, 2 the frame holding the include, and
        // 3 the binding of the included page_config_content_outside_page_warning layout placed
        // inside slot 2.
        sIncludes = new ViewDataBinding.IncludedLayouts(
                4);
        sIncludes.setIncludes(
                2, new String[]{"page_config_content_outside_page_warning"},
                new int[]{3}, new int[]{R.layout.page_config_content_outside_page_warning});
        sViewsWithIds = null;
    }
    /**
     * 0x1 is the purchase model object, 0x2 field 1, 0x4 the view model object, 0x8 purchase
     * property 34, 0x10 and 0x20 view-model properties 20 and 24, and 0x40 invalidateAll; 0x80 and
     * 0x100 are set only locally for isStandardSize false or true.
     */
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    private final PagePreviewContainer mboundView1;
    @NonNull
    private final FrameLayout mboundView2;

    public PagePreviewBinding(
            @NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private PagePreviewBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Three local observable slots, matching the three cases in onFieldChange.
        super(bindingComponent, root, 3
            , (ToggleItemBinding) bindings[3]);
        // Links the included binding to this one so it is treated as a child of this binding.
        this.setContainedBinding(this.container);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (PagePreviewContainer) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (FrameLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.setRootTag(root);
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 64L;
        }
        // The included binding is marked dirty too, so the first pass rebinds both.
        container.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the included layout keeps this binding pending even when its own flags
        // are clear.
        if (container.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangePreviewState((PurchaseViewModel) object, fieldId);
            case 1 :
                return onChangeWarning((ToggleItemBinding) object, fieldId);
            case 2 :
                return onChangePageConfig((PageViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeWarning(ToggleItemBinding Warning, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Id 0 sets 0x4, which lies in the container mask 0x44, the background mask 0x54 and the
     * premium mask 0x6d, so a whole-object change refreshes all three. Id 20 (0x10) refreshes only
     * the background and id 24 (0x20) only the premium flag.
     */
    private boolean onChangePageConfig(PageViewModel PageConfig, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 20) {
            synchronized (this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 24) {
            synchronized (this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    /**
     * Both bits set here, 0x1 and 0x8, fall only in the premium mask 0x6d, so a subscription
     * change recomputes just showPremium.
     */
    private boolean onChangePreviewState(PurchaseViewModel PreviewState, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 34) {
            synchronized (this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable PageViewModel ViewModel) {
        // Field 2 is the slot onFieldChange routes to onChangePageConfig.
        updateRegistration(2, ViewModel);
        this.viewModel = ViewModel;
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
        PageViewModel vmValue = this.viewModel;
        PurchaseViewModel purchaseViewModel = null;
        boolean vmValuePremiumEnabledPreview = false;
        boolean isStandardSize;
        Page2 viewModelBackgroundRef;

        // 0x7d is the union of the premium mask 0x6d and the background mask 0x54.
        if ((dirtyFlags & 0x7dL) != 0) {
            if ((dirtyFlags & 0x6dL) != 0) {
                // read viewModel.isStandardSize
                isStandardSize = (vmValue != null) ? vmValue.isStandardSize() : false;
                if (isStandardSize) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }
            else {
                isStandardSize = false;
            }
            // The background is read only when its bits are dirty; the null fallback never reaches
            // the view because setPage uses the same mask.
            viewModelBackgroundRef = ((dirtyFlags & 0x54L) != 0 && vmValue != null) ? vmValue.getBackgroundRef() : null;
        }
        else {
            viewModelBackgroundRef = null;
            isStandardSize = false;
        }

        boolean previewStateHasNoSubscription;
        // The purchase model is read, and registered as field 0 so its changes come back through
        // onChangePreviewState, only when the page is standard size (local bit 0x100).
        if ((dirtyFlags & 0x100L) != 0) {
                if(vmValue != null) {
                    // read viewModel.purchaseViewModel
                    purchaseViewModel = vmValue.purchaseViewModel;
                }
                updateRegistration(0, purchaseViewModel);

                // read !viewModel.purchaseViewModel.hasSubscription
                previewStateHasNoSubscription = !((purchaseViewModel != null) ? purchaseViewModel.hasSubscription() : false);
        }
        else {
            previewStateHasNoSubscription = false;
        }

        // Example: a standard-size page without a subscription shows the premium marker; with a
        // subscription, or for a non-standard size, the marker is off.
        if ((dirtyFlags & 0x6dL) != 0) {
            if (isStandardSize) {
                 vmValuePremiumEnabledPreview = previewStateHasNoSubscription;
            }
        }
        if ((dirtyFlags & 0x44L) != 0) {
                this.container.setViewModel(vmValue);
        }
        if ((dirtyFlags & 0x54L) != 0) {
                this.mboundView1.setPage(viewModelBackgroundRef);
        }
        if ((dirtyFlags & 0x6dL) != 0) {
                this.mboundView1.setShowPremium(vmValuePremiumEnabledPreview);
        }

        // Runs the included binding's pending work inside this pass on every call, not only when
        // its own bits changed.
        ViewDataBinding.executeBindingsOn(this.container);
    }
}
