/*
 * Abstract binding base that exposes the color picker view and the included advanced-config
 * binding as final fields, set once by the constructor. It also holds the bindable view model,
 * which a subclass stores and applies in setViewModel.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.aldabex.take.notes.binding.viewmodel.ColorPickerViewModel;
import com.aldabex.take.notes.ui.widget.ColorPickerView;

public abstract class ColorPickerBaseBinding extends ViewDataBinding {
  @NonNull
  public final ColorPickerView colorPicker;

  @NonNull
  public final ColorPickerAdvancedBinding advancedConfig;

  /**
   * Starts null and changes only through a subclass's setViewModel.
   */
  @Bindable
  protected ColorPickerViewModel mViewModel;

  protected ColorPickerBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ColorPickerView colorPicker, ColorPickerAdvancedBinding advancedConfig) {
    super(_bindingComponent, _root, _localFieldCount);
    this.colorPicker = colorPicker;
    this.advancedConfig = advancedConfig;
  }

  public abstract void setViewModel(@Nullable ColorPickerViewModel viewModel);
}
