/*
 * Base for all drawers: one method renders a Drawable into PDF page content and one onto a screen
 * canvas. The static helpers shared by subclasses convert centimetre coordinates in one of two
 * ways. To canvas pixels, they scale by zoom and may add the viewport offset. To PDF points, they
 * multiply by 28.346457 and flip y against pageMaxY.
 */
package com.aldabex.take.notes.ui.drawers;

import android.graphics.Canvas;
import android.graphics.RectF;

import annotation.Point;
import com.radaee.pdf.Page;
import com.radaee.pdf.PageContent;
import com.aldabex.take.notes.ui.utils.DisplayUnits;
import com.aldabex.take.notes.ui.utils.PageViewport;

public abstract class ToolDrawer {
    public abstract void drawToPdf(Drawable drawable, Page page, PageContent content);
    public abstract void drawOnCanvas(Drawable drawable, PageViewport viewport, Canvas canvas);


    /**
     * Writes the pixel equivalents of src's x and y into dst.
     */
    protected static void copyScaledPoint(Point dst, Point src, float zoom) {
        dst.setX(DisplayUnits.cmToPixels(src.getX(), zoom));
        dst.setY(DisplayUnits.cmToPixels(src.getY(), zoom));
    }

    protected static void copyScaledPointWithWidth(Point dst, Point src, float zoom) {
        dst.setX(DisplayUnits.cmToPixels(src.getX(), zoom));
        dst.setY(DisplayUnits.cmToPixels(src.getY(), zoom));
        dst.setPressure(src.getPressure());
    }

    // 28.346457 is the number of PDF points in one centimetre
    protected static void copyFlippedPdfPoint(Point dst, Point src, float pageMaxY) {
        // Example: y = 2 cm on a page with pageMaxY 842 gives 842 − 56.69 = 785.31.
        dst.setX(src.getX() * 28.346457F);
        dst.setY(pageMaxY - src.getY() * 28.346457F);
    }

    protected static void copyMappedPoint(
            Point dst, Point src, float xOffset, float yOffset, float zoom) {
        // dst may be the same object as src, because each setter reads only its own axis, which
        // the other setter leaves untouched.
        dst.setX(DisplayUnits.offsetCmToPixels(src.getX(), xOffset, zoom));
        dst.setY(DisplayUnits.offsetCmToPixels(src.getY(), yOffset, zoom));
    }

    protected static void mapRect(
            RectF dst, RectF srcCm, float xOffset, float yOffset, float zoom) {
        // All four values are computed before set is called, so the result does not depend on the
        // order of the edges.
        dst.set(
                DisplayUnits.offsetCmToPixels(srcCm.left, xOffset, zoom),
                DisplayUnits.offsetCmToPixels(srcCm.top, yOffset, zoom),
                DisplayUnits.offsetCmToPixels(srcCm.right, xOffset, zoom),
                DisplayUnits.offsetCmToPixels(srcCm.bottom, yOffset, zoom)
        );
    }

    protected static void copyOffsetFlippedPoint(
            Point dst, Point src, float pageMinX, float pageMaxY) {
        // pageMinX shifts x, so points stored relative to a reference point can be placed from
        // that point's PDF position.
        dst.setX(pageMinX + src.getX() * 28.346457F);
        dst.setY(pageMaxY - src.getY() * 28.346457F);
    }

    protected static void copyOffsetFlippedPointWithWidth(
            Point dst, Point src, float pageMinX, float pageMaxY) {
        dst.setX(pageMinX + src.getX() * 28.346457F);
        dst.setY(pageMaxY - src.getY() * 28.346457F);
        dst.setPressure(src.getPressure());
    }
}
