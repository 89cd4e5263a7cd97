/*
 * A popup with three collapsible sections: pen weight, highlighter weight with alpha, and text
 * size. Each section has a slider, a label and a preview. As the user drags, the value listeners
 * store the new value in a field and refresh the label and preview. On release, seekBarListener
 * reports that stored field to the WeightListener. The public setters store a value and refresh
 * the UI without calling the listener. Header clicks toggle a section and rotate its arrow.
 */
package com.aldabex.take.notes.ui.widget;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aldabex.take.notes.R;

/**
 * Displays sliders for setting up tool weights.
 */
public class ToolWeightPopup extends AbsolutePopupView {

	private final TextView penLabel;

	private final MinMaxSeekBar penSlider;
	private final PenToolPreview penPreview;
	private final View penSection;

	private final HighlighterToolPreview highlighterPreview;
	private final TextView highlightLabel;
	private final MinMaxSeekBar highlightSlider;
	private final MinMaxSeekBar alphaSlider;
	private final TextView alphaLabel;
	private final View highlightSection;

	private final TextToolPreview textPreview;
	private final TextView textLabel;
	private final MinMaxSeekBar textSlider;
	private final View textSection;

	private WeightListener listener;

	private final View strokeHeader;
	private final View highlightHeader;
	private final View textHeader;
	private final View highlightExpand;
	private final View strokeExpand;
	private final View textExpand;
	private final View strokeDivider;
	private final View highlightDivider;
	/**
	 * Last values shown or dragged to. onStopTrackingTouch reports these fields, so the value
	 * listeners must update them before the user lets go.
	 */
	private float penWeight = 0.05f;
	private float textWeight = 0.05f;
	private float highlightWeight = 0.5f;
	private int highlightAlpha = 50;

	private static String formatMillimetres(float n) {
		// Scales the weight by 10 with one decimal, e.g. 0.05 gives "0.5 mm" and 0.5 gives "5.0
		// mm". String.format uses the default locale, so the decimal separator can differ.
		return String.format("%1.1f mm", n * 10f);
	}

	private static String formatPercent(int n) {
		// Maps alpha 0 to 255 onto a rounded percentage. For example, 128 gives 50.2, shown as "50
		// %", and 3 gives "1 %". The %% yields a literal percent sign.
		return String.format("%d %%", Math.round(((float)n / 255) * 100));
	}

	private static String formatPoints(float n) {
		// Rounds to whole points, e.g. 12.0 gives "12 pt".
		return String.format("%.0f pt", n);
	}

	/**
	 * Each callback fires from onStopTrackingTouch, once per release of its slider, and never from
	 * the public setters.
	 */
	public interface WeightListener {
		public void onPenWeightChanged(float newWeight);
		public void onTextWeightChanged(float newWeight);
		public void onHighlightWeightChanged(float newWeight);
		public void onAlphaChanged(int newAlpha);
	}

