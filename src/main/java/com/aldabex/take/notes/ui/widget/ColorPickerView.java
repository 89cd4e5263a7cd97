/*
 * Keeps the colour as one HSV triple that setColor, getColor, drawing and touch all share.
 * onSizeChanged splits the padded area into the square and a strip below it. onDraw paints both
 * from the current hue and places the markers from the triple. onTouchEvent writes the triple from
 * the touch point, redraws and reports the new colour to the listener.
 */
package com.aldabex.take.notes.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * HSV colour picker: a saturation (left to right) by value (top to bottom) square for the current
 * hue, and a hue strip below it. Touching either picks a colour and reports it.
 */
public class ColorPickerView extends View {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    /**
     * Evenly spaced stops, since the positions passed below are null, so hue 0 to 360 runs from
     * the strip's left edge to its right edge.
     */
    private static final int[] HUES = {0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF,
            0xFFFF00FF, 0xFFFF0000};

    /**
     * Hue in degrees, saturation and value in 0..1; the starting triple is black.
     */
    private final float[] hsv = {0f, 0f, 0f};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF svRect = new RectF();
    private final RectF hueRect = new RectF();
    private final float density;
    private OnColorChangedListener listener;
    /** Which area the current touch started in: 0 none, 1 square, 2 hue strip. */
    private int tracking;

    public ColorPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = context.getResources().getDisplayMetrics().density;
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(2 * density);
        markerPaint.setColor(Color.WHITE);
    }

    public void setColor(int color) {
        Color.colorToHSV(color, hsv);
        invalidate();
    }

    public int getColor() {
        return Color.HSVToColor(hsv);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Sizes are dp times density. With density 1, no padding and a height of 300, the square
        // spans 0 to 268 and the strip 276 to 300.
        float stripHeight = 24 * density;
        float gap = 8 * density;
        svRect.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(),
                Math.max(getPaddingTop(), h - getPaddingBottom() - stripHeight - gap));
        hueRect.set(svRect.left, svRect.bottom + gap, svRect.right, h - getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int hueColor = Color.HSVToColor(new float[]{hsv[0], 1f, 1f});
        // The first pass fades white into the pure hue from left to right, and the second lays
        // transparent-to-black over it from top to bottom, so each point shows its saturation and
        // value; the dark pass has to come last or the opaque first pass would cover it.
        paint.setShader(new LinearGradient(svRect.left, 0, svRect.right, 0, Color.WHITE, hueColor,
                Shader.TileMode.CLAMP));
        canvas.drawRect(svRect, paint);
        paint.setShader(new LinearGradient(0, svRect.top, 0, svRect.bottom, Color.TRANSPARENT,
                Color.BLACK, Shader.TileMode.CLAMP));
        canvas.drawRect(svRect, paint);
        paint.setShader(new LinearGradient(hueRect.left, 0, hueRect.right, 0, HUES, null,
                Shader.TileMode.CLAMP));
        canvas.drawRect(hueRect, paint);
        paint.setShader(null);

        float x = svRect.left + hsv[1] * svRect.width();
        // Value 1 is at the top, so y uses 1 minus value; the hue marker below is a 4 dp wide bar
        // at hue / 360 of the strip's width.
        float y = svRect.top + (1f - hsv[2]) * svRect.height();
        canvas.drawCircle(x, y, 6 * density, markerPaint);
        float hx = hueRect.left + hsv[0] / 360f * hueRect.width();
        canvas.drawRect(hx - 2 * density, hueRect.top, hx + 2 * density, hueRect.bottom, markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Where the touch goes down fixes the area for the whole drag, so a drag that
                // leaves it keeps changing the same components, clamped at the edge.
                tracking = svRect.contains(x, y) ? 1 : hueRect.contains(x, y) ? 2 : 0;
                if (tracking == 0) {
                    // Returning false on a touch outside both areas declines the gesture, so its
                    // later events do not come here.
                    return false;
                }
                // Stops a scrolling parent from taking the drag over while a colour is being
                // picked.
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through: the touch point picks too
            case MotionEvent.ACTION_MOVE:
                if (tracking == 1) {
                    hsv[1] = clamp((x - svRect.left) / svRect.width());
                    hsv[2] = 1f - clamp((y - svRect.top) / svRect.height());
                } else if (tracking == 2) {
                    // The hue is capped at 359.9 so the strip's right edge does not give 360,
                    // keeping it within the 0 to 360 range that colorToHSV produces.
                    hsv[0] = Math.min(clamp((x - hueRect.left) / hueRect.width()) * 360f, 359.9f);
                } else {
                    // Reached by a move when no area is being tracked.
                    return false;
                }
                invalidate();
                if (listener != null) {
                    listener.onColorChanged(getColor());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ends tracking so moves without a new down are ignored.
                tracking = 0;
                return true;
            default:
                // Other actions, such as extra pointers, are consumed only while a drag is
                // tracked.
                return tracking != 0;
        }
    }

    private static float clamp(float v) {
        return Math.max(0f, Math.min(1f, v));
    }
}
