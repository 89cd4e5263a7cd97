/*
 * Draws a FountainPenTool by handing its current SmoothStroke to that stroke's own drawer, so the
 * stroke in progress looks like a saved one; any other drawable throws.
 */
package com.aldabex.take.notes.ui.drawers;

import android.graphics.Canvas;

import annotation.SmoothStroke;
import com.aldabex.take.notes.tools.FountainPenTool;
import com.aldabex.take.notes.ui.utils.PageViewport;

public class FountainPenDrawer extends CanvasOnlyDrawer {
    @Override
    public void drawOnCanvas(Drawable drawable, PageViewport viewport, Canvas canvas) {
        if (!(drawable instanceof FountainPenTool)) {
            throw new IllegalArgumentException("drawable is not of type FountainPenTool");
        }
        FountainPenTool tool = (FountainPenTool) drawable;
        SmoothStroke stroke = tool.getStroke();
        stroke.getDrawer().drawOnCanvas(stroke, viewport, canvas);
    }
}