	public ToolWeightPopup(Activity parent) {
		super(parent);

		setContentView(R.layout.popup_tool_weight_slider);
		setConsumeTouch(true);

		// The sections reuse the ids tool_weight_slider and tool_weight_text, so these views are
		// looked up inside each section view rather than in content.
		ViewGroup content = (ViewGroup) getContentView().findViewById(R.id.content);

		strokeHeader = content.findViewById(R.id.stroke_section_header);
		highlightHeader = content.findViewById(R.id.highlight_section_header);
		textHeader = content.findViewById(R.id.text_section_header);
		strokeHeader.setOnClickListener(this::onStrokeHeaderClick);
		highlightHeader.setOnClickListener(this::onHighlightHeaderClick);
		textHeader.setOnClickListener(this::onTextHeaderClick);
		
		strokeExpand = strokeHeader.findViewById(R.id.stroke_section_expand);
		highlightExpand = highlightHeader.findViewById(R.id.highlight_section_expand);
		textExpand = textHeader.findViewById(R.id.text_section_expand);

		strokeDivider = content.findViewById(R.id.stroke_section_divider);
		highlightDivider = content.findViewById(R.id.highlight_section_divider);

		penSection = content.findViewById(R.id.pen_weight);
		penPreview = (PenToolPreview) penSection.findViewById(R.id.pen_tool_preview);
		penSlider = (MinMaxSeekBar) penSection.findViewById(R.id.tool_weight_slider);
		penLabel = (TextView) penSection.findViewById(R.id.tool_weight_text);

		highlightSection = content.findViewById(R.id.highlight_weight);
		highlighterPreview = (HighlighterToolPreview) highlightSection.findViewById(R.id.highlighter_tool_preview);
		highlightSlider = (MinMaxSeekBar) highlightSection.findViewById(R.id.tool_weight_slider);
		highlightLabel = (TextView) highlightSection.findViewById(R.id.tool_weight_text);
		alphaSlider = (MinMaxSeekBar) highlightSection.findViewById(R.id.tool_alpha_slider);
		alphaLabel = (TextView) highlightSection.findViewById(R.id.tool_alpha_text);

		textSection = content.findViewById(R.id.text_weight);
		textPreview = (TextToolPreview) textSection.findViewById(R.id.text_tool_preview);
		textSlider = (MinMaxSeekBar) textSection.findViewById(R.id.tool_weight_slider);
		textLabel = (TextView) textSection.findViewById(R.id.tool_weight_text);

		// The preview maximum matches the slider's upper bound of 0.50.
		penPreview.setMaxWeight(0.5f);
		penSlider.setRangeByStep(0.01f, 0.50f, 0.01f);
		penSlider.setOnValueChangedListener(penValueListener);
		penSlider.setOnSeekBarChangeListener(seekBarListener);

		highlighterPreview.setMaxWeight(1.0f);
		highlightSlider.setRangeByStep(0.05f, 1.0f, 0.01f);
		// All three weight sliders share penValueListener, which tells them apart by identity.
		highlightSlider.setOnValueChangedListener(penValueListener);
		highlightSlider.setOnSeekBarChangeListener(seekBarListener);

		// limit highlighter alpha range to 3-255
		alphaSlider.setRangeByCount(3.0f, 255.0f, 100);
		// Alpha has its own listener because its value is rounded to an int.
		alphaSlider.setOnValueChangedListener(alphaValueListener);
		alphaSlider.setOnSeekBarChangeListener(seekBarListener);

		textPreview.setMaxWeight(100f);
		textSlider.setRangeByStep(1f, 100f, 1f);
		textSlider.setOnValueChangedListener(penValueListener);
		textSlider.setOnSeekBarChangeListener(seekBarListener);

		// Animates sections appearing and disappearing when headers toggle them. Disappearing
		// takes a quarter of the duration, e.g. 50 ms if the duration were 200 ms. The zero start
		// delays make those changes begin at once.
		LayoutTransition transition = new LayoutTransition();
		transition.setDuration(LayoutTransition.CHANGE_APPEARING, getAnimationDuration());
		transition.setDuration(LayoutTransition.APPEARING, getAnimationDuration());
		transition.setDuration(LayoutTransition.DISAPPEARING, getAnimationDuration() / 4);
		transition.setDuration(LayoutTransition.CHANGE_DISAPPEARING, getAnimationDuration());
		transition.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0);
		transition.setStartDelay(LayoutTransition.APPEARING, 0);
		content.setLayoutTransition(transition);
	}

	/**
	 * Instance initialisers run after super(parent) and before the rest of the constructor body,
	 * so these listeners are already set when the constructor registers them.
	 */
	private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// notify the listener only when the user lets go of the slider
			if (listener != null) {
				// Reports the stored field for the released slider, not the seek bar's progress.
				if (seekBar == penSlider)
					listener.onPenWeightChanged(penWeight);
				else if (seekBar == highlightSlider)
					listener.onHighlightWeightChanged(highlightWeight);
				else if (seekBar == alphaSlider)
					listener.onAlphaChanged(highlightAlpha);
				else if (seekBar == textSlider)
					listener.onTextWeightChanged(textWeight);
			}

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
									  boolean fromUser) {
		}
	};
	
	private final MinMaxSeekBar.ValueChangeListener penValueListener = new MinMaxSeekBar.ValueChangeListener() {
		
		@Override
		public void onValueChanged(MinMaxSeekBar seekBar, float newValue, boolean fromUser) {
			// Changes not made by the user are ignored, so only drags update the stored values and
			// the UI.
			if (!fromUser)
				return;
			
			if (seekBar == penSlider) {
				penWeight = newValue;
				applyPenWeight(penWeight);
			} else if (seekBar == textSlider) {
				textWeight = newValue;
				applyTextWeight(textWeight);
			} else if (seekBar == highlightSlider) {
				highlightWeight = newValue;
				applyHighlightWeight(highlightWeight);
			}
		}
	};

	private final MinMaxSeekBar.ValueChangeListener alphaValueListener = new MinMaxSeekBar.ValueChangeListener() {
		
		@Override
		public void onValueChanged(MinMaxSeekBar seekBar, float newValue, boolean fromUser) {
			if (!fromUser)
				return;
			
			if (seekBar == alphaSlider) {
				// Rounds the slider value to an int alpha, e.g. 127.6 becomes 128.
				highlightAlpha = Math.round(newValue);
				applyAlpha(highlightAlpha);
			}
		}
	};

	private boolean isHighlightShown() {
		// Both GONE and INVISIBLE count as hidden.
		return highlightSection.getVisibility() == View.VISIBLE;
	}

	private boolean isPenShown() {
		return penSection.getVisibility() == View.VISIBLE;
	}

	private boolean isTextShown() {
		return textSection.getVisibility() == View.VISIBLE;
	}

	private void onStrokeHeaderClick(View view) {
		togglePenSection();
	}

	private void onHighlightHeaderClick(View view) {
		toggleHighlightSection();
	}

	private void onTextHeaderClick(View view) {
		toggleTextSection();
	}

	private void toggleHighlightSection() {
		boolean show = !isHighlightShown();
		highlightSection.setVisibility(show ? View.VISIBLE : View.GONE);
		// The arrow turns to 180 when the section is shown and back to 0 when hidden, matching the
		// rotation set in setSectionsVisible.
		ObjectAnimator.ofFloat(highlightExpand, "rotation", show ? 180f : 0f).setDuration(getAnimationDuration()).start();
		update();
	}

	private void togglePenSection() {
		boolean show = !isPenShown();
		penSection.setVisibility(show ? View.VISIBLE : View.GONE);
		ObjectAnimator.ofFloat(strokeExpand, "rotation", show ? 180f : 0f).setDuration(getAnimationDuration()).start();
		update();
	}

	private void toggleTextSection() {
		boolean show = !isTextShown();
		textSection.setVisibility(show ? View.VISIBLE : View.GONE);
		ObjectAnimator.ofFloat(textExpand, "rotation", show ? 180f : 0f).setDuration(getAnimationDuration()).start();
		update();
	}

	/**
	 * Sets UI to reflect this alpha value.
	 * 
	 * @param newAlpha New highlighter alpha.
	 */
	private void applyAlpha(int newAlpha) {
		alphaSlider.setValue(newAlpha);
		alphaLabel.setText(formatPercent(newAlpha));
		highlighterPreview.setAlpha(newAlpha);
	}

	/**
	 * Sets UI to reflect this weight.
	 * 
	 * @param newWeight New highlighter weight.
	 */
	private void applyHighlightWeight(float newWeight) {
		highlightSlider.setValue(newWeight);
		highlightLabel.setText(formatMillimetres(newWeight));
		highlighterPreview.setWeight(newWeight);
	}

	/**
	 * Sets UI to reflect this weight.
	 * @param newWeight New pen weight.
	 */
	private void applyPenWeight(float newWeight) {
		penSlider.setValue(newWeight);
		penLabel.setText(formatMillimetres(newWeight));
		penPreview.setWeight(newWeight);

	}

	/** Sets the displayed weight in text setting section. */
	private void applyTextWeight(float newWeight) {
		textSlider.setValue(newWeight);
		textLabel.setText(formatPoints(newWeight));
		textPreview.setWeight(newWeight);
	}

	/** Sets the section's visibility. */
	public void setSectionsVisible(boolean showPathSection,
			boolean showHighlightSection, boolean showTextSection) {
		// Each visible section starts expanded with its arrow at 180. The stroke divider shows
		// only when the stroke section and a later section are both visible; the highlight divider
		// only when highlight and text are both visible. For example, (true, false, true) shows
		// the stroke divider and hides the highlight divider.
		strokeHeader.setVisibility(showPathSection ? View.VISIBLE : View.GONE);
		strokeExpand.setRotation(showPathSection ? 180f : 0f);
		penSection.setVisibility(showPathSection ? View.VISIBLE : View.GONE);
		strokeDivider.setVisibility(showPathSection && (showHighlightSection || showTextSection) ? View.VISIBLE : View.GONE);
		highlightHeader.setVisibility(showHighlightSection? View.VISIBLE : View.GONE);
		highlightExpand.setRotation(showHighlightSection ? 180f : 0f);
		highlightSection.setVisibility(showHighlightSection ? View.VISIBLE : View.GONE);
		highlightDivider.setVisibility(showHighlightSection && showTextSection ? View.VISIBLE : View.GONE);
		textHeader.setVisibility(showTextSection ? View.VISIBLE : View.GONE);
		textExpand.setRotation(showTextSection ? 180f : 0f);
		textSection.setVisibility(showTextSection ? View.VISIBLE : View.GONE);
	}

	/** 设置透明度 */
	public void setAlpha(int alpha) {
		// Stores and displays the value without notifying the listener, so a later release of this
		// slider reports it.
		this.highlightAlpha = alpha;
		applyAlpha(alpha);
	}

	/** Sets highlight weight in UI. */
	public void setHighlightWeight(float newWeight) {
		this.highlightWeight = newWeight;
		applyHighlightWeight(newWeight);
	}

	public void setListener(WeightListener newListener) {
		this.listener = newListener;
	}

	/** Sets pen weight to UI. */
	public void setPenWeight(float newWeight) {
		this.penWeight = newWeight;
		applyPenWeight(newWeight);
	}

	/** Sets text weight to UI. */
	public void setTextWeight(float newWeight) {
		// Rounds to a whole number before storing, e.g. 11.6 becomes 12, matching the text
		// slider's step of 1 and the whole-point label.
		newWeight = Math.round(newWeight);
		this.textWeight = newWeight;
		applyTextWeight(newWeight);
	}
}
