/*
 * Draws through whichever drawer arrives in a DrawerWrapper bus event on the main thread, using
 * the weak drawer reference and sticky registration of PresentationDrawerView.
 */
package com.aldabex.take.notes.presentation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ContentDrawerView extends PresentationDrawerView {

    public ContentDrawerView(Context context) {
        this(context, null);
    }

    public ContentDrawerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContentDrawerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Rendering goes through a software layer for this view rather than through hardware
        // acceleration.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(DrawerWrapper event) {
        setPresentationDrawer(event.drawer);
    }

}
