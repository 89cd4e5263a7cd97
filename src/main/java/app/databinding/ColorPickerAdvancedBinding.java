/*
 * Exposes the red, green and blue SeekBar views and two plain preview and selected views of a
 * color picker layout to subclasses. It also holds a protected ColorPickerViewModel slot that a
 * parent binding fills through the abstract setModel.
 */
package app.databinding;

import android.view.View;
import android.widget.SeekBar;

import androidx.databinding.ViewDataBinding;

import com.aldabex.take.notes.binding.viewmodel.ColorPickerViewModel;

public abstract class ColorPickerAdvancedBinding extends ViewDataBinding {
  public final SeekBar blueSeekBar;

  public final SeekBar greenSeekBar;

  public final View preview;

  public final SeekBar redSeekBar;

  public final View selected;

  protected ColorPickerViewModel mModel;

  protected ColorPickerAdvancedBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SeekBar blueSeekBar, SeekBar greenSeekBar, SeekBar redSeekBar, View preview, View selected) {
    super(_bindingComponent, _root, _localFieldCount);
    this.blueSeekBar = blueSeekBar;
    this.greenSeekBar = greenSeekBar;
    this.preview = preview;
    this.redSeekBar = redSeekBar;
    this.selected = selected;
  }

  /**
   * ColorPickerBinding3 calls this with its own view model whenever its model bit or full-refresh
   * bit is dirty.
   */
  public abstract void setModel(ColorPickerViewModel model);
}
