/*
 * Every new image, including null, starts fully transparent and is animated back to full opacity;
 * the view's own alpha is what fades, so everything the view draws fades with it.
 */
package com.aldabex.take.notes.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that fades a newly set image in.
 */
public class LayoutTransitioningImageView extends AppCompatImageView {
    public LayoutTransitioningImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Alpha is reset before the animation starts, so an image set mid-fade restarts from
        // transparent.
        setAlpha(0f);
        animate().alpha(1f).start();
    }
}
