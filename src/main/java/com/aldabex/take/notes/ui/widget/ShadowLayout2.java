/*
 * A FrameLayout that draws a filled rounded rectangle with a drop shadow behind its children, read
 * from styled attributes in the constructor. initShadow pads the layout by the shadow's reach so
 * children sit inside the shape, then installs a ripple background. The ripple wraps a state list
 * holding the inner ShadowDrawable. That drawable reads the outer fields at draw time, so
 * shadowRadius, the offsets, roundness and minRadius are state shared between the layout and its
 * background. setRoundness invalidates so the new corner radius is drawn.
 */
package com.aldabex.take.notes.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import com.aldabex.take.notes.R;

public class ShadowLayout2 extends FrameLayout {

    private int shadowColor;
    /**
     * Factor applied by clampRadius; the default of 1 uses the raw radius unchanged.
     */
    private float roundness = 1;
    private float shadowRadius;
    private float shadowOffsetY;
    private float shadowOffsetX;
    private int backgroundColor;
    private float minRadius;

    public ShadowLayout2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowLayout2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.ShadowLayout,
                0, 0
        );

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        try {
            // Indices refer to R.styleable.ShadowLayout. Defaults are dp times density; at
            // density 2 that is minRadius 8 px, shadowRadius 12 px and offsetY 6 px.
            minRadius = a.getDimension(1,
                    4 * metrics.density);

            shadowRadius = a.getDimension(5, 6 * metrics.density);

            shadowOffsetX = a.getDimension(3, 0 * metrics.density);
            shadowOffsetY = a.getDimension(4, 3 * metrics.density);

            shadowColor = a.getInt(2, 0x42000000);

            backgroundColor = a.getInt(0, Color.BLUE);

        } finally {
            a.recycle();
        }

        initShadow();
    }

    private void initShadow() {
        // Forces a software layer before the background is installed, so the Paint shadow layer
        // that ShadowDrawable draws is rendered in software.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        // Padding is shadow radius plus the offset's magnitude and is truncated to int. With
        // radius 12 and offsets 0 and 6 this gives 12 on the left and right and 18 on the top and
        // bottom, the same on both sides of each axis.
        int xPadding = (int) (shadowRadius + Math.abs(shadowOffsetX));
        int yPadding = (int) (shadowRadius + Math.abs(shadowOffsetY));

        setPadding(xPadding, yPadding, xPadding, yPadding);

        applyBackground();
    }

    private void applyBackground() {
        // A state set with no states matches every state, so ShadowDrawable is always the drawn
        // content under the ripple.
        StateListDrawable shadowDrawable = new StateListDrawable();
        shadowDrawable.addState(new int[]{}, new ShadowDrawable(backgroundColor));

        RippleDrawable rd = new RippleDrawable(
                new ColorStateList(
                        new int[][] { new int[] {} },
                        new int[] { 0x40FFFFFF }
                ),

                shadowDrawable,

                null
        );

        setBackground(rd);
    }

    private class ShadowDrawable extends Drawable {

        private Paint paint;
        private RectF rect;

        private ShadowDrawable(int color) {
            this.rect = new RectF();
            paint = new Paint();
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
        }

        @Override
        public void draw(Canvas canvas) {
            float shadowRadius = getShadowRadius();

            float shadowOffsetX = ShadowLayout2.this.shadowOffsetX;
            float shadowOffsetY = ShadowLayout2.this.shadowOffsetY;

            float shadowLeft = shadowRadius;
            float shadowTop = shadowRadius;
            float shadowRight = getWidth() - shadowRadius;
            float shadowBottom = getHeight() - shadowRadius;

            // For either sign of the offset, both edges move in by its magnitude, so the rectangle
            // stays centred. The shadow layer's offset alone shifts the shadow. At width 200 with
            // radius 12 and offsetX 0, left is 12 and right is 188.
            if (shadowOffsetX > 0) {
                shadowLeft = shadowRadius + shadowOffsetX;
                shadowRight = getWidth() - shadowOffsetX - shadowRadius;
            } else if (shadowOffsetX < 0) {
                shadowLeft = shadowRadius + Math.abs(shadowOffsetX);
                shadowRight = getWidth() - Math.abs(shadowOffsetX) - shadowRadius;
            }

            if (shadowOffsetY > 0) {
                shadowTop = shadowRadius + shadowOffsetY;
                shadowBottom = getHeight() - shadowOffsetY - shadowRadius;
            } else if (shadowOffsetY < 0) {
                shadowTop = shadowRadius + Math.abs(shadowOffsetY);
                shadowBottom = getHeight() - Math.abs(shadowOffsetY) - shadowRadius;
            }

            // In the layout editor preview the shadow layer is skipped and only the fill is drawn.
            if (!isInEditMode())
                paint.setShadowLayer(shadowRadius, shadowOffsetX, shadowOffsetY, ShadowLayout2.this.shadowColor);

            rect.set(shadowLeft, shadowTop, shadowRight, shadowBottom);
            // When the view is smaller than twice the inset, the edges cross; sort swaps them so
            // the rectangle stays ordered.
            rect.sort();
            // The radius is based on width minus the shadow radius and then goes through
            // clampRadius. At width 200, radius 12 and roundness 1 it is 188.
            float cornerRadius = clampRadius(getWidth() - shadowRadius);

            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        }

        @Override
        public void setAlpha(int alpha) {}

        @Override
        public void setColorFilter(ColorFilter cf) {}

        @Override
        public int getOpacity() {
            return PixelFormat.UNKNOWN;
        }

    }

    private float getShadowRadius() {
        return shadowRadius;
    }

    /*
     * Public getters/setters
     */

    public float getRoundness() {
        return roundness;
    }

    public void setRoundness(float roundness) {
        this.roundness = roundness;
        invalidate();
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public float getBottomShadowRadiusIncludedInLayout() {
        // The space below the content taken by the shadow, e.g. 12 plus 6 is 18. With a
        // non-negative offsetY this is yPadding before truncation.
        return shadowRadius + shadowOffsetY;
    }

    public float clampRadius(float radius) {
        // Scales by roundness and floors at minRadius. With roundness 0, any input returns
        // minRadius.
        radius *= roundness;

        if (radius < minRadius)
            radius = minRadius;

        return radius;
    }

}
