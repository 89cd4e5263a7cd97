/*
 * Maps a LineItem's two endpoints, given in centimetres on the page, to screen pixels through the
 * viewport's offset and zoom. It strokes the segment between them with one Paint that the drawer
 * owns and reconfigures on every call. Colour and width are taken from the item each time, so one
 * instance can draw many lines in turn.
 */
package com.aldabex.take.notes.ui.drawers;

import android.graphics.Canvas;
import android.graphics.Paint;

import annotation.LineItem;
import annotation.Point;
import com.aldabex.take.notes.ui.utils.DisplayUnits;
import com.aldabex.take.notes.ui.utils.PageViewport;

/**
 * Draws a LineItem on screen as one straight segment of even width with round ends; into a PDF it
 * is written as a stroke.
 */
public class PerfectLineDrawer extends StrokeDrawer {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PerfectLineDrawer() {
        // Stroke style and round caps are set once here and only colour and width change per line,
        // so a round cap always extends half the stroke width past each endpoint.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void drawOnCanvas(Drawable drawable, PageViewport viewport, Canvas canvas) {
        // Any other Drawable is refused rather than drawn, so callers must route only LineItems
        // here.
        if (!(drawable instanceof LineItem)) {
            throw new IllegalArgumentException("drawable is not of type LineItem");
        }
        LineItem line = (LineItem) drawable;
        float zoom = viewport.getZoom();
        Point start = line.getStart();
        float x0 = DisplayUnits.offsetCmToPixels(start.getX(), viewport.getOffsetX(), zoom);
        float y0 = DisplayUnits.offsetCmToPixels(start.getY(), viewport.getOffsetY(), zoom);
        Point end = line.getEnd();
        float x1 = DisplayUnits.offsetCmToPixels(end.getX(), viewport.getOffsetX(), zoom);
        float y1 = DisplayUnits.offsetCmToPixels(end.getY(), viewport.getOffsetY(), zoom);
        paint.setColor(line.getColor());
        // The weight is a length in centimetres like the endpoints, so the on-screen width grows
        // with zoom: twice the zoom gives twice the pixel width.
        paint.setStrokeWidth(DisplayUnits.cmToPixels(line.getWeight(), zoom));
        canvas.drawLine(x0, y0, x1, y1, paint);
    }
}
