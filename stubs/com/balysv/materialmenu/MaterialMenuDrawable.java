/*
 * Stand-in for com.balysv:material-menu's MaterialMenuDrawable (not served by Maven Central):
 * the toolbar navigation icon that shows a back arrow or a close cross. Only the members the
 * app calls; the animation is a plain switch of state.
 */
package com.balysv.materialmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class MaterialMenuDrawable extends Drawable {

    /**
     * Only ARROW and X exist here, while the library also has BURGER and CHECK and starts at
     * BURGER; this stub starts at ARROW.
     */
    public enum IconState { ARROW, X }

    public enum Stroke {
        THIN(2);
        final int dp;
        Stroke(int dp) { this.dp = dp; }
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;
    private IconState state = IconState.ARROW;

    public MaterialMenuDrawable(Context context, int color, Stroke stroke) {
        float density = context.getResources().getDisplayMetrics().density;
        size = Math.round(24 * density);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(stroke.dp * density);
    }

    public void setIconState(IconState state) {
        this.state = state;
        invalidateSelf();
    }

    /**
     * Switches state at once and ignores drawTouch, whereas the library animates from the current
     * state to the new one.
     */
    public void animateIconState(IconState state, boolean drawTouch) {
        setIconState(state);
    }

    public IconState getIconState() {
        return state;
    }

    /** No touch ripple is drawn by this stand-in at all. */
    public void setNeverDrawTouch(boolean neverDrawTouch) {
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float l = b.left + b.width() * 0.25f, r = b.right - b.width() * 0.25f;
        float t = b.top + b.height() * 0.25f, btm = b.bottom - b.height() * 0.25f, cy = b.exactCenterY();
        if (state == IconState.X) {
            canvas.drawLine(l, t, r, btm, paint);
            canvas.drawLine(l, btm, r, t, paint);
        } else {
            canvas.drawLine(l, cy, r, cy, paint);
            canvas.drawLine(l, cy, b.exactCenterX(), t, paint);
            canvas.drawLine(l, cy, b.exactCenterX(), btm, paint);
        }
    }

    @Override
    public int getIntrinsicWidth() { return size; }

    @Override
    public int getIntrinsicHeight() { return size; }

    @Override
    public void setAlpha(int alpha) { paint.setAlpha(alpha); }

    @Override
    public void setColorFilter(ColorFilter colorFilter) { paint.setColorFilter(colorFilter); }

    @Override
    public int getOpacity() { return PixelFormat.TRANSLUCENT; }
}
