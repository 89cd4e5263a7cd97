package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.aldabex.take.notes.ui.PremiumPriceTexts;
import com.aldabex.take.notes.ui.SwitchableSubViewModel;

/**
 * Base binding for a message with two buttons. Its two variables have separate abstract setters,
 * so each one can be replaced alone.
 */
public abstract class AbstractDialogButtonsBinding extends ViewDataBinding {

    // views
    public final Button b1;
    public final Button b2;
    public final TextView message;
    // variables
    protected PremiumPriceTexts firstViewModel;
    protected SwitchableSubViewModel secondViewModel;

    protected AbstractDialogButtonsBinding(Object bindingComponent, View root, int localFieldCount
            , Button b1
            , Button b2
            , TextView message
    ) {
        super(bindingComponent, root, localFieldCount);
        this.b1 = b1;
        this.b2 = b2;
        this.message = message;
    }

    public abstract void setFirstViewModel(PremiumPriceTexts firstViewModel);

    public abstract void setSecondViewModel(SwitchableSubViewModel SecondViewModel);
}
