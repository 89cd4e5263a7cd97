/*
 * Sets a grid list's column count from its measured width: each measure pass divides the width by
 * the minimum column width and hands the result to a GridLayoutManager.
 */
package com.zennerix.materialfilepicker.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView which automatically changes the grid column count based
 * on the {@code minColumnWidth} value.
 */
public class AutoFitRecyclerView extends RecyclerView {

    /**
     * Zero or negative values, including this default, leave the span count as it is.
     */
    private int minColumnWidth = -1;

    public AutoFitRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // The superclass measures first, so getMeasuredWidth below holds this pass's width.
        super.onMeasure(widthSpec, heightSpec);
        if (minColumnWidth > 0) {
            final LayoutManager layoutManager = getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                final int width = getMeasuredWidth();
                // Floor division, never below one: 1080 px over 300 gives 3 columns, and 200 px
                // gives 1.
                final int spanCount = Math.max(1, width / minColumnWidth);
                gridLayoutManager.setSpanCount(spanCount);
            }
        }
    }

    public void setMinColumnWidth(int minSizeWidth) {
        this.minColumnWidth = minSizeWidth;
        // Asks for a new layout so onMeasure runs again with the new width.
        requestLayout();
    }
}
