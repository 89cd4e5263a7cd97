/*
 * Filters and records pointer input for drawing tools and routes it to subclass hooks. A gesture
 * begins with start(), which always calls onStart, and continues with move(), which calls onMove
 * only when isSamePoint rejects the new sample; both store the latest x, y, pressure and time in
 * finally blocks, so the next comparison sees them even if a hook throws. Subclasses supply
 * cancel, commit and getSize. invalidate pads a rectangle by getSize and posts it on the default
 * EventBus so listeners can redraw.
 */
package com.aldabex.take.notes.tools;

import android.graphics.RectF;

import com.aldabex.take.notes.controller.ToolController;
import com.aldabex.take.notes.controller.ToolType;
import com.aldabex.take.notes.ui.drawers.Drawable;
import com.aldabex.takenotes.data.Page2;

import events.ToolInvalidatedEvent;
import de.greenrobot.event.EventBus;

public abstract class BaseTool implements Drawable {

    private final ToolType toolType;
    private float lastX;
    private float lastY;
    private float lastPressure;
    private long lastTime;
    private boolean enabled = true;
    protected boolean active = false;

    public BaseTool(final ToolType toolType) {
        this.toolType = toolType;
    }

    public abstract boolean cancel();

    public abstract boolean commit();

    public ToolType getToolType() {
        return toolType;
    }

    /**
     * Each side is pushed out by getSize(), so drawing that spills past the raw rectangle is
     * repainted too; e.g. bounds (10, 10, 20, 20) with size 2 post (8, 8, 22, 22).
     */
    protected void invalidate(final RectF boundsLocal) {
        final float size = getSize();
        final float left = boundsLocal.left - size;
        final float top = boundsLocal.top - size;
        final float right = boundsLocal.right + size;
        final float bottom = boundsLocal.bottom + size;
        EventBus.getDefault()
                .post(new ToolInvalidatedEvent(this, left, top, right, bottom));
    }

    public abstract float getSize();

    public boolean isActive() {
        return active;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isSharpPen() {
        return ToolController.isSharpPenTool(getToolType());
    }

    /**
     * A repeated point returns false without calling onMove, but the finally block still
     * overwrites the stored sample, so pressure and time stay current.
     */
    public final boolean move(final float x, final float y, final float pressure,
                              final long timeStamp) {
        try {
            boolean result;
            if (isSamePoint(x, y, pressure, timeStamp, lastX, lastY, lastPressure, lastTime))
                result = false;
            else
                result = onMove(x, y, pressure, timeStamp);
            return result;
        } finally {
            lastX = x;
            lastY = y;
            lastPressure = pressure;
            lastTime = timeStamp;
        }
    }

    protected abstract boolean onMove(float x, float y, float pressure, long timeStamp);

    protected abstract boolean onStart(float x, float y, float pressure, long timeStamp,
                                       Page2 bBoard);

    /**
     * Only x and y are compared, so a change in pressure or time alone never reaches onMove unless
     * a subclass overrides this test.
     */
    protected boolean isSamePoint(final float x, final float y, final float pressure,
                                  final long timeStamp, final float lastX,
                                  final float lastY, final float lastPressure,
                                  final long lastTime) {
        return x == lastX && y == lastY;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * No same-point check here; the finally block seeds the stored sample, so the first move() is
     * compared with the touch-down point.
     */
    public final boolean start(final float x, final float y, final float pressure,
                               final long timeStamp, final Page2 bBoard) {
        try {
            return onStart(x, y, pressure, timeStamp, bBoard);
        } finally {
            lastX = x;
            lastY = y;
            lastPressure = pressure;
            lastTime = timeStamp;
        }
    }
}
