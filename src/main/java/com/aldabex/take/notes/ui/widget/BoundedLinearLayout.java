/*
 * A LinearLayout that caps the size offered to it during measuring at a maximum width and height
 * read from its layout attributes.
 */
package com.aldabex.take.notes.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.aldabex.take.notes.R;

public class BoundedLinearLayout extends LinearLayout
{
    /**
     * Integer.MAX_VALUE means unbounded; it is also the default when the attribute is absent.
     */
    private int maxWidth = Integer.MAX_VALUE;
    private int maxHeight = Integer.MAX_VALUE;

    public BoundedLinearLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public BoundedLinearLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BoundedLinearLayout);
        // Styleable index 1 sets maxWidth and index 0 sets maxHeight.
        maxWidth = ta.getDimensionPixelSize(1, Integer.MAX_VALUE);
        maxHeight = ta.getDimensionPixelSize(0, Integer.MAX_VALUE);
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Only the size is lowered, and the mode is kept. Example: maxWidth 300 against AT_MOST
        // 500 gives AT_MOST 300, while a spec of EXACTLY 200 is left alone. An UNSPECIFIED spec of
        // size 0 is never changed.
        if (maxWidth < MeasureSpec.getSize(widthMeasureSpec))
        {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.getMode(widthMeasureSpec));
        }

        if (maxHeight < MeasureSpec.getSize(heightMeasureSpec))
        {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.getMode(heightMeasureSpec));
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
