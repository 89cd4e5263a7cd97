/*
 * Wraps content in a frame that, while the mode is VIEW_ONLY, takes single taps for itself and
 * announces each confirmed tap by posting a UiTapEvent on the default EventBus. Every touch event
 * passes through a GestureDetector before it reaches the children. The mode starts as LOADING, so
 * taps reach the children until setUiMode switches it.
 */
package com.aldabex.take.notes.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.aldabex.take.notes.ui.UiModeInterface;

import events.UiTapEvent;

import de.greenrobot.event.EventBus;

public class ContentContainer
    extends FrameLayout
{
    private final GestureDetector gestureDetector;
    private UiModeInterface.UiMode uiMode = UiModeInterface.UiMode.LOADING;

    public ContentContainer(final Context context, final AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ContentContainer(final Context context, final AttributeSet attrs, final int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.gestureDetector = new GestureDetector(context, new TapListener());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // A consumed tap is turned into a cancel for the children
        if (this.gestureDetector.onTouchEvent(ev))
        {
            ev.setAction(MotionEvent.ACTION_CANCEL);
        }
        super.dispatchTouchEvent(ev);
        // Always reporting the event as handled keeps the whole gesture stream coming to this
        // container, even when no child consumes ACTION_DOWN, so the detector sees the later up
        // event.
        return true;
    }

    public UiModeInterface.UiMode getUiMode()
    {
        return uiMode;
    }

    public void setUiMode(UiModeInterface.UiMode uiMode)
    {
        this.uiMode = uiMode;
    }

    private class TapListener
        extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            // Claiming the up event in VIEW_ONLY makes dispatchTouchEvent turn it into a cancel,
            // so the children never register the click.
            return uiMode == UiModeInterface.UiMode.VIEW_ONLY;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e)
        {
            if (uiMode == UiModeInterface.UiMode.VIEW_ONLY)
            {
                EventBus.getDefault().post(new UiTapEvent());
                return true;
            } else
            {
                return false;
            }
        }
    }
}
