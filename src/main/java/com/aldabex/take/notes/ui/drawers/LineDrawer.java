/*
 * Draws a line tool on a canvas by taking its stroke and handing it to the stroke's own drawer;
 * any other drawable is rejected.
 */
package com.aldabex.take.notes.ui.drawers;

import android.graphics.Canvas;

import annotation.LineItem;
import com.aldabex.take.notes.tools.LineTool;
import com.aldabex.take.notes.ui.utils.PageViewport;

/**
 * Draws a line
 */
public class LineDrawer extends CanvasOnlyDrawer {

    @Override
    public void drawOnCanvas(Drawable drawable, PageViewport viewBounds, Canvas targetCanvas) {
        // Non-LineTool drawables throw IllegalArgumentException rather than being skipped.
        if (drawable instanceof LineTool) {
            LineItem line = ((LineTool) drawable).getStroke();
            PerfectLineDrawer perfectLineDrawer = line.getDrawer();
            perfectLineDrawer.drawOnCanvas(line, viewBounds, targetCanvas);
        } else {
            throw new IllegalArgumentException("drawable is not of type LineTool");
        }
    }
}
