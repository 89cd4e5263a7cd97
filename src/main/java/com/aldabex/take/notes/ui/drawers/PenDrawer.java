/*
 * Canvas-only drawer for the pen tool's in-progress stroke: rejects any drawable that is not a
 * PenTool, then delegates to that stroke's own drawer with the same viewport and canvas.
 */
package com.aldabex.take.notes.ui.drawers;

import android.graphics.Canvas;

import annotation.Stroke;
import com.aldabex.take.notes.tools.PenTool;
import com.aldabex.take.notes.ui.utils.PageViewport;

public class PenDrawer extends CanvasOnlyDrawer {

    @Override
    public void drawOnCanvas(Drawable drawable, PageViewport viewTransform, Canvas canvas) {
        if (!(drawable instanceof PenTool)) {
            throw new IllegalArgumentException("drawable is not of type PenTool");
        }
        Stroke s = ((PenTool) drawable).getCurrentStroke();
        s.getDrawer().drawOnCanvas(s, viewTransform, canvas);
    }

}
