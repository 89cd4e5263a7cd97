/*
 * Square preview of a stroke weight: a dot whose diameter is the weight converted from
 * centimetres. It is drawn over an alpha pattern inside an optional border. In square mode the dot
 * becomes a square and takes its alpha from the separate alpha field. The view sizes itself from
 * maxWeight. onSizeChanged must run before onDraw, because it creates the bounds and the pattern.
 */
package com.aldabex.take.notes.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.aldabex.take.notes.ui.utils.DisplayUnits;

public class StrokeWeightView extends View {
    private AlphaPatternDrawable drawable;

    private float density = 1.0F;
    /**
     * Half the weight in pixels, set only by setWeight; it stays 0 and nothing shows until
     * setWeight runs, which the constructor skips in edit mode.
     */
    private float radius;
    private boolean borderEnabled = true;
    private int borderColor = 0xff6e6e6e;
    private int color = Color.BLACK;
    private int alpha = 255;
    private boolean squareMode = false;
    private float maxWeight = 0.5F;
    private float weight = 0.05F;
    private final Paint borderPaint = new Paint();
    private RectF bounds;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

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

        if (drawable != null) {
            drawable.draw(canvas);
        }

        // In square mode the color's alpha byte is replaced: 0xFF112233 with alpha 128 becomes
        // 0x80112233. Circle mode keeps the color's own alpha.
        int c = color;
        if (squareMode)
            c = (c & 0x00ffffff) | (alpha << 24);
        fillPaint.setColor(c);

        if (squareMode)
            canvas.drawRect(bounds.centerX() - radius, bounds.centerY() - radius,
                bounds.centerX() + radius, bounds.centerY() + radius, fillPaint);
        else
            canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius, fillPaint);
    }

    /**
     * In edit mode the default sizes are squared to the smaller side. Otherwise the side is
     * maxWeight in pixels, rounded up, plus 15 density-scaled pixels around the largest dot.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isInEditMode()) {
            int w = View.getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
            int h = View.getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
            int s = Math.min(w, h);
            setMeasuredDimension(s, s);
        } else {
            int size = (int) (Math.ceil(DisplayUnits.cmToPixels(maxWeight, 1.0F)) + 15 * density);
            setMeasuredDimension(size, size);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds = new RectF();
        bounds.left = getPaddingLeft();
        bounds.right = w - getPaddingRight();
        bounds.top = getPaddingTop();
        bounds.bottom = h - getPaddingBottom();

        float penLeft = bounds.left + 1;
        float penTop = bounds.top + 1;
        float penBottom = bounds.bottom - 1;
        float penRight = bounds.right - 1;

        drawable = new AlphaPatternDrawable(getResources());
        drawable.setBounds(Math.round(penLeft), Math.round(penTop), Math.round(penRight), Math.round(penBottom));
    }
    
    /**
     * An int overload beside View's float setAlpha; it only sets the fill alpha used in square
     * mode and leaves the view's opacity unchanged.
     */
    public void setAlpha(int alpha) {
    	this.alpha = alpha;
    	invalidate();
    }

    public void setBorderColor(int borderColor) {

        this.borderColor = borderColor;
        invalidate();
    }

    public void setBorderEnabled(boolean borderEnabled) {

        this.borderEnabled = borderEnabled;
        invalidate();
    }

    public void setColor(int color) {

        this.color = color;
        invalidate();
    }

    /**
     * maxWeight changes the measured size, so this asks for a new layout instead of just a
     * repaint.
     */
    public void setMaxWeight(float maxWeight) {

        this.maxWeight = maxWeight;
        requestLayout();
    }

    /**
     * The dot's diameter equals the weight in pixels; if the weight converts to 12 px, the radius
     * becomes 6.
     */
    public void setWeight(float weight) {

        this.weight = weight;
        radius = DisplayUnits.cmToPixels(weight, 1.0F) / 2;
        invalidate();
    }

    public StrokeWeightView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Density feeds the 15 px margin in onMeasure. Outside edit mode the default weight is applied
     * through setWeight, so radius matches it from the start.
     */
    public StrokeWeightView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.density = this.getContext().getResources().getDisplayMetrics().density;
        if (!isInEditMode())
            setWeight(0.05F);
    }
}
