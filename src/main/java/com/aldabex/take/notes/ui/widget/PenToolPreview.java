/*
 * Draws a sample pen stroke as one full sine wave across the view, so the current color, weight
 * and pressure setting can be previewed. The constructor fixes the geometry in density-scaled
 * pixels and converts it to centimetres. onSizeChanged then builds two strokes over the same
 * points, one with a pressure taper and one without. onDraw reads the bounds and strokes that
 * onSizeChanged creates, so it needs that call to have happened first, and pressureEnabled picks
 * which stroke it paints. Setters repaint only when a value really changes.
 */
package com.aldabex.take.notes.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import annotation.Point;
import annotation.Stroke;

import com.aldabex.take.notes.ui.utils.DisplayUnits;
import com.aldabex.take.notes.ui.utils.PageViewport;

public class PenToolPreview extends View {
    private AlphaPatternDrawable drawable;
    private float density = 1.0F;
    private Stroke pressureStroke;
    private Stroke plainStroke;
    private boolean borderEnabled = true;
    private int borderColor = 0xff6e6e6e;
    private int color = Color.BLACK;
    private final float startX;
    private final float halfMargin;
    private final float amplitude;
    private final float sampleStep;
    /**
     * Both strokes exist after every size change, so toggling this only needs a repaint, not a
     * rebuild.
     */
    public void setPressureEnabled(boolean pressureEnabled) {
        if (this.pressureEnabled != pressureEnabled) {
            this.pressureEnabled = pressureEnabled;
            invalidate();
        }
    }

    private boolean pressureEnabled = true;
    /**
     * In centimetres: onMeasure converts it with cmToPixels to reserve vertical room for the
     * widest tip.
     */
    private float maxWeight = 0.5F;
    private float weight = 0.05F;
    private final Paint borderPaint = new Paint();
    private RectF bounds;
    private PageViewport renderer;
    private final float amplitudeDp;
    private final float tipSize;

