/*
 * Binds a PurchaseViewModel to a ShadowLayout holding a purchase button and a dismiss button. The
 * model registered in local field 0 reports changes through onFieldChange, which sets dirty bits;
 * executeBindings then shows the purchase button only when the model reports no subscription.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.binding.viewmodel.PurchaseViewModel;
import com.zennerix.android.common.view.ShadowLayout;


public class ShadowButtonBinding extends TwoButtonBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Only the dismiss button is mapped by id, to slot 2.
        sViewsWithIds.put(R.id.dismiss, 2);
    }
    // views
    private final ShadowLayout shadowLayout;

    // pending binding changes, one bit per dependency
    private long mDirtyFlags = -1L;
    public ShadowButtonBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ShadowButtonBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observed local field, slot 0, for the view model.
        super(bindingComponent, root, 1
            , (Button) bindings[2]
            , (Button) bindings[1]
            );
        this.shadowLayout = (ShadowLayout) bindings[0];
        this.shadowLayout.setTag(null);
        this.purchaseButton.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x4 is the full-refresh bit; it falls under the same 0x7 mask as the model bits.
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
    protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((PurchaseViewModel) variable, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(PurchaseViewModel ViewModel, int fieldId) {
        // fieldId 0 sets 0x1 and fieldId 34 sets 0x2; all bits fall under the 0x7 mask, so any of
        // them re-evaluates the purchase button's visibility.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 34) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(PurchaseViewModel ViewModel) {
        // updateRegistration(0, ...) moves the change listener to the new model, so onFieldChange
        // hears only that model.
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
            // Flags are copied and cleared under the lock so concurrent changes are kept for the
            // next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        PurchaseViewModel ViewModel = viewModel;

        boolean noSubscription = false;
        long viewModelFlags = dirtyFlags & 0x7L;
        if (viewModelFlags != 0) {
            if (ViewModel != null) {
                noSubscription = ViewModel.hasSubscription();
            }
            // With a null model, hasSubscription is never called and the value stays false, so the
            // xor makes it true and the button shows; a model reporting a subscription gives true
            // ^ true = false and hides the button.
            noSubscription ^= true;
        }
        if (viewModelFlags != 0) {
            adapters.BindingAdapters.setVisible(this.purchaseButton, noSubscription);
        }
    }
}
