/*
 * Abstract data-binding base for a color picker layout. It exposes the grid of swatches and a
 * bindable color picker view model. A concrete subclass passes the grid to the constructor and
 * implements setViewModel.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.gridlayout.widget.GridLayout;

import com.aldabex.take.notes.binding.viewmodel.ColorPickerViewModel;

/**
 * Databinding base class for the provided `Binding` layout
 */
@SuppressWarnings("all")
public abstract class ColorPickerBinding6 extends ViewDataBinding {

    @Bindable
    protected ColorPickerViewModel viewModel;

    @NonNull
    public final GridLayout colorGrid;

    /**
     * The first three arguments go straight to ViewDataBinding, and the grid becomes the public
     * colorGrid.
     */
    protected ColorPickerBinding6(Object _bindingComponent, View _root, int _localFieldCount
     , GridLayout color_grid
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.colorGrid = color_grid;
    }

    /**
     * Sets the backing field for the `viewModel` property.
     */
    public abstract void setViewModel(@Nullable ColorPickerViewModel newValue);
}
