/*
 * Abstract binding for a layout with a monthly button, a yearly button and a disclaimer text,
 * backed by two variables: a PremiumPriceTexts and a SwitchableSubViewModel. Concrete subclasses
 * receive both through the abstract setters and push their values into the three views. The
 * constructor first sets up the base ViewDataBinding and then stores the view references once.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.aldabex.take.notes.ui.PremiumPriceTexts;
import com.aldabex.take.notes.ui.SwitchableSubViewModel;

public abstract class AbstractDialogButtonsBinding extends ViewDataBinding {

    // views
    public final Button monthlyButton;
    public final Button yearlyButton;
    public final TextView disclaimer;
    // variables
    protected PremiumPriceTexts firstViewModel;
    protected SwitchableSubViewModel secondViewModel;

    protected AbstractDialogButtonsBinding(Object bindingComponent, View root, int localFieldCount
            , Button monthlyButton
            , Button yearlyButton
            , TextView disclaimer
    ) {
        super(bindingComponent, root, localFieldCount);
        this.monthlyButton = monthlyButton;
        this.yearlyButton = yearlyButton;
        this.disclaimer = disclaimer;
    }

    public abstract void setFirstViewModel(PremiumPriceTexts firstViewModel);

    public abstract void setSecondViewModel(SwitchableSubViewModel SecondViewModel);
}
