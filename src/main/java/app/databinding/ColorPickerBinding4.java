/*
 * Holds a color picker layout's three child bindings, named blue, green and red, together with a
 * ColorPickerViewModel slot that a concrete subclass fills through setModel.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.aldabex.take.notes.binding.viewmodel.ColorPickerViewModel;

public abstract class ColorPickerBinding4 extends ViewDataBinding {
  public final ColorGridBinding blue;

  public final ColorPickerBinding6 green;

  public final AbstractColorPickerLayoutBinding red;

  /**
   * Stays null until a subclass's setModel stores a model.
   */
  protected ColorPickerViewModel mModel;

  protected ColorPickerBinding4(Object _bindingComponent, View _root, int _localFieldCount,
      ColorGridBinding blue, ColorPickerBinding6 green, AbstractColorPickerLayoutBinding red) {
    super(_bindingComponent, _root, _localFieldCount);
    this.blue = blue;
    this.green = green;
    this.red = red;
  }

  public abstract void setModel(ColorPickerViewModel model);
}
