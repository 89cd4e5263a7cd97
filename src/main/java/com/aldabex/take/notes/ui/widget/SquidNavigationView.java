/*
 * Pads its content below the top system window inset and paints the theme's colorPrimary drawable
 * across that strip.
 */
package com.aldabex.take.notes.ui.widget;

import navigation.InsetAwareView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.core.view.WindowInsetsCompat;

import com.aldabex.take.notes.R;

public class SquidNavigationView extends InsetAwareView {
    private static final int[] THEME_ATTRS = new int[] { R.attr.colorPrimary };

    private Drawable background;
    private int topInset;

    @Override
    protected void applyInsets(WindowInsetsCompat insets) {
        // Replaces all padding, so left, right and bottom padding are reset to zero whenever
        // insets arrive.
        topInset = insets.getSystemWindowInsetTop();
        setPadding(0, topInset, 0, 0);
    }

    /**
     * Draws the theme's primary color drawable behind the top inset.
     */
    @Override
    public void onDraw(Canvas canvas) {
        // The strip is painted after super, so it lies over anything super drew there.
        super.onDraw(canvas);

        if (background != null && topInset > 0) {
            background.setBounds(0, 0, getWidth(), topInset);
            background.draw(canvas);
        }
    }

    public SquidNavigationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquidNavigationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // colorPrimary is read as a drawable, so a plain color comes back as a color drawable; the
        // array is recycled even if reading fails.
        TypedArray appearance = context.obtainStyledAttributes(THEME_ATTRS);
        try {
            background = appearance.getDrawable(0);
        } finally {
            appearance.recycle();
        }
    }
}