    /**
     * Works in centimetres derived from the pixel size. The wave spans widthCm minus startX on
     * each side, and omega fits exactly one sine period into that span. Samples are taken every
     * sampleStep, which is 2 px expressed in cm. Each sample stores p as its x and y = -A
     * sin(omega p), so the first half period has y at or below zero.
     */
    private void buildStrokes(int width, int height) {
        float widthCm = DisplayUnits.pixelsToCm((float) width, 1.0F);
        float heightCm = DisplayUnits.pixelsToCm((float) height, 1.0F);
        float leftX =startX;
        float centerY = heightCm / 2.0F;
        double stepX = widthCm-leftX-leftX;

        double A = amplitude;
        double omega = Math.PI * 2d / stepX;

        double startWidth = 0.15f*stepX;
        double endWidth = 0.8f*stepX;
        double p;
        float pressure;
        float y;
        pressureStroke = new Stroke();
        pressureStroke.moveTo(leftX, centerY);
        plainStroke = new Stroke();
        plainStroke.moveTo(leftX, centerY);
        for (p = 0; p < stepX; p += sampleStep) {
            // Pressure rises over the first 15% of the span with power 0.35, which gives a fast
            // rise. It falls over the last 80% with power 0.6 and is 1 only in between. With stepX
            // = 10, p < 1.5 ramps up and p in [1.5, 2] stays at 1. At p = 6 the pressure is ((10 -
            // 6) / 8)^0.6, about 0.66.
            if (p < startWidth) {
                double x = p/startWidth;
                pressure = (float)Math.pow(x, 0.35f);
            } else if (p > (stepX - endWidth)) {
                double x = (stepX - p)/endWidth;
                pressure = (float)Math.pow(x, 0.6f);
            } else {
                pressure = 1F;
            }
            y = (float)(-A * Math.sin(omega * p));
            pressureStroke.addPoint(new Point((float)p, y, Math.min(pressure, 1F)));
            plainStroke.addPoint(new Point((float)p, y));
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
    /**
     * Paints in layers: the border first, then the alpha pattern inset one pixel inside it, then
     * the chosen stroke with the current color and weight applied just before drawing.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if(borderEnabled) {
            borderPaint.setColor(borderColor);
            canvas.drawRect(bounds, borderPaint);
        }
        if (drawable != null) {
            drawable.draw(canvas);
        }
        if (pressureEnabled) {
            pressureStroke.setColor(color);
            pressureStroke.setWeight(weight);
            pressureStroke.getDrawer().drawOnCanvas(pressureStroke, renderer, canvas);
        } else {
            plainStroke.setColor(color);
            plainStroke.setWeight(weight);
            plainStroke.getDrawer().drawOnCanvas(plainStroke, renderer, canvas);
        }
    }

    /**
     * Width follows the parent's spec, while height comes from content: twice the sum of amplitude
     * and half margin, plus maxWeight in pixels, rounded up. At density 2 that is (16 + 8) * 2 =
     * 48 px plus the tip size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = View.getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        float toolSize = DisplayUnits.cmToPixels(maxWeight, 1.0F);
        float desiredHeightPx = (amplitudeDp + halfMargin)*2f + toolSize;
        int hSize = (int)Math.ceil(desiredHeightPx);

        setMeasuredDimension(w, hSize);
    }

    /**
     * Rebuilds everything that depends on size: the padded bounds, the pattern inset one pixel per
     * side, the viewport size and both strokes. The strokes are regenerated from the new w and h
     * each time.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds = new RectF();
        bounds.left = getPaddingLeft();
        bounds.right =w - getPaddingRight();
        bounds.top = getPaddingTop();
        bounds.bottom = h- getPaddingBottom();
        float penLeft = bounds.left + 1;
        float penTop = bounds.top + 1;
        float penBottom = bounds.bottom - 1;
        float penRight = bounds.right - 1;

        drawable = new AlphaPatternDrawable(getResources());
        drawable.setBounds(Math.round(penLeft), Math.round(penTop), Math.round(penRight), Math.round(penBottom));

        renderer.setViewSize(w, h);
        buildStrokes(w, h);
    }

    public void setBorderColor(int borderColor) {
        if (this.borderColor != borderColor) {
            this.borderColor = borderColor;
            invalidate();
        }
    }

    public void setBorderEnabled(boolean borderEnabled) {
        if (this.borderEnabled != borderEnabled) {
            this.borderEnabled = borderEnabled;
            invalidate();
        }
    }

    public void setColor(int color) {
        if (this.color != color) {
            this.color = color;
            invalidate();
        }
    }

    /**
     * Only the measured height depends on maxWeight, so a change asks for layout rather than a
     * repaint.
     */
    public void setMaxWeight(float maxWeight) {
        if (this.maxWeight != maxWeight) {
            this.maxWeight = maxWeight;
            requestLayout();
        }
    }

    public void setWeight(float weight) {
        if (this.weight != weight) {
            this.weight = weight;
            invalidate();
        }
    }
    public PenToolPreview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * In edit mode the display units are first initialised from the context, and the viewport gets
     * that pixels-per-inch value. Otherwise the default viewport is used. Tip size, half margin
     * and amplitude are 8, 4 and 8 px scaled by density. startX, amplitude and sampleStep hold
     * their centimetre equivalents for buildStrokes.
     */
    public PenToolPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        this.density = context.getResources().getDisplayMetrics().density;
        if (!isInEditMode()) {
            renderer = new PageViewport();
        } else {
            DisplayUnits.initFromDisplay(context);
            renderer = new PageViewport(DisplayUnits.pixelsPerInch);
        }
        this.tipSize = 8f * density;
        this.halfMargin = 4f * density;
        this.amplitudeDp = 8f * density;
        this.startX = DisplayUnits.pixelsToCm(tipSize, 1.0F);
        DisplayUnits.pixelsToCm(halfMargin, 1.0F);
        this.amplitude = DisplayUnits.pixelsToCm(amplitudeDp, 1.0F);
        this.sampleStep = DisplayUnits.pixelsToCm(2F, 1.0F);
    }
}
