/*
 * Draws one dot per adapter page of the ViewPager it is given, evenly spaced, with the row centred
 * horizontally. setViewPager registers a listener that only invalidates, so onDraw rereads the
 * page count and the current item on every redraw.
 */
package com.aldabex.take.notes.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots, one per page of a ViewPager, the current page's dot filled.
 */
public class CircleIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Until a pager with an adapter has been set, nothing is drawn.
        if (viewPager == null || viewPager.getAdapter() == null) return;
        final int count = viewPager.getAdapter().getCount();
        final float radius = getHeight() / 4f;
        final float step = radius * 4;
        // The radius is a quarter of the height and dot centres sit four radii apart. With width
        // 200, height 20 and 3 pages, the radius is 5 and the step 20, so the centres fall at 80,
        // 100 and 120.
        float x = (getWidth() - step * (count - 1)) / 2f;
        for (int i = 0; i < count; i++, x += step) {
            paint.setColor(i == viewPager.getCurrentItem() ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(x, getHeight() / 2f, radius, paint);
        }
    }
}
