/*
 * Binds a subscription panel. The switchable view state supplies an observable title, subtitle,
 * selected subscription and dirty flag, and the price texts object turns these into the prompt,
 * button labels and disclaimer. Setters and observable listeners set bits in mDirtyFlags and
 * request a rebind. executeBindings takes and clears those bits, reads only the inputs each view
 * needs, and pushes text and visibility to the affected views. The view state's four observables
 * are local fields 0 to 3; the price texts object is not observed.
 */
package app.databinding;

import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

import com.aldabex.take.notes.ui.PremiumPriceTexts;
import com.aldabex.take.notes.ui.SwitchableSub;
import com.aldabex.take.notes.ui.SwitchableSubViewModel;


public class SwitchableButtonPanelBinding extends ButtonPanelBinding  {

    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    /**
     * titleText shows the prompt text, and the spacer's visibility follows the switch button's.
     */
    @NonNull
    private final LinearLayout container;
    @NonNull
    private final TextView titleText;
    @NonNull
    private final Space spacer;

    /**
     * These are the pending-change bits: 0x1 subtitle, 0x2 selected sub, 0x4 dirty, 0x8 title,
     * 0x10 view state, 0x20 subscription info, and 0x40 invalidateAll.
     */
    private long mDirtyFlags = -1L;

    @Override
    public void setSubscriptionInfo(@Nullable PremiumPriceTexts subscriptionInfo) {
        // subscriptionInfo is never registered, so changes inside it reach the views only when
        // this setter runs again.
        this.subscriptionInfo = subscriptionInfo;
        synchronized (this) {
            // Bit 0x20 is in every mask except 0x52, so it refreshes all the texts but not the
            // switch button's visibility.
            mDirtyFlags |= 32L;
        }
        notifyPropertyChanged(27);
        super.requestRebind();
    }

