/*
 * Abstract binding for the color picker layout that exposes the swatch grid and holds a
 * ColorPickerViewModel, which a concrete subclass receives through setViewModel and binds to its
 * views.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.gridlayout.widget.GridLayout;

import com.aldabex.take.notes.binding.viewmodel.ColorPickerViewModel;

public abstract class AbstractColorPickerLayoutBinding extends ViewDataBinding {

    // views
    public final GridLayout colorGrid;
    // variables
    protected ColorPickerViewModel viewModel;

    protected AbstractColorPickerLayoutBinding(Object bindingComponent, View root, int localFieldCount
            , GridLayout colorGrid
    ) {
        super(bindingComponent, root, localFieldCount);
        this.colorGrid = colorGrid;
    }

    public abstract void setViewModel(ColorPickerViewModel viewModel);
}
