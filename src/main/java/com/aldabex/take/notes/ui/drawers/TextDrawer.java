/*
 * Draws the text tool's caret: a vertical line in the tool's colour that ends at the tool's last
 * position and rises by its base height. Both values are mapped from centimetres with the
 * viewport's offset and zoom.
 */
package com.aldabex.take.notes.ui.drawers;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.aldabex.take.notes.tools.TextTool;
import com.aldabex.take.notes.ui.utils.DisplayUnits;
import com.aldabex.take.notes.ui.utils.PageViewport;

public class TextDrawer extends CanvasOnlyDrawer {
    private final float strokeWidth;
    private final Paint paint;

    public TextDrawer() {
        // Fixed at one density-independent pixel and never scaled with zoom; at density 3 the
        // caret is 3 px wide.
        strokeWidth = DisplayUnits.density * 1.0F;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    @Override
    public void drawOnCanvas(Drawable drawable, PageViewport viewport, Canvas canvas) {
        if (!(drawable instanceof TextTool)) {
            throw new IllegalArgumentException("drawable is not of type TextTool");
        }
        TextTool tool = (TextTool) drawable;
        float xOffset = viewport.getOffsetX();
        float yOffset = viewport.getOffsetY();
        float zoom = viewport.getZoom();

        paint.setColor(tool.getColor());
        float x = DisplayUnits.offsetCmToPixels(tool.getLastX(), xOffset, zoom);
        float y = DisplayUnits.offsetCmToPixels(tool.getLastY(), yOffset, zoom);
        // The top end lies cmToPixels(baseY) above y, so a baseY of zero gives a zero-length line.
        canvas.drawLine(x, y - DisplayUnits.cmToPixels(tool.getBaseY(), zoom), x, y, paint);
    }
}
