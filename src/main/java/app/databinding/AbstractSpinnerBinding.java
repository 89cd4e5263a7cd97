/*
 * Abstract binding for a page layout with three linear layouts, two spinners and a nested
 * StringValueBinding for an included layout, all driven by a PageViewModel. The constructor stores
 * each view reference once, after the base ViewDataBinding is set up with the binding component,
 * the root and the number of observed fields. Concrete subclasses implement setViewModel to attach
 * the model and refresh the views.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.databinding.ViewDataBinding;

import com.aldabex.take.notes.binding.viewmodel.PageViewModel;

public abstract class AbstractSpinnerBinding extends ViewDataBinding {

    // views
    public final LinearLayout firstLayout;
    public final LinearLayout secondLayout;
    public final Spinner firstSpinner;
    public final LinearLayout thirdLayout;
    public final Spinner secondSpinner;
    /**
     * Binding of the included layout, so that layout's views are reached through this object
     * rather than through fields here.
     */
    public final StringValueBinding includedBinding;
    // variables
    protected PageViewModel viewModel;

    protected AbstractSpinnerBinding(Object bindingComponent, View root, int localFieldCount
            , LinearLayout firstLayout
            , LinearLayout secondLayout
            , Spinner firstSpinner
            , LinearLayout thirdLayout
            , Spinner secondSpinner
            , StringValueBinding includedBinding
    ) {
        super(bindingComponent, root, localFieldCount);
        this.firstLayout = firstLayout;
        this.secondLayout = secondLayout;
        this.firstSpinner = firstSpinner;
        this.thirdLayout = thirdLayout;
        this.secondSpinner = secondSpinner;
        this.includedBinding = includedBinding;
    }

    public abstract void setViewModel(PageViewModel viewModel);
}
