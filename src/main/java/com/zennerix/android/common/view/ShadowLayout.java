/*
 * Adds nothing of its own. Both constructors pass the context, attributes and style straight to
 * ShadowLayout2, so a layout naming this class gets that class's drawing and styleable handling.
 */
package com.zennerix.android.common.view;

import android.content.Context;
import android.util.AttributeSet;

import com.aldabex.take.notes.ui.widget.ShadowLayout2;

/**
 * Frame with a rounded background and a drop shadow, read from the {@code ShadowLayout} styleable;
 * the drawing is {@link ShadowLayout2}'s.
 */
public class ShadowLayout extends ShadowLayout2 {

    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShadowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
