/*
 * Draws a sample fountain-pen stroke inside an optional border, over an AlphaPatternDrawable
 * backdrop, so that a tool's color and weight can be previewed. Measuring sets the height from the
 * margins and maxWeight. onSizeChanged then builds the border rectangle, the backdrop bounds, the
 * viewport size and a one-period sine stroke whose weight tapers at both ends. onDraw uses those
 * objects, so it relies on onSizeChanged having run first. Each draw copies the current color and
 * weight into the stroke before handing it to the stroke's own drawer.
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

import annotation.Point;
import annotation.SmoothStroke;

public class FountainPenToolPreview extends View {

    private PageViewport renderer;
    private SmoothStroke stroke;
    /**
     * The pixel sizes below are scaled by screen density; inset, amplitude and step are their
     * pixelsToCm conversions, the units the stroke points are built in.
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
    private float maxWeight = 0.5f;
    private float weight = 0.05f;
    private final Paint borderPaint = new Paint();

    public FountainPenToolPreview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FountainPenToolPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Forces a software layer, so the stroke drawer always renders into a software canvas for
        // this view.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        density = context.getResources().getDisplayMetrics().density;

        // In the layout editor, DisplayUnits is first initialized from the display and the
        // viewport is given its pixels-per-inch explicitly; at run time the no-argument viewport
        // is used.
        if(!isInEditMode()) {
            renderer = new PageViewport();
        }
        else {
            DisplayUnits.initFromDisplay(context);
            renderer = new PageViewport(DisplayUnits.pixelsPerInch);
        }


        penSize = 8f * density;
        topMargin = 4f * density;
        bottomMargin = 8f * density;

        inset = DisplayUnits.pixelsToCm(penSize, 1.0f);
        DisplayUnits.pixelsToCm(topMargin, 1.0f);
        amplitude = DisplayUnits.pixelsToCm(bottomMargin, 1.0f);

        step = DisplayUnits.pixelsToCm(2.0f, 1.0f);
    }

    private void buildStroke(int w, int h) {
        // Create a sin curve of an appropriate period
        float widthCm = DisplayUnits.pixelsToCm(w, 1.0f);
        float heightCm = DisplayUnits.pixelsToCm(h, 1.0f);

        // The usable width leaves one inset on each side, and the period fits exactly one full
        // sine cycle into it; for example, a width of 6 gives a period of 2π/6, so x = 3 falls at
        // the middle of the cycle.
        double width = widthCm - inset - inset;
        double period = 2 * Math.PI / width;
        double amplitude = this.amplitude;

        // The start taper covers the first 15% of the width and the end taper the last 80%, so
        // only x between 0.15 and 0.2 of the width keeps the full weight of 1.
        double startTaperEndX = width * 0.15f;
        double endTaperLength = width * 0.8f;

        stroke = new SmoothStroke();

        stroke.moveTo(inset, heightCm / 2.0f);
        // Samples every step (2 px converted) while x is below width, so the last point lies just
        // short of the full width.
        for(double x = 0.0; x < width; x += step) {
            float weight = 1.0f;

            // The exponent 0.35 makes the weight rise quickly: at x = 0 the weight is 0, and
            // halfway through the taper t = 0.5 gives about 0.78.
            if(x < startTaperEndX) {
                double t = x / startTaperEndX;
                t = Math.pow(t, 0.35f);
                weight = (float)t;
            }
            else if(x > width - endTaperLength) {
                // t falls from 1 where the end taper begins toward 0 at the right edge; at x = 0.6
                // of the width, t = 0.4/0.8 = 0.5 and the weight is about 0.66.
                double t = (width - x) / endTaperLength;
                t = Math.pow(t, 0.6f);
                weight = Math.min((float)t, 1.0f);
            }

            // Negating the sine makes y negative over the first half-cycle and positive over the
            // second.
            float y = (float) -(amplitude * Math.sin(period * x));
            stroke.addPoint(new Point((float) x, y, weight));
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
            borderPaint.setColor(borderColor);
            canvas.drawRect(borderRect, borderPaint);
        }

        // Draw paper
        if(paperDrawable != null) {
            paperDrawable.draw(canvas);
        }

        // Color and weight are reapplied on every draw, so the setters only need to invalidate.
        stroke.setColor(color);
        stroke.setWeight(weight);
        stroke.getDrawer().drawOnCanvas(stroke, renderer, canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth = getSuggestedMinimumWidth();
        desiredWidth = View.getDefaultSize(desiredWidth, widthMeasureSpec);
        float weightPx = DisplayUnits.cmToPixels(maxWeight, 1.0f);
        // The height is twice the sum of both margins plus maxWeight converted to pixels; at
        // density 2 that is 2 × (8 + 16) = 48 px plus the weight, rounded up. The width comes from
        // the measure spec through getDefaultSize.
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

        paperDrawable = new AlphaPatternDrawable(getResources());
        paperDrawable.setBounds(Math.round(left), Math.round(top), Math.round(right), Math.round(bottom));

        // The stroke is rebuilt on every size change because its period and taper lengths depend
        // on the width.
        renderer.setViewSize(w, h);
        buildStroke(w, h);
    }

    public void setBorderColor(int color) {
        // Each setter only invalidates when the value actually changes.
        if(borderColor != color) {
            borderColor = color;
            invalidate();
        }
    }

    public void setBorderEnabled(boolean enabled) {
        if(borderEnabled != enabled) {
            borderEnabled = enabled;
            invalidate();
        }
    }

    public void setColor(int color) {
        if(this.color != color) {
            this.color = color;
            invalidate();
        }
    }

    public void setMaxWeight(float w) {
        // maxWeight feeds the measured height, so a change triggers a new layout instead of just a
        // redraw.
        if(maxWeight != w) {
            maxWeight = w;
            requestLayout();
        }
    }

    public void setWeight(float w) {
        if(weight != w) {
            weight = w;
            invalidate();
        }
    }
}
