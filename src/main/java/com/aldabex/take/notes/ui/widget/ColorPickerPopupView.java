package com.aldabex.take.notes.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TabHost;

import androidx.core.content.ContextCompat;
import androidx.gridlayout.widget.GridLayout;

import app.databinding.ColorPickerAdvancedBinding;
import app.databinding.PopupColorPickerBinding;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.binding.viewmodel.ColorPickerViewModel;

/**
 * <p>
 * The color picker popup view with a "standard" and an "advanced" tab: color swatches, a color
 * picker view and RGB sliders.
 *
 */
public class ColorPickerPopupView extends AbsolutePopupView {
	private final ColorPickerViewModel viewModel;
	private SeekBar redSeekBar;
	private SeekBar greenSeekBar;
	private SeekBar blueSeekBar;
	/**
	 * Set only by a swatch click or the preview click, and reset before each show. It is passed to
	 * the listener as userChange on dismiss.
	 */
	private boolean userChanged = false;
	/**
	 * The color when the popup is shown, or the last one given to setColorAndNotify. It is
	 * compared on dismiss to compute the changed flag.
	 */
	private int initialColor;
	private OnColorChangeListener colorChangeListener;

	/**
	 * The listener interface for receiving color change events.
	 */
	public interface OnColorChangeListener {
		/**
		 * Called when color changed. The color can be the same as the initial color. The {@code
		 * changed} flag indicates whether the color actually changed. The {@code userChange} flag
		 * indicates whether the color change was made by user interaction with the color picker.
		 * @param color the color value.
		 * @param changed whether the color changed.
		 * @param userChange whether the user changed the color by interacting with the picker.
		 */
		void onColorChanged(int color, boolean changed, boolean userChange);
	}

	public ColorPickerPopupView(Activity activity, ColorPickerViewModel.ColorPickerMode mode) {
		super(activity);
		// The view model must exist before initViews, which binds it into the layout.
		viewModel = new ColorPickerViewModel(mode);
		initViews(activity);
	}

	private static View createTabIndicator(Context context, int iconRes) {
		// Inflated without a parent because the TabHost takes the indicator view.
		final View view = LayoutInflater.from(context).inflate(R.layout.tab_icon_indicator, null);
		((ImageView) view.findViewById(R.id.icon)).setImageDrawable(ContextCompat.getDrawable(context, iconRes));
		return view;
	}

	private void initViews(Context context) {
		// The content and the tab indicators are inflated with the passed context.
		final PopupColorPickerBinding view = PopupColorPickerBinding.inflate(LayoutInflater.from(context));
		setContentView(view.getRoot());
		setConsumeTouch(true);
		view.setViewModel(viewModel);

		final TabHost tabHost = view.tabHost;
		// A TabHost taken from a layout must be set up before tabs are added.
		tabHost.setup();
		tabHost.addTab(tabHost.newTabSpec("standard")
				.setIndicator(createTabIndicator(context, R.drawable.ic_palette_black_24dp))
				.setContent(R.id.tab_standard));
		tabHost.addTab(tabHost.newTabSpec("advanced")
				.setIndicator(createTabIndicator(context, R.drawable.ic_palette_advanced_black_24dp))
				.setContent(R.id.tab_advanced));
		tabHost.setOnTabChangedListener(this::onTabChanged);

		// set swatch click callbacks
		final View.OnClickListener listener = this::onSwatchClicked;
		bindSwatches(view.standardPicker.red.colorGrid, listener);
		bindSwatches(view.standardPicker.green.colorGrid, listener);
		bindSwatches(view.standardPicker.blue.colorGrid, listener);

		// slider controls
		final ColorPickerAdvancedBinding viewAdvancedPicker = view.advancedPicker.advancedConfig;
		redSeekBar = viewAdvancedPicker.redSeekBar;
		greenSeekBar = viewAdvancedPicker.greenSeekBar;
		blueSeekBar = viewAdvancedPicker.blueSeekBar;

		final ColorPickerView colorPickerView = view.advancedPicker.colorPicker;
		// The null check covers layouts whose binding has no color picker view.
		if (colorPickerView != null) {
			colorPickerView.setOnColorChangedListener(viewModel::setSliderValue);
		}

		viewAdvancedPicker.selected.setOnClickListener(this::onSelectedClicked);
		viewAdvancedPicker.preview.setOnClickListener(this::onOkClicked);

		redSeekBar.setOnSeekBarChangeListener(seekBarListener);
		greenSeekBar.setOnSeekBarChangeListener(seekBarListener);
		blueSeekBar.setOnSeekBarChangeListener(seekBarListener);
	}

