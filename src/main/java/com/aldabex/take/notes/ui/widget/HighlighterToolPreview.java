/*
 * Draws a sample highlighter stroke over an AlphaPatternDrawable backdrop inside an optional
 * border, previewing the color, alpha and weight. onMeasure sets a height from the margins and
 * maxWeight. onSizeChanged creates the border rectangle, the backdrop and a one-period sine
 * stroke, so onDraw depends on it having run. Unlike the fountain-pen preview, the points carry no
 * per-point weight, and alpha is applied to the stroke separately from the color.
 */
package com.aldabex.take.notes.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.aldabex.take.notes.ui.utils.DisplayUnits;
import com.aldabex.take.notes.ui.utils.PageViewport;

import annotation.HighlighterStroke;
import annotation.Point;

public class HighlighterToolPreview extends View {
    private PageViewport renderer;
    private HighlighterStroke stroke;
    /**
     * Pixel sizes scaled by density; inset, amplitude and step hold their pixelsToCm conversions,
     * the units the stroke points use.
     */
    private final float penSize;
    private final float topMargin;
    private final float bottomMargin;
    private final float inset;
    private final float amplitude;
    private final float step;
    private AlphaPatternDrawable paperDrawable;
    private RectF borderRect;

    private float density = 1f;
    private boolean borderEnabled = true;
    private int borderColor = 0xFF6E6E6E;
    private int color = 0xFF000000;
    private int alpha = 0xFF;
    private float maxWeight = 1f;
    private float weight = 0.5f;
    private final Paint borderPaint = new Paint();

    public HighlighterToolPreview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HighlighterToolPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        density = context.getResources().getDisplayMetrics().density;

        // The layout editor path initializes DisplayUnits from the display and passes its
        // pixels-per-inch to the viewport.
        if(!isInEditMode()) {
            renderer = new PageViewport();
        }
        else {
            DisplayUnits.initFromDisplay(context);
            renderer = new PageViewport(DisplayUnits.pixelsPerInch);
        }

        penSize = 8f * density;
        topMargin = 4f * density;
        bottomMargin = 5f * density;

        inset = DisplayUnits.pixelsToCm(penSize, 1.0f);
        DisplayUnits.pixelsToCm(topMargin, 1.0f);
        amplitude = DisplayUnits.pixelsToCm(bottomMargin, 1.0f);

        step = DisplayUnits.pixelsToCm(2.0f, 1.0f);
    }

    private void buildStroke(int w, int h) {
        // Create a sin curve of an appropriate period
        float widthCm = DisplayUnits.pixelsToCm(w, 1.0f);
        float heightCm = DisplayUnits.pixelsToCm(h, 1.0f);

        // The width between the two insets holds exactly one sine cycle, because the period is 2π
        // divided by that width.
        double width = widthCm - inset - inset;
        double period = 2 * Math.PI / width;
        double amplitude = HighlighterToolPreview.this.amplitude;

        stroke = new HighlighterStroke();

        stroke.moveTo(inset, heightCm / 2.0f);
        // Samples every step up to, but not including, the width; the points keep a uniform
        // weight, so the highlighter preview has no taper.
        for(double x = 0.0; x < width; x += step) {
            // y is the negated sine, so the curve has negative y for the first half of the width.
            float y = (float) -(amplitude * Math.sin(period * x));
            stroke.addPoint(new Point((float) x, y));
        }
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
        // Draw border
        if(borderEnabled) {
            // Paint fills by default; the backdrop, drawn 1 px inside on every side, leaves only
            // that edge of the border showing.
            borderPaint.setColor(borderColor);
            canvas.drawRect(borderRect, borderPaint);
        }

        // Draw paper
        if(paperDrawable != null) {
            paperDrawable.draw(canvas);
        }

        // Color, alpha and weight are set right before drawing, so a setter call shows on the next
        // invalidate.
        stroke.setColor(color);
        stroke.setAlpha(alpha);
        stroke.setWeight(weight);
        stroke.getDrawer().drawOnCanvas(stroke, renderer, canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth = getSuggestedMinimumWidth();
        desiredWidth = View.getDefaultSize(desiredWidth, widthMeasureSpec);
        // maxWeight, converted to pixels, is added to twice the margin sum; at density 2 the
        // margins give 2 × (8 + 10) = 36 px before the weight.
        float weightPx = DisplayUnits.cmToPixels(maxWeight, 1.0f);
        int desiredHeight = (int) Math.ceil(2 * (bottomMargin + topMargin) + weightPx);

        setMeasuredDimension(desiredWidth, desiredHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Create border rect
        borderRect = new RectF();
        borderRect.left = getPaddingLeft();
        borderRect.right = w - getPaddingRight();
        borderRect.top = getPaddingTop();
        borderRect.bottom = h - getPaddingBottom();

        // Create background drawable
        float left = borderRect.left + 1;
        float top = borderRect.top + 1;
        float right = borderRect.right - 1;
        float bottom = borderRect.bottom - 1;

        // A new backdrop is created on each size change, with bounds 1 px inside the border,
        // rounded to pixels.
        paperDrawable = new AlphaPatternDrawable(getResources());
        paperDrawable.setBounds(Math.round(left), Math.round(top), Math.round(right), Math.round(bottom));

        // Stroke geometry depends on the width, so it is rebuilt here rather than in the
        // constructor.
        renderer.setViewSize(w, h);
        buildStroke(w, h);
    }

    public void setAlpha(int alpha) {
        // Unlike the other setters, it does not check whether the value changed; each call
        // invalidates.
        this.alpha = alpha;
        invalidate();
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

    public void setMaxWeight(float w) {
        // The measured height depends on maxWeight, so this requests a layout.
        maxWeight = w;
        requestLayout();
    }

    public void setWeight(float w) {
        weight = w;
        invalidate();
    }
}
