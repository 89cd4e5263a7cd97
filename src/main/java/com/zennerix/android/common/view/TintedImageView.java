/*
 * Defines no behaviour beyond AppCompatImageView. The one- and two-argument constructors chain to
 * the three-argument one with null attributes and a default style of 0, so tinting comes entirely
 * from the superclass.
 */
package com.zennerix.android.common.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view whose image is tinted from the layout's {@code app:tint} (and {@code app:tintMode}),
 * also on platform versions without image tinting.
 */
public class TintedImageView extends AppCompatImageView {

    public TintedImageView(Context context) {
        this(context, null);
    }

    public TintedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TintedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
