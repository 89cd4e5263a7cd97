/*
 * Draws one freehand stroke per gesture: onStart creates it through the subclass's createStroke,
 * styles it with the last colour used for this tool type and the current width, and feeds the
 * first point through onMove. commit simplifies the points, announces the stroke on the event bus
 * and queues it onto the page's layer, while cancel discards it; both end the gesture and
 * invalidate the stroke's area. onStart must run before commit or cancel, since both read
 * currentStroke and commit also reads document.
 */
package com.aldabex.take.notes.tools;

import static com.aldabex.take.notes.utils.DebugFlags.DEBUG_PEN;
import static com.aldabex.take.notes.utils.DebugFlags.DEBUG_POINT_REDUCE;

import android.graphics.RectF;
import android.util.Log;

import com.aldabex.take.notes.application.AbstractApp;
import com.aldabex.take.notes.controller.ToolType;
import com.aldabex.take.notes.ui.drawers.BusPostAction;
import com.aldabex.takenotes.data.Page2;

import annotation.Stroke;
import de.greenrobot.event.EventBus;
import events.DrawItemAddedEvent;
import events.ToolPressedEvent;
import tormerio.PointReducer;
import app.storage.ColorPrefs;

public abstract class AbstractPenTool extends BaseTool {

    /**
     * Weight given to each new stroke; setStrokeWidth affects only strokes started afterwards.
     */
    protected float strokeWidth = 0.05f;
    /**
     * lastX3 and lastY3 are zeroed at each start; startX and startY keep the first point.
     */
    protected float lastX3, lastY3, startX, startY;
    protected Stroke currentStroke;

    /**
     * Supplies the last colour per tool type, fetched once at construction.
     */
    private final ColorPrefs strokeFactory;
    protected boolean pressureSensitive;
    protected Page2 document;

    protected final RectF strokeBounds = new RectF();


    public AbstractPenTool(ToolType tool) {
        super(tool);
        strokeFactory = AbstractApp.getRecentColors();
    }

    @Override
    public boolean cancel() {
        active = false;
        // Invalidates the area the unfinished stroke covered so it is redrawn.
        invalidate(currentStroke.getBounds());
        return false;
    }

    @Override
    public boolean commit() {
        // A stroke with no points is not saved: the gesture is cancelled and false reports that
        // nothing was committed.
        if (currentStroke.getPoints().size() == 0) {
            cancel();
            return false;
        }

        // Now save
        strokeBounds.set(currentStroke.getBounds());
        // Bounds are copied before reduction, so the invalidated area covers everything drawn even
        // if reduction changes the stroke's bounds.
        reducePoints();
        EventBus.getDefault().post(new DrawItemAddedEvent(this, currentStroke));
        document.getLayer().queueAppendItemWithListener(currentStroke, new BusPostAction(currentStroke));

        active = false;
        invalidate(strokeBounds);
        return true;
    }

    @Override
    protected boolean onStart(float x, float y, float pressure, long timestamp, Page2 page2) {
        document = page2;
        currentStroke = createStroke();

        currentStroke.setColor(strokeFactory.getLastColor(getToolType()));
        currentStroke.setWeight(strokeWidth);


        // The first point is recorded both through moveTo and in startX and startY.
        currentStroke.moveTo(startX = x, startY = y);
        if (DEBUG_PEN) Log.d("StartPen", "Starting a new stroke at (" + x + ", " + y + ")");

        lastX3 = 0;
        lastY3 = 0;

        // Only pens for which isSharpPen is true announce the press on the event bus.
        if (isSharpPen()) EventBus.getDefault().post(new ToolPressedEvent(this, x, y, pressure, timestamp));

        // The starting point is passed to onMove as the first sample, before active is set.
        onMove(x, y, pressure, timestamp);

        active = true;
        return false;
    }

    public abstract Stroke createStroke();

    public Stroke getCurrentStroke() {
        return currentStroke;
    }

    @Override
    public float getSize() {
        return 0;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public boolean isSmoothing() {
        // Returns the same flag that setSmoothing writes.
        return pressureSensitive;
    }

    protected void reducePoints() {
        final int prev = currentStroke.getPoints().size();
        // Now clean up
        float sl = 0.004f;
        // The tolerance shrinks with zoom above 1, e.g. zoom 4 gives 0.004 / 4 = 0.001; at zoom 1
        // or below it stays 0.004.
        sl = document.getMetadata().getZoom() > 1 ? sl / document.getMetadata().getZoom() : sl;
        currentStroke.setPoints(PointReducer.reduce(currentStroke.getPoints(), (sl)));
        if (DEBUG_POINT_REDUCE) {
            final int after = currentStroke.getPoints().size();
            // Example: 200 points cut to 50 logs 100 - 25 = 75.00; commit only reaches here with
            // at least one point, so prev is never zero.
            Log.d("TormeRio", String.format("Epsilon: %.4f, before reduction: %d, after reduction: %d, percent reduction: %.2f",
                    sl, prev, after, 100f - (float) after / prev * 100f));
        }
    }

    public void setSmoothing(boolean enabled) {
        pressureSensitive = enabled;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }
}
