/*
 * Draws a filled circle in a single color, optionally ringed by a border and, when the view is
 * selected, overlaid with a check mark tinted for contrast. The circle's center and radius are
 * computed lazily in onDraw and cached behind needsLayout, which size changes and border toggling
 * reset. The color and border-color setters only request a redraw, because they leave the geometry
 * unchanged. Hover and touch handlers scale the view up by 20 percent while it is pointed at or
 * pressed, and back to normal size on exit, release or cancel.
 */
package com.aldabex.take.notes.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import androidx.core.graphics.drawable.DrawableCompat;

import com.aldabex.take.notes.R;

import androidx.palette.graphics.Palette;


public class ColorSwatchCircleView
    extends View
{
    /**
     * Builds a Palette swatch with zero population only to reuse its body-text color, a white or
     * black variant that stays legible on top of the given color.
     */
    private static int contrastColor(final int color)
    {
        final Palette.Swatch swatch = new Palette.Swatch(color, 0);
        return swatch.getBodyTextColor();
    }

    private boolean animateOnHover = true;
    private boolean animateOnTouch = true;
    private float strokeWidth;
    private boolean borderEnabled = false;
    private int borderColor = Color.WHITE;
    /**
     * True when centerX, centerY and radius are stale; onDraw recomputes them once and then clears
     * it.
     */
    private boolean needsLayout = true;
    private float radius;
    private float centerX;
    private float centerY;
    private int color = Color.BLACK;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Created on the first bordered draw, so swatches without a border never allocate it.
     */
    private Paint strokePaint;
    /**
     * Loaded on the first selected draw and mutated, so tinting this copy does not change the
     * drawable shared by other users of the resource.
     */
    private Drawable checkIcon;

    public ColorSwatchCircleView(final Context context, final AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ColorSwatchCircleView(final Context context, final AttributeSet attrs, final int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.colorSwatchCircleView);
        // Only the first attribute of the styleable is read, with black as the default; the array
        // is recycled right after because TypedArray instances are pooled.
        this.setColor(a.getColor(0, Color.BLACK));
        a.recycle();
        // One density-independent pixel expressed in screen pixels, for example 2 on a density-2
        // display.
        this.strokeWidth = this.getContext().getResources().getDisplayMetrics().density * 1;
        this.fillPaint.setStyle(Paint.Style.FILL);
    }

    public boolean getAnimateOnHover()
    {
        return this.animateOnHover;
    }

    public boolean getAnimateOnTouch()
    {
        return this.animateOnTouch;
    }

    public int getBorderColor()
    {
        return this.borderColor;
    }

    public boolean getBorderEnabled()
    {
        return this.borderEnabled;
    }

    public int getColor()
    {
        return this.color;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (this.needsLayout)
        {
            final int width = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();
            final int height = this.getHeight() - this.getPaddingTop() - this.getPaddingBottom();
            this.centerX = (float) this.getPaddingLeft() + (float) width / 2f;
            this.centerY = (float) this.getPaddingTop() + (float) height / 2f;
            if (this.borderEnabled)
            {
                // The stroke straddles the circle's edge, so the radius is reduced by half the
                // stroke to keep it inside the view. A width of 100 with a stroke of 2 gives a
                // radius of 49 and an outer edge at 50. Only the width is used, so a non-square
                // view is sized by its horizontal space.
                this.radius = (float) (width - strokeWidth) / 2f;
            } else
            {
                this.radius = (float) width / 2f;
            }
            this.needsLayout = false;
        }
        // The color is reapplied on every draw because setColor changes only the field.
        this.fillPaint.setColor(this.color);
        canvas.drawCircle(this.centerX, this.centerY, this.radius, this.fillPaint);
        if (this.borderEnabled)
        {
            if (this.strokePaint == null)
            {
                this.strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                this.strokePaint.setStyle(Paint.Style.STROKE);
            }
            // Color and width are set on each pass, so setBorderColor takes effect without
            // reallocating the paint.
            this.strokePaint.setColor(this.borderColor);
            this.strokePaint.setStrokeWidth(strokeWidth);
            canvas.drawCircle(this.centerX, this.centerY, this.radius, this.strokePaint);
        }
        if (this.isSelected())
        {
            if (this.checkIcon == null)
            {
                this.checkIcon = DrawableCompat.wrap(ContextCompat.getDrawable(this.getContext(), R.drawable.ic_check_black_24dp)).mutate();
            }
            // Tint the check mark so it stays readable on the swatch color
            DrawableCompat.setTint(this.checkIcon, contrastColor(this.color));
            // The icon's square reaches 75 percent of the radius out from the center, so a radius
            // of 40 gives a 60 by 60 box.
            final float ratio = 0.75f;
            final float distance = ratio * this.radius;
            this.checkIcon.setBounds((int) (this.centerX - distance), (int) (this.centerY - distance),
                (int) (this.centerX + distance), (int) (this.centerY + distance));
            this.checkIcon.draw(canvas);
        }
    }

    @Override
    public boolean onHoverEvent(MotionEvent event)
    {
        if (this.animateOnHover)
        {
            switch (event.getActionMasked())
            {
                case MotionEvent.ACTION_HOVER_ENTER:
                    this.animate().scaleX(1.2f).scaleY(1.2f).setDuration(100);
                    break;
                case MotionEvent.ACTION_HOVER_EXIT:
                    this.animate().scaleX(1f).scaleY(1f).setDuration(100);
                    break;
            }
        }
        // Scaling is only a side effect; the default hover handling still decides the return
        // value.
        return super.onHoverEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // New dimensions make the cached center and radius stale.
        this.needsLayout = true;
        this.invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (this.animateOnTouch)
        {
            switch (event.getActionMasked())
            {
                case MotionEvent.ACTION_DOWN:
                    this.animate().scaleX(1.2f).scaleY(1.2f).setDuration(100);
                    break;
                case MotionEvent.ACTION_CANCEL:
                // Cancel also restores the size, so a parent that takes over the gesture does not
                // leave the swatch enlarged.
                case MotionEvent.ACTION_UP:
                    this.animate().scaleX(1f).scaleY(1f).setDuration(100);
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    public void setAnimateOnHover(boolean animateOnHover)
    {
        this.animateOnHover = animateOnHover;
    }

    public void setAnimateOnTouch(boolean animateOnTouch)
    {
        this.animateOnTouch = animateOnTouch;
    }

    public void setBorderColor(int borderColor)
    {
        if (this.borderColor != borderColor)
        {
            this.borderColor = borderColor;
            this.invalidate();
        }
    }

    public void setBorderEnabled(boolean borderEnabled)
    {
        if (this.borderEnabled != borderEnabled)
        {
            this.borderEnabled = borderEnabled;
            // The radius depends on whether a stroke is drawn, so the geometry must be recomputed.
            this.needsLayout = true;
            this.invalidate();
        }
    }

    public void setColor(int color)
    {
        if (this.color != color)
        {
            this.color = color;
            this.invalidate();
        }
    }
}
