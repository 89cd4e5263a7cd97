/*
 * View that previews the text tool. It draws an optional border rectangle, a tiled alpha pattern
 * inset one pixel inside it, and a sample TextItem in the current color and weight, centred on the
 * canvas. The border, the pattern and the viewport size are all derived from the view size in
 * onSizeChanged, so onDraw relies on that having run first. Most setters store a value and
 * invalidate, while setMaxWeight recreates the sample item and requests layout.
 */
package com.aldabex.take.notes.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.ui.utils.DisplayUnits;
import com.aldabex.take.notes.ui.utils.PageViewport;

import annotation.TextItem;

public class TextToolPreview extends View {
	private PageViewport pageState;
	private TextItem textTool;
	private RectF bounds;
	private AlphaPatternDrawable alphaPattern;

	private boolean borderEnabled = true;
	private int borderColor = 0xff6e6e6e;
	private int color = Color.BLACK;
	private float maxWeight = 100f;
	private float weight = 12f;
	private final Paint borderPaint = new Paint();

	public TextToolPreview(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TextToolPreview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		// In the layout editor, the display units are initialised here and the viewport is given
		// the display's pixels per inch; at run time the default viewport is used.
		if (!isInEditMode()) {
			pageState = new PageViewport();
		} else {
			DisplayUnits.initFromDisplay(context);
			pageState = new PageViewport(DisplayUnits.pixelsPerInch);
		}

		textTool = TextItem.create(getResources().getString(R.string.tool_text_sample_text),
				color, maxWeight, 0, 0);
	}

	public int getBorderColor() {
		return borderColor;
	}

	public boolean getBorderEnabled() {
		return borderEnabled;
	}

	public int getColor() {
		return color;
	}

	public float getWeight() {
		return weight;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (borderEnabled) {
			borderPaint.setColor(borderColor);
			canvas.drawRect(bounds, borderPaint);
		}
		// draw the checkered 'alpha pattern' behind the text
		if (alphaPattern != null) {
			alphaPattern.draw(canvas);
		}

		textTool.setColor(color);
		textTool.setWeight(weight);

		// center the text inside the canvas
		float cmWidth = DisplayUnits.pixelsToCm(canvas.getWidth(), 1);
		float cmHeight = DisplayUnits.pixelsToCm(canvas.getHeight(), 1);
		final float x = (cmWidth - textTool.getLayoutWidth()) / 2;
		final float y = (cmHeight - textTool.getBounds().height()) / 2;
		textTool.moveTo(x, y);
		textTool.getDrawer().drawOnCanvas(textTool, pageState, canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldW, int oldH) {
		super.onSizeChanged(w, h, oldW, oldH);

		bounds = new RectF();
		bounds.left = getPaddingLeft();
		bounds.right = w - getPaddingRight();
		bounds.top = getPaddingTop();
		bounds.bottom = h - getPaddingBottom();

		// The pattern sits one pixel inside the border on each side, so the border outline stays
		// visible around it.
		float left = bounds.left + 1;
		float top = bounds.top + 1;
		float bottom = bounds.bottom - 1;
		float right = bounds.right - 1;
		alphaPattern = new AlphaPatternDrawable(getResources());
		alphaPattern.setBounds(Math.round(left), Math.round(top), Math.round(right), Math.round(bottom));

		pageState.setViewSize(w, h);
	}

	public void setBorderColor(int color) {
		borderColor = color;
		invalidate();
	}

	public void setBorderEnabled(boolean enabled) {
		borderEnabled = enabled;
		invalidate();
	}

	public void setColor(int color) {
		this.color = color;
		invalidate();
	}

	public void setMaxWeight(float maxWeight) {
		this.maxWeight = maxWeight;
		textTool = TextItem.create(getResources().getString(R.string.tool_text_sample_text),
				color, this.maxWeight, 0, 0);
		this.requestLayout();
	}

	public void setWeight(float weight) {
		this.weight = weight;
		invalidate();
	}
}
