/*
 * Abstract data-binding base for a layout built around a GridLayout: the constructor hands binding
 * bookkeeping to ViewDataBinding and keeps the grid reference, while the bindable view-model field
 * is left for a subclass to fill through setViewModel.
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
 * An inflated binding class with fast access to inflated Views and values with the appropriate
 * type.
 */
public abstract class ColorGridBinding extends ViewDataBinding {
    @NonNull
    public final GridLayout colorGrid;
    /**
     * Protected so the implementing subclass can write it and read it back when it binds.
     */
    @Bindable
    protected ColorPickerViewModel viewModel;

    protected ColorGridBinding(Object _bindingComponent, View _root, int _localFieldCount,
            GridLayout colorGrid) {
        super(_bindingComponent, _root, _localFieldCount);
        this.colorGrid = colorGrid;
    }

    public abstract void setViewModel(@Nullable ColorPickerViewModel viewModel);

}
