/*
 * Draws a straight line by dragging. onStart creates a LineItem with both ends at the touch point,
 * the last color saved for this tool type and the current stroke width. onMove moves the end point
 * and repaints the union of the old and new line bounds. commit posts the line on the default
 * EventBus and queues it onto the page layer. Both cancel and commit read line, and commit also
 * reads page, so each needs onStart first. Each drag makes a new LineItem, so later drags do not
 * change a committed line.
 */
package com.aldabex.take.notes.tools;

import android.graphics.RectF;

import com.aldabex.take.notes.application.AbstractApp;
import com.aldabex.take.notes.controller.ToolType;
import com.aldabex.take.notes.ui.drawers.BusPostAction;
import com.aldabex.take.notes.ui.drawers.LineDrawer;
import com.aldabex.takenotes.data.Page2;

import app.storage.ColorPrefs;

import events.DrawItemAddedEvent;

import annotation.LineItem;
import annotation.Stroke;

import de.greenrobot.event.EventBus;

public class LineTool extends BaseTool {
    private static final LineDrawer drawer = new LineDrawer();

    private final RectF bounds = new RectF();
    private final ColorPrefs settings = AbstractApp.getRecentColors();
    private Page2 page;
    private LineItem line;
    private float strokeWidth;

    public LineTool() {
        super(ToolType.LINE);
    }

    @Override
    public boolean cancel() {
        active = false;

        invalidate(line.getBounds());
        return false;
    }

    @Override
    public boolean commit() {
        EventBus.getDefault().post(new DrawItemAddedEvent(this, line));
        page.getLayer().queueAppendItemWithListener(line, new BusPostAction(line));

        active = false;

        invalidate(line.getBounds());
        return false;
    }

    @Override
    public float getSize() {
        // This tool reports no size.
        return 0f;
    }

    @Override
    protected boolean onMove(float x, float y, float pressure, long time) {
        // Old bounds are captured before the end moves, so the repaint covers both positions.
        bounds.set(line.getBounds());

        // Unlike the pen tools, coordinates are used as given, not relative to a start point.
        line.setEnd(x, y);

        bounds.union(line.getBounds());

        invalidate(bounds);
        return false;
    }

    @Override
    protected boolean onStart(float x, float y, float pressure, long time, Page2 document) {
        page = document;
        line = new LineItem();
        line.setStart(x, y);
        line.setEnd(x, y);
        line.setColor(settings.getLastColor(this.getToolType()));
        // Width is read once at start; setStrokeWidth during a drag affects only the next line.
        line.setWeight(strokeWidth);
        active = true;

        invalidate(line.getBounds());
        return false;
    }

    @Override
    public LineDrawer getDrawer() {
        return drawer;
    }

    public LineItem getStroke() {
        return line;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }
}
