/*
 * Abstract base for a color-picker data binding, keeping the ColorPickerViewModel in a protected
 * field that a subclass fills through setViewModel.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.aldabex.take.notes.binding.viewmodel.ColorPickerViewModel;

public abstract class AbstractColorPickerBinding extends ViewDataBinding {
    protected ColorPickerViewModel viewModel;

    protected AbstractColorPickerBinding(Object _bindingComponent, View _root, int _localFieldCount
      ) {
        super(_bindingComponent, _root, _localFieldCount);
    }
    public abstract void setViewModel(ColorPickerViewModel ViewModel);
}
