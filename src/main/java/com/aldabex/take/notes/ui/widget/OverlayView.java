/*
 * Sizes itself to what the parent's measure specs allow and measures each visible child with no
 * limit. It then places every child at its own top left corner at its measured size, leaving
 * position and scale on screen to each child's translation and scale properties.
 */
package com.aldabex.take.notes.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fills its parent and lets each child take the size it wants, laid out at the top left; children
 * are placed and scaled by their translation and scale, not by the layout.
 */
public class OverlayView extends ViewGroup {

    public OverlayView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        // UNSPECIFIED lets each child report its natural size even when that is larger than this
        // view.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // GONE children are neither measured nor laid out; INVISIBLE ones still are.
            if (child.getVisibility() != GONE) {
                child.measure(unspecified, unspecified);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // Always at (0, 0) of this view, so moving a child means changing its translation.
                child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
            }
        }
    }
}