	private void onTabChanged(String tabId) {
		update();
	}

	/**
	 * A swatch click sets the color, marks it as a user change and dismisses, so onDismissed
	 * reports it with userChange true.
	 */
	private void onSwatchClicked(View view) {
		if (view instanceof ColorSwatchCircleView) {
			final ColorSwatchCircleView swatchView = (ColorSwatchCircleView) view;
			viewModel.setSliderValue(swatchView.getColor());
			userChanged = true;
			dismiss();
		}
	}

	private void onSelectedClicked(View view) {
		// Resets the picker to the current tint color.
		viewModel.setSliderValue(viewModel.tint.getValue());
	}

	private void onOkClicked(View view) {
		userChanged = true;
		dismiss();
	}

	/**
	 * Only ColorSwatchCircleView children get the listener; other children of the grid are left
	 * untouched.
	 */
	private static void bindSwatches(GridLayout group, View.OnClickListener listener) {
		for (int i = 0; i < group.getChildCount(); i++) {
			final View view = group.getChildAt(i);
			if (view instanceof ColorSwatchCircleView) {
				view.setOnClickListener(listener);
			}
		}
	}

	/**
	 * Rebuilds the views with the given context.
	 * @param context the new context.
	 */
	public void rebuild(Context context) {
		// Inflates a new content view. The view model and the listener are kept.
		initViews(context);
	}

	/**
	 * Sets the color and notify listers for color changes.
	 * @param color the color
	 */
	public void setColorAndNotify(int color) {
		// The listener is told userChange false. initialColor is updated after notifying, so a
		// later dismiss compares against this color.
		final int oldColor = viewModel.getSliderValue();
		viewModel.setSliderValue(color);
		if (colorChangeListener != null) {
			colorChangeListener.onColorChanged(color, oldColor != color, false);
		}
		initialColor = color;
	}

	/**
	 * Sets the color swatch color directly.
	 * @param color the color
	 */
	public void previewColor(int color) {
		// Updates the picker and the tint without notifying the listener or touching initialColor.
		viewModel.setSliderValue(color);
		viewModel.tint.setTint(color);
	}

	/**
	 * Assigns the color change listener.
	 * @param listener the listener
	 */
	public void setColorChangeListener(OnColorChangeListener listener) {
		colorChangeListener = listener;
	}

	private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Only user drags change the color; progress set from code is ignored. Color.rgb
			// always yields alpha 255, so any alpha in the current value is dropped.
			if (fromUser) {
				int argb = viewModel.getSliderValue();
				if (seekBar == redSeekBar) {
					argb = Color.rgb(progress, Color.green(argb), Color.blue(argb));
				} else if (seekBar == greenSeekBar) {
					argb = Color.rgb(Color.red(argb), progress, Color.blue(argb));
				} else if (seekBar == blueSeekBar) {
					argb = Color.rgb(Color.red(argb), Color.green(argb), progress);
				}
				viewModel.setSliderValue(argb);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};

	@Override
	protected void onPreShow() {
		// Snapshot taken before showing, so the dismiss callback can tell whether the color
		// differs.
		initialColor = viewModel.getSliderValue();
		userChanged = false;
	}

	@Override
	protected void onDismissed() {
		super.onDismissed();
		// set the tint to the picked color
		final int color = viewModel.getSliderValue();
		// The tint is set to the final color even when nothing changed or the user did not pick.
		viewModel.tint.setTint(color);
		if (colorChangeListener != null) {
			colorChangeListener.onColorChanged(color, initialColor != color, userChanged);
		}
	}
}
