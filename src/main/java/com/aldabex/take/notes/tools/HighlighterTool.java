/*
 * Draws translucent highlighter strokes. Each move adds a point relative to the stroke's start and
 * repaints only the segment from the previous point, padded by half the stroke width. Very small
 * moves that turn sharply are skipped. lastAngle holds the direction of the last accepted segment
 * and is reset to NaN on commit and cancel, so each stroke starts with no direction. When
 * isSharpPen() is true, moves, commits and cancels are also posted on the default EventBus.
 */
package com.aldabex.take.notes.tools;

import android.util.Log;

import com.aldabex.take.notes.controller.ToolType;
import com.aldabex.take.notes.ui.drawers.HighlighterDrawer;
import com.aldabex.take.notes.utils.DebugFlags;

import events.ToolFinishedEvent;
import events.ToolMovedEvent;
import events.ToolCancelledEvent;

import annotation.HighlighterStroke;
import annotation.Point;
import annotation.Stroke;

import de.greenrobot.event.EventBus;

public class HighlighterTool extends AbstractPenTool {
    private static final HighlighterDrawer drawer = new HighlighterDrawer();

    private int colorIndex;

    /**
     * NaN means no previous direction, which turns the skip check off.
     */
    private double lastAngle = Double.NaN;

    public HighlighterTool() {
        super(ToolType.HIGHLIGHTER);
    }

    @Override
    public boolean cancel() {
        lastAngle = Double.NaN;

        boolean request = super.cancel();

        if (this.isSharpPen())
            EventBus.getDefault().post(new ToolCancelledEvent(this));

        return request;
    }

    @Override
    public boolean commit() {
        lastAngle = Double.NaN;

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

        float dx = lastX3 - x;
        float dy = lastY3 - y;

        // Direction of the vector pointing from the new point back to the previous one.
        double angle = Math.atan2(dy, dx);

        double diff = lastAngle - angle;

        // Wraps the turn into -π..π; for example lastAngle 3.1 and angle -3.1 give 6.2, corrected
        // to about -0.08, a small turn rather than a large one. The skip limit π/72 is 2.5
        // degrees.
        double a = diff > Math.PI ? -2 * Math.PI :
                diff < -Math.PI ? 2 * Math.PI : 0d;
        diff += a;

        // Skip tiny moves that sharply change direction
        if (Math.abs(dx) < 0.05d && Math.abs(dy) < 0.05d && !Double.isNaN(lastAngle) &&
                Math.abs(diff) > Math.PI / 72d) {
            // A skipped move leaves lastX3, lastY3 and lastAngle untouched, so the next move is
            // measured from the last accepted point.
            return false;
        }

        currentStroke.addPoint(new Point(x, y, pressure));

        // The rectangle is built in stroke-relative coordinates and then shifted back to page
        // coordinates by the start point.
        strokeBounds.set(lastX3, lastY3, x, y);
        strokeBounds.sort();

        float inset = strokeWidth / 2;
        strokeBounds.inset(-inset, -inset);

        strokeBounds.offset(startX, startY);

        lastX3 = x;
        lastY3 = y;
        lastAngle = angle;

        if (DebugFlags.debugEnabled) {
            Log.d("Pressure", "(" + x + ", " + y + ") has pressure " + pressure);
        }

        invalidate(strokeBounds);

        if (this.isSharpPen())
            EventBus.getDefault().post(new ToolMovedEvent(this, rawX, rawY, pressure, time));

        return true;
    }

    @Override
    public Stroke createStroke() {
        HighlighterStroke stroke = new HighlighterStroke();
        // colorIndex becomes the stroke's alpha, so setColorIndex affects only strokes created
        // after the call.
        stroke.setAlpha(this.getColorIndex());

        return stroke;
    }

    public int getColorIndex() {
        return colorIndex;
    }

    @Override
    public HighlighterDrawer getDrawer() {
        return drawer;
    }

    public HighlighterStroke getStroke() {
        return (HighlighterStroke) super.getCurrentStroke();
    }

    public void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
    }
}
