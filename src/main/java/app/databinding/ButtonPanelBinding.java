/*
 * Abstract data-binding base for a subscription button panel. It holds two bindable variables, the
 * price texts and the switchable view state, plus the manage button, switch button and disclaimer
 * views. A concrete subclass passes those views to the constructor and implements both setters.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.aldabex.take.notes.ui.PremiumPriceTexts;
import com.aldabex.take.notes.ui.SwitchableSubViewModel;

/**
 * Databinding base class for the provided `Binding` layout
 */
@SuppressWarnings("all")
public abstract class ButtonPanelBinding extends ViewDataBinding {

    @Bindable
    protected PremiumPriceTexts subscriptionInfo;
    @Bindable
    protected SwitchableSubViewModel viewState;

    @NonNull
    public final Button manageButton;
    @NonNull
    public final Button switchButton;
    @NonNull
    public final TextView disclaimer;

    /**
     * The constructor stores negative_button as manageButton and positive_button as switchButton,
     * so a subclass must pass the views in that order.
     */
    protected ButtonPanelBinding(Object _bindingComponent, View _root, int _localFieldCount
     , Button negative_button, Button positive_button, TextView disclaimer
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.manageButton = negative_button;
        this.switchButton = positive_button;
        this.disclaimer = disclaimer;
    }

    /**
     * Sets the backing field for the `subscriptionInfo` property.
     */
    public abstract void setSubscriptionInfo(@Nullable PremiumPriceTexts newValue);

    /**
     * Sets the backing field for the `viewState` property.
     */
    public abstract void setViewState(@Nullable SwitchableSubViewModel newValue);
}
