/*
 * Binds three view models to the subscription layout and passes them on to its two included
 * panels. Each setter stores a model, sets its dirty bit and requests a rebind. Only the purchase
 * model is observed, so only its changes, either the whole object or the field behind
 * hasSubscription, set bits later on. executeBindings applies just the sections whose bits are
 * set, then runs the included bindings, which keep their own dirty state. The manage panel is
 * checked for null throughout.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.binding.viewmodel.PurchaseViewModel;
import com.aldabex.take.notes.ui.PremiumPriceTexts;
import com.aldabex.take.notes.ui.SwitchableSubViewModel;

/**
 * The subscription screen: the subscribe panel while the user has no subscription, the manage
 * panel once they have one. The price texts and the offer state go to both panels.
 */
public class ActivitySubscriptionBinding extends MainContentBinding {

    /**
     * Two includes under the view at index 3 fill slots 4 and 5 of the six-slot bindings array:
     * slot 4 is the subscribe layout and slot 5 the manage layout. The constructor's casts depend
     * on these slots.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(6);
        sIncludes.setIncludes(3,
            new String[] {"activity_subscription_subscribe", "activity_subscription_manage"},
            new int[] {4, 5},
            new int[] {R.layout.activity_subscription_subscribe, R.layout.activity_subscription_manage});
        // Only the action bar needs an id lookup; it lands in slot 1, which the constructor casts
        // to Toolbar.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.action_bar, 1);
    }
    // views
    @NonNull
    private final LinearLayout mboundView0;
    // dirty flags: 0x1 settingsViewModel, 0x2 its subscription, 0x4 toolbarViewModel,
    // 0x8 navViewModel, 0x10 full rebind
    private long mDirtyFlags = -1L;

    public ActivitySubscriptionBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated root once and fills all six slots before the private
        // constructor sorts them out.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    /**
     * The 1 passed to the superclass is the number of observable slots; slot 0 holds the purchase
     * model.
     */
    private ActivitySubscriptionBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (Toolbar) bindings[1]
            , (LinearLayout) bindings[3]
            , (FrameLayout) bindings[2]
            , (ButtonPanelBinding) bindings[5]
            , (AbstractDialogButtonsBinding) bindings[4]
            );
        this.container.setTag(null);
        this.content.setTag(null);
        setContainedBinding(this.subscribe);
        setContainedBinding(this.manage);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Links the root view back to this binding, so the binding can be found from the view.
        setRootTag(root);
        // Sets the full-rebind bit, so the first pass binds everything.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x10 replaces any partial bits. It is part of all three masks in executeBindings
            // (0x13, 0x14, 0x18), so every section runs.
            mDirtyFlags = 0x10L;
        }
        // The panels are invalidated too, since they rebind only according to their own flags.
        subscribe.invalidateAll();
        if (manage != null) {
            manage.invalidateAll();
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Pending while its own bits are set or while either panel has pending work.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return subscribe.hasPendingBindings() || (manage != null && manage.hasPendingBindings());
    }

    @Override
    public void setSettingsViewModel(@Nullable PurchaseViewModel SettingsViewModel) {
        // Registering slot 0 makes later changes on this model reach onFieldChange with local id
        // 0.
        updateRegistration(0, SettingsViewModel);
        this.settingsViewModel = SettingsViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(42);
        super.requestRebind();
    }

    @Override
    public void setToolbarViewModel(@Nullable PremiumPriceTexts ToolbarViewModel) {
        // Stored without observation, so only setting a new object here marks bit 0x4.
        this.toolbarViewModel = ToolbarViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(27);
        super.requestRebind();
    }

    @Override
    public void setNavViewModel(@Nullable SwitchableSubViewModel NavViewModel) {
        // Also stored without observation; only a new object marks bit 0x8.
        this.navViewModel = NavViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(40);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeSettingsViewModel((PurchaseViewModel) object, fieldId);
        }
        return false;
    }

    private boolean onChangeSettingsViewModel(PurchaseViewModel SettingsViewModel, int fieldId) {
        // fieldId 0 means the whole object changed and sets 0x1. fieldId 34 is the field the flag
        // mapping ties to hasSubscription() and sets 0x2. Any other field is ignored.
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
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing happen together under the lock, so a bit set during the pass
            // survives for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        PurchaseViewModel settingsViewModel = this.settingsViewModel;
        PremiumPriceTexts toolbarViewModel = this.toolbarViewModel;
        SwitchableSubViewModel navViewModel = this.navViewModel;
        // Defaults to false, so with no purchase model the subscribe panel shows and the manage
        // panel is gone.
        boolean subscribed = false;

        // 0x13 covers a new purchase model, a hasSubscription change or a full rebind. Example:
        // hasSubscription() returning true hides the subscribe panel and shows the manage panel.
        if ((dirtyFlags & 0x13L) != 0) {
            if (settingsViewModel != null) {
                // read settingsViewModel.hasSubscription()
                subscribed = settingsViewModel.hasSubscription();
            }
            adapters.BindingAdapters.setVisible(this.subscribe.getRoot(), !subscribed);
            if (manage != null) {
                adapters.BindingAdapters.setVisible(this.manage.getRoot(), subscribed);
            }
        }
        // 0x14 means a new price-text object or a full rebind; the same object goes to both
        // panels.
        if ((dirtyFlags & 0x14L) != 0) {
            this.subscribe.setFirstViewModel(toolbarViewModel);
            if (manage != null) {
                this.manage.setSubscriptionInfo(toolbarViewModel);
            }
        }
        // 0x18 means a new nav model or a full rebind; both panels get it under different setter
        // names.
        if ((dirtyFlags & 0x18L) != 0) {
            this.subscribe.setSecondViewModel(navViewModel);
            if (manage != null) {
                this.manage.setViewState(navViewModel);
            }
        }
        // The panels run on every pass and apply only what their own bits mark, including the
        // values just handed to them above.
        executeBindingsOn(subscribe);
        if (manage != null) {
            executeBindingsOn(manage);
        }
    }
    /* flag mapping
        flag 0 (0x1L): settingsViewModel
        flag 1 (0x2L): settingsViewModel.hasSubscription()
        flag 2 (0x4L): toolbarViewModel
        flag 3 (0x8L): navViewModel
        flag 4 (0x10L): null
    flag mapping end*/
}
