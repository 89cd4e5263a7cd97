/*
 * Draws freehand pen strokes. Each move stores a point relative to the stroke's start, with
 * pressure forced to 1 when the tool is not pressure sensitive. Points below pressure 0.01 are
 * dropped, and only the new segment from the previous point is repainted. When isSharpPen() is
 * true, moves are posted on the default EventBus, and commits and cancels are posted after the
 * base class has handled them.
 */
package com.aldabex.take.notes.tools;

import android.util.Log;

import com.aldabex.take.notes.controller.ToolType;
import com.aldabex.take.notes.ui.drawers.PenDrawer;
import com.aldabex.take.notes.utils.DebugFlags;

import events.ToolFinishedEvent;
import events.ToolMovedEvent;
import events.ToolCancelledEvent;

import annotation.Point;
import annotation.Stroke;

import de.greenrobot.event.EventBus;

public class PenTool extends AbstractPenTool {
    private static final PenDrawer drawer = new PenDrawer();

    public PenTool() {
        super(ToolType.PEN);
    }

    @Override
    public boolean cancel() {
        boolean request = super.cancel();

        if (this.isSharpPen())
            EventBus.getDefault().post(new ToolCancelledEvent(this));

        return request;
    }

    @Override
    public boolean commit() {
        boolean request = super.commit();

        if (this.isSharpPen())
            EventBus.getDefault().post(new ToolFinishedEvent(this));

        return request;
    }

    @Override
    protected boolean onMove(float x, float y, float pressure, long time) {
        float rawX = x;
        float rawY = y;

        x -= startX;
        y -= startY;

        if (!pressureSensitive) {
            pressure = 1f;
        }

        // For example, a pressure-sensitive sample of 0.005 is dropped; a tool without sensitivity
        // always has 1, so none of its samples are dropped.
        if (pressure < 0.01f) {
            if (DebugFlags.debugEnabled) {
                Log.d("Pressure", "Invalid pressure: " + pressure);
            }

            return false;
        }

        currentStroke.addPoint(new Point(x, y, pressure));

        // Example: strokeWidth 4, segment (0,0)-(10,5) and start (100,200) give the repaint
        // rectangle (98,198)-(112,207).
        strokeBounds.set(lastX3, lastY3, x, y);
        strokeBounds.sort();

        float inset = strokeWidth / 2;
        strokeBounds.inset(-inset, -inset);

        strokeBounds.offset(startX, startY);

        lastX3 = x;
        lastY3 = y;

        if (DebugFlags.debugEnabled) {
            Log.d("Pressure", "(" + x + ", " + y + ") has pressure " + pressure);
        }

        invalidate(strokeBounds);

        if (this.isSharpPen())
            EventBus.getDefault().post(new ToolMovedEvent(this, rawX, rawY, pressure, time));

        return true;
    }

    @Override
    protected boolean isSamePoint(float x1, float y1, float p1, long t1,
                                  float x2, float y2, float p2, long t2) {
        // Samples match when positions are equal, and also pressures for a pressure-sensitive
        // tool; timestamps are never compared.
        return (x1 == x2 && y1 == y2 && (!pressureSensitive || p1 == p2));
    }

    @Override
    public PenDrawer getDrawer() {
        return drawer;
    }

    @Override
    public Stroke createStroke() {
        return new Stroke();
    }
}
