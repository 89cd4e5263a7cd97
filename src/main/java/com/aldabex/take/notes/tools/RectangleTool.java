/*
 * Draws a rectangle by dragging, kept as a closed Stroke. onStart creates the stroke at the touch
 * point with five points, the first and last being the same Point object. onMove then rewrites
 * three of those points in place to the current corner, measured from the anchor, and repaints the
 * old and new bounds. commit posts the stroke on the default EventBus and queues it onto the page
 * layer, and cancel only stops and repaints. The Point fields hold the same objects as the stroke,
 * so editing them changes its shape without adding points.
 */
package com.aldabex.take.notes.tools;

import android.graphics.RectF;

import com.aldabex.take.notes.application.AbstractApp;
import com.aldabex.take.notes.controller.ToolType;
import com.aldabex.take.notes.ui.drawers.BusPostAction;
import com.aldabex.take.notes.ui.drawers.RectangleDrawer;
import com.aldabex.takenotes.data.Page2;

import app.storage.ColorPrefs;

import events.DrawItemAddedEvent;

import annotation.Point;
import annotation.Stroke;

import de.greenrobot.event.EventBus;

public class RectangleTool extends BaseTool {

    private static final RectangleDrawer drawer = new RectangleDrawer();
    private final RectF bounds = new RectF();
    private final ColorPrefs settings = AbstractApp.getRecentColors();
    private float strokeWidth;
    private float startX;
    private float startY;
    private Stroke rectangle;
    private Point topEdge, leftEdge, rightEdge, bottomEdge;
    private Page2 page;

    public RectangleTool() {
        super(ToolType.RECTANGLE);
    }

    @Override
    public boolean cancel(){
        active = false;

        invalidate(rectangle.getBounds());
        return false;
    }

    @Override
    public boolean commit() {
        EventBus.getDefault().post(new DrawItemAddedEvent(this, rectangle));
        page.getLayer().queueAppendItemWithListener(rectangle, new BusPostAction(rectangle));

        active = false;

        invalidate(rectangle.getBounds());
        return false;
    }

    @Override
    public float getSize() {
        // This tool reports no size.
        return 0f;
    }

    @Override
    protected boolean onMove(float x, float y, float pressure, long time) {
        x -= startX;
        y -= startY;

        // Bounds are taken before the edit so the repaint covers the old outline too.
        bounds.set(rectangle.getBounds());

        // Example: start (100,50) and touch (160,90) give x 60, y 40, so leftEdge (0,40),
        // rightEdge (60,40) and bottomEdge (60,0), each with pressure 1; topEdge is never changed
        // here.
        leftEdge.set(0, y, 1);
        rightEdge.set(x, y, 1);
        bottomEdge.set(x, 0, 1);

        // Flags the stroke as changed, since its points were edited in place, before its bounds
        // are read again.
        rectangle.markDirty();

        bounds.union(rectangle.getBounds());

        invalidate(bounds);
        return false;
    }

    @Override
    protected boolean onStart(float x, float y, float pressure, long time, Page2 document) {
        page = document;
        startX = x;
        startY = y;

        //configuration for points of rectangle
        rectangle = new Stroke();
        rectangle.setWeight(strokeWidth);
        rectangle.setColor(settings.getLastColor(this.getToolType()));
        // onMove stores the corner values as offsets from this start point.
        rectangle.moveTo(x, y);
        rectangle.addPoint(topEdge = new Point());
        rectangle.addPoint(leftEdge = new Point());
        rectangle.addPoint(rightEdge = new Point());
        rectangle.addPoint(bottomEdge = new Point());
        // Re-adding the same topEdge object closes the outline.
        rectangle.addPoint(topEdge);

        active = true;

        invalidate(rectangle.getBounds());
        return false;
    }

    @Override
    public RectangleDrawer getDrawer() {
        return drawer;
    }
	
	public Stroke getRectangle() {
        return rectangle;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }	
}
