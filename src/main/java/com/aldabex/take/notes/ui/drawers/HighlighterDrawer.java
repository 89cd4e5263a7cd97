/*
 * Draws a HighlighterTool by passing its current HighlighterStroke to that stroke's own drawer, so
 * the live stroke renders like a saved one; any other drawable throws IllegalArgumentException.
 */
package com.aldabex.take.notes.ui.drawers;

import android.graphics.Canvas;

import annotation.HighlighterStroke;
import com.aldabex.take.notes.tools.HighlighterTool;
import com.aldabex.take.notes.ui.utils.PageViewport;

public class HighlighterDrawer extends CanvasOnlyDrawer {

    @Override
    public void drawOnCanvas(Drawable drawable, PageViewport viewport, Canvas canvas) {
        if (!(drawable instanceof HighlighterTool)) {
            throw new IllegalArgumentException("drawable is not of type HighlighterTool");
        }
        HighlighterTool tool = (HighlighterTool) drawable;
        HighlighterStroke stroke = tool.getStroke();
        stroke.getDrawer().drawOnCanvas(stroke, viewport, canvas);
    }
}