    @Override
    public void setViewState(@Nullable SwitchableSubViewModel viewState) {
        // The view state itself is not observed; instead, executeBindings registers listeners on
        // its four observable fields.
        this.viewState = viewState;
        synchronized (this) {
            // Bit 0x10 is in every mask except the disclaimer's 0x60.
            mDirtyFlags |= 16L;
        }
        notifyPropertyChanged(42);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        // The local ids match the updateRegistration calls in executeBindings: 0 subtitle, 1
        // selected sub, 2 dirty, 3 title.
        switch (localFieldId) {
            case 0:
                return onChangeDescription((ObservableField<String>) object, fieldId);
            case 1:
                return onChangeSwitchableSub((ObservableField<SwitchableSub>) object, fieldId);
            case 2:
                return onChangeToggle((ObservableField<Boolean>) object, fieldId);
            case 3:
                return onChangeLabel((ObservableField<String>) object, fieldId);
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x40 on its own matches every mask, so all views are refreshed.
            mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    public SwitchableButtonPanelBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Looks up six views: 0 container, 1 title text, 2 switch button, 3 spacer, 4 manage
        // button, 5 disclaimer.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private SwitchableButtonPanelBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // There are only four observable slots, ids 0 to 3, because the view state and price texts
        // are plain variables.
        super(bindingComponent, root, 4
                , (Button) bindings[4]
                , (Button) bindings[2]
                , (TextView) bindings[5]
        );
        this.manageButton.setTag(null);
        this.switchButton.setTag(null);
        this.disclaimer.setTag(null);
        this.container = (LinearLayout) bindings[0];
        this.container.setTag(null);
        this.titleText = (TextView) bindings[1];
        this.titleText.setTag(null);
        this.spacer = (Space) bindings[3];
        this.spacer.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Taking and clearing the flags under the lock means a change arriving during binding
            // schedules another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        SwitchableSubViewModel viewState = this.viewState;
        PremiumPriceTexts subscriptionInfo = this.subscriptionInfo;
        boolean hasSelectedSub = false;
        CharSequence switchButtonText;
        CharSequence promptText;
        CharSequence manageButtonText;
        boolean hasDisclaimer;
        CharSequence disclaimer;

        if ((dirtyFlags & 0x7fL) != 0) {
            // 0x7b is every bit except the dirty flag 0x4, since the switch button text does not
            // depend on it.
            if ((dirtyFlags & 0x7bL) != 0) {
                ObservableField<String> viewStateSubtitle;
                ObservableField<SwitchableSub> viewStateSelectedSub;
                ObservableField<String> viewStateTitle;
                if (viewState != null) {
                    viewStateSubtitle = viewState.getSubtitle();
                    viewStateSelectedSub = viewState.getSelectedSub();
                    viewStateTitle = viewState.getTitle();
                } else {
                    viewStateSubtitle = null;
                    viewStateSelectedSub = null;
                    viewStateTitle = null;
                }
                // Registering null detaches the listener from a previous view state's field.
                updateRegistration(0, viewStateSubtitle);
                updateRegistration(1, viewStateSelectedSub);
                updateRegistration(3, viewStateTitle);
                String subtitle = viewStateSubtitle != null ? viewStateSubtitle.get() : null;
                SwitchableSub selectedSub;
                if (viewStateSelectedSub != null) {
                    selectedSub = viewStateSelectedSub.get();
                } else {
                    selectedSub = null;
                }
                String title = viewStateTitle != null ? viewStateTitle.get() : null;
                // Only 0x52 (invalidate, view state, selected sub) can set this to true. When only
                // the title or subtitle changed it stays false, but it is not applied, because the
                // 0x52 mask below fails as well.
                if ((dirtyFlags & 0x52L) != 0 && selectedSub != null) {
                    hasSelectedSub = true;
                } else {
                    hasSelectedSub = false;
                }
                // A null price texts object leaves the switch button text null; the selected sub,
                // title and subtitle may each be null when passed.
                switchButtonText = subscriptionInfo != null ? subscriptionInfo.getSwitchButtonText(selectedSub, title, subtitle) : null;
            } else {
                switchButtonText = null;
                hasSelectedSub = false;
            }
            // 0x74 means invalidate, subscription info, view state or the dirty flag.
            if ((dirtyFlags & 0x74L) != 0) {
                ObservableField<Boolean> viewStateDirty;
                if (viewState != null) {
                    viewStateDirty = viewState.getDirty();
                } else {
                    viewStateDirty = null;
                }
                updateRegistration(2, viewStateDirty);
                Boolean dirty;
                if (viewStateDirty != null) {
                    dirty = viewStateDirty.get();
                } else {
                    dirty = null;
                }
                if (subscriptionInfo != null) {
                    // A missing dirty value is passed on as null, not as false.
                    promptText = subscriptionInfo.getPromptText(dirty);
                    manageButtonText = subscriptionInfo.getManageButtonText(dirty);
                } else {
                    manageButtonText = null;
                    promptText = null;
                }
            } else {
                manageButtonText = null;
                promptText = null;
            }
            if ((dirtyFlags & 0x60L) != 0) {
                if (subscriptionInfo != null) {
                    disclaimer = subscriptionInfo.getDisclaimer();
                } else {
                    disclaimer = null;
                }
                // TextUtils.isEmpty treats both null and an empty string as empty, so either case
                // passes false to setVisible.
                hasDisclaimer = !TextUtils.isEmpty(disclaimer);
            } else {
                hasDisclaimer = false;
                disclaimer = null;
            }
        } else {
            // Reached only when no bits are set, so none of the updates below runs.
            hasDisclaimer = false;
            disclaimer = null;
            switchButtonText = null;
            promptText = null;
            manageButtonText = null;
        }
        if ((dirtyFlags & 0x74L) != 0) {
            // The manage button and title text share mask 0x74 because both are built from the
            // dirty flag.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.manageButton, manageButtonText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, promptText);
        }
        if ((dirtyFlags & 0x7bL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.switchButton, switchButtonText);
        }
        if ((dirtyFlags & 0x52L) != 0) {
            // The spacer gets the same visibility value as the switch button.
            adapters.BindingAdapters.setVisible(this.switchButton, hasSelectedSub);
            adapters.BindingAdapters.setVisible(this.spacer, hasSelectedSub);
        }
        if ((dirtyFlags & 0x60L) != 0) {
            // The local disclaimer text shadows the field, so this.disclaimer here is the view.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.disclaimer, disclaimer);
            adapters.BindingAdapters.setVisible(this.disclaimer, hasDisclaimer);
        }
    }

    // fieldId 0 means "all properties changed"
    private boolean onChangeLabel(ObservableField<String> viewStateLabel, int fieldId) {
        // Local field 3, the view state's title: sets 0x8, which only the switch button text mask
        // 0x7b includes.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x8L;
            } return true;
        }
        return false;
    }

    private boolean onChangeToggle(ObservableField<Boolean> viewStateToggleDirty, int fieldId) {
        // Local field 2, the dirty flag: sets 0x4, which refreshes the manage button and prompt
        // text under mask 0x74.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            } return true;
        }
        return false;
    }

    private boolean onChangeSwitchableSub(ObservableField<SwitchableSub> viewStateToggleSubviewModelToggle, int fieldId) {
        // Local field 1, the selected sub: sets 0x2, which refreshes the switch button text and
        // the visibility of the switch button and spacer.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            } return true;
        }
        return false;
    }

    private boolean onChangeDescription(ObservableField<String> viewStateDescription, int fieldId) {
        // Local field 0, the subtitle: sets 0x1, which is used only for the switch button text.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            } return true;
        }
        return false;
    }

}
