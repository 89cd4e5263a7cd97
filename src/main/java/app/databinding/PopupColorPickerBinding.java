/*
 * Abstract binding for the color picker popup. A tab host's container frame includes a standard
 * picker binding and an advanced picker binding, and both share one ColorPickerViewModel that the
 * subclass passes down. The single-argument inflate uses the default component. Both forms inflate
 * with no parent, so the caller places the root.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TabWidget;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.binding.viewmodel.ColorPickerViewModel;
import com.aldabex.take.notes.ui.widget.AnimatedTabHost;

public abstract class PopupColorPickerBinding extends ViewDataBinding {
	public final ColorPickerBaseBinding advancedPicker;
	public final ColorPickerBinding4 standardPicker;
	public final FrameLayout pickerContainer;
	public final AnimatedTabHost tabHost;
	/**
	 * Assigned through the subclass's setViewModel and forwarded to both pickers on the next pass.
	 */
	protected ColorPickerViewModel viewModel;

	protected PopupColorPickerBinding(Object bindingComponent, View root, int localFieldCount, ColorPickerBaseBinding advancedPicker, ColorPickerBinding4 standardPicker, FrameLayout pickerContainer, AnimatedTabHost tabHost, TabWidget tabs) {
		super(bindingComponent, root, localFieldCount);
		this.advancedPicker = advancedPicker;
		this.standardPicker = standardPicker;
		this.pickerContainer = pickerContainer;
		this.tabHost = tabHost;
	}

	public static PopupColorPickerBinding inflate(LayoutInflater inflater) {
		return inflate(inflater, DataBindingUtil.getDefaultComponent());
	}

	@Deprecated
	public static PopupColorPickerBinding inflate(LayoutInflater inflater, Object component) {
		return (PopupColorPickerBinding) ViewDataBinding.inflateInternal(inflater, R.layout.popup_color_picker, null, false, component);
	}

	public abstract void setViewModel(ColorPickerViewModel viewModel);
}
