/*
 * Base view that hands its onDraw to a weakly held PresentationDrawer. It registers sticky with
 * the bus while attached, so a matching event already posted sticky reaches subclass handlers,
 * which call setPresentationDrawer, as soon as the view attaches.
 */
package com.aldabex.take.notes.presentation;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.lang.ref.WeakReference;
import de.greenrobot.event.EventBus;

public abstract class PresentationDrawerView extends View {

    /**
     * Weak, so this view never keeps the drawer alive; once the drawer is collected, onDraw paints
     * only what the base view paints.
     */
    private WeakReference<PresentationDrawer> drawerRef;

    public PresentationDrawerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawerRef != null) {
            PresentationDrawer object = drawerRef.get();
            if (object != null) {
                object.drawPresentation(canvas);
            }
        }
    }

    /**
     * Replaces any earlier drawer; invalidate() schedules a redraw with the new one.
     */
    protected void setPresentationDrawer(PresentationDrawer renderer) {
        drawerRef = new WeakReference<>(renderer);
        invalidate();
    }
}
