/*
 * Canvas-only drawer for the rectangle tool: rejects any other drawable with
 * IllegalArgumentException and draws the tool's current rectangle, a Stroke, through that stroke's
 * own drawer with the same viewport.
 */
package com.aldabex.take.notes.ui.drawers;

import android.graphics.Canvas;

import annotation.Stroke;
import com.aldabex.take.notes.tools.RectangleTool;
import com.aldabex.take.notes.ui.utils.PageViewport;

public class RectangleDrawer extends CanvasOnlyDrawer {

    @Override
    public void drawOnCanvas(Drawable drawable, PageViewport viewTransform, Canvas canvas) {
        if (!(drawable instanceof RectangleTool)) {
            throw new IllegalArgumentException("drawable is not of type RectangleTool");
        }
        Stroke s = ((RectangleTool) drawable).getRectangle();
        s.getDrawer().drawOnCanvas(s, viewTransform, canvas);
    }

}
