/*
 * Renders a highlighter stroke, a polyline whose points are stored in centimetres relative to the
 * stroke's reference point, onto a screen canvas or into PDF page content. The outer drawer checks
 * the type and forwards the call to one of two inner painters, each created on first use. Each
 * painter reuses Point fields as scratch, so the order in which they are read and overwritten
 * matters. An empty stroke draws nothing. A one-point stroke becomes a dot whose width is the
 * weight times the point's pressure.
 */
package com.aldabex.take.notes.ui.drawers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import annotation.HighlighterStroke;
import annotation.Point;
import com.radaee.pdf.Document;
import com.radaee.pdf.Page;
import com.radaee.pdf.PageContent;
import com.radaee.pdf.Path;
import com.aldabex.take.notes.ui.utils.DisplayUnits;
import com.aldabex.take.notes.ui.utils.PageViewport;

import java.util.List;

public class HighlightDrawer extends StrokeDrawer {
    private HighlightCanvasPainter canvasPainter;
    private HighlightPdfPainter pdfPainter;

    @Override
    public void drawToPdf(Drawable drawable, Page page, PageContent content) {
        if (!(drawable instanceof HighlighterStroke)) {
            throw new IllegalArgumentException("drawable is not of type Highlight");
        }
        if (pdfPainter == null) pdfPainter = new HighlightPdfPainter();
        pdfPainter.drawPdf((HighlighterStroke) drawable, page, content);
    }

    @Override
    public void drawOnCanvas(Drawable drawable, PageViewport viewport, Canvas canvas) {
        if (!(drawable instanceof HighlighterStroke)) {
            throw new IllegalArgumentException("drawable is not of type Highlight");
        }
        if (canvasPainter == null) canvasPainter = new HighlightCanvasPainter();
        canvasPainter.drawOnCanvas((HighlighterStroke) drawable, viewport, canvas);
    }


    private class HighlightPdfPainter {
        private final Point point;

        public HighlightPdfPainter() {
            point = new Point();
        }

        public void drawPdf(HighlighterStroke highlightStroke, Page page, PageContent content) {
            List<Point> points = highlightStroke.getPoints();
            if (points.isEmpty()) return;

            int color = highlightStroke.getColor();
            // centimetres to PDF points
            float weight = highlightStroke.getWeight() * 28.346457F;
            // point first holds the reference point in PDF points. Its x and y are passed to
            // appendPath by value before appendPath reuses the same object as scratch.
            ToolDrawer.copyFlippedPdfPoint(point, highlightStroke.getReferencePoint(), page.i());

            content.h();
            // apply the stroke's alpha through a graphics state
            Document.c_2 state = page.h().k();
            state.a(highlightStroke.getAlpha());
            state.b(highlightStroke.getAlpha());
            content.i(page.d(state));

            content.m(color);
            content.n(1);
            content.l(0);
            // a single point is a dot as on screen: a square as wide as the weight times its pressure
            if (points.size() == 1) weight *= points.get(0).getPressure();
            // Example: a weight of 0.4 cm is 11.34 pt; a single point with pressure 0.5 makes it
            // 5.67 pt.
            content.p(weight);

            appendPath(points, point.getX(), point.getY(), weight, content);

            content.g();
        }

        /**
         * Builds one path: path.g at the first point, then path.f to each later point, and
         * content.q receives it.
         */
        private void appendPath(List<Point> points, float xOffset, float pdfOriginY, float weight, PageContent content) {
            Point p0 = this.point;
            // all points are relative to pdf origin bottom left -- flip Y
            ToolDrawer.copyOffsetFlippedPoint(p0, points.get(0), xOffset, pdfOriginY);

            Path path = new Path();
            path.g(p0.getX(), p0.getY());

            int total = points.size();
            if (total > 1) {
                for (int i = 1; i < total; i++) {
                    Point pn = points.get(i);
                    // Each y is pdfOriginY minus the point's offset, so the absolute y is pageMaxY
                    // − (reference y + point y) × 28.346457.
                    ToolDrawer.copyOffsetFlippedPoint(p0, pn, xOffset, pdfOriginY);
                    path.f(p0.getX(), p0.getY());
                }
            } else {
                // a single point: a butt line as long as it is wide (a zero-length one paints nothing)
                path.g(p0.getX() - weight / 2, p0.getY());
                path.f(p0.getX() + weight / 2, p0.getY());
            }

            content.q(path);
            path.c();
        }
    }


    private class HighlightCanvasPainter {
        private final Paint paint;
        private final Point lowerLeft;
        private final Point topRight;

        public HighlightCanvasPainter() {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.BUTT);
            paint.setStyle(Paint.Style.STROKE);
            lowerLeft = new Point();
            topRight = new Point();
        }

        public void drawOnCanvas(HighlighterStroke highlightStroke, PageViewport viewport, Canvas canvas) {
            List<Point> points = highlightStroke.getPoints();
            if (points.isEmpty()) return;

            boolean dirty = highlightStroke.isDirty();
            float xOffset = viewport.getOffsetX();
            float yOffset = viewport.getOffsetY();
            float zoom = viewport.getZoom();
            float bboxRelativeX = highlightStroke.getReferencePoint().getX();
            float bboxRelativeY = highlightStroke.getReferencePoint().getY();
            // The reference point mapped to pixels with the viewport offset; strokePath adds it to
            // each point after scaling that point by zoom only.
            float bboxRelativeAdjustOriginX = DisplayUnits.offsetCmToPixels(bboxRelativeX, xOffset, zoom);
            float bboxRelativeAdjustOriginY = DisplayUnits.offsetCmToPixels(bboxRelativeY, yOffset, zoom);
            int color = highlightStroke.getColor();
            // Scale the stroke width with the zoom
            float jotWidth = DisplayUnits.cmToPixels(highlightStroke.getWeight(), viewport.getZoom());

            RectF bbox = highlightStroke.getBounds();
            // The bounds' corners are mapped into pixel space for the clip test. strokePath reuses
            // lowerLeft afterwards, so the test has to come first.
            lowerLeft.setX(bbox.left);
            lowerLeft.setY(bbox.top);
            ToolDrawer.copyMappedPoint(lowerLeft, lowerLeft, xOffset, yOffset, zoom);
            topRight.setX(bbox.right);
            topRight.setY(bbox.bottom);
            ToolDrawer.copyMappedPoint(topRight, topRight, xOffset, yOffset, zoom);

            // Skips the stroke when its mapped bounds lie wholly outside the canvas clip.
            if (canvas.quickReject(
                    lowerLeft.getX(), lowerLeft.getY(), topRight.getX(), topRight.getY(), Canvas.EdgeType.AA)) return;

            // a dirty stroke gets a thinner translucent white line over it
            if (dirty) {
                paint.setColor(color);
                strokePath(points, bboxRelativeAdjustOriginX, bboxRelativeAdjustOriginY, zoom, jotWidth, canvas);
                paint.setColor(Color.WHITE);
                // setAlpha must follow setColor, because setColor replaces the alpha; the next
                // call's setColor restores the stroke colour's own alpha.
                paint.setAlpha(180);
            } else {
                paint.setColor(color);
            }
            // A dirty stroke is drawn twice: a full-width colour line, then a white line at half
            // width, which leaves a quarter of the width in colour on each side.
            strokePath(points, bboxRelativeAdjustOriginX, bboxRelativeAdjustOriginY, zoom,
                    dirty ? jotWidth / 2 : jotWidth, canvas);
        }

        private void strokePath(List<Point> points, float offsetX, float offsetY,
                                float zoom, float strokeWidth, Canvas canvas) {
            // Borrows the outer painter's corner point as scratch, since the clip test no longer
            // needs it.
            Point lll = lowerLeft;

            Point p0 = points.get(0);
            ToolDrawer.copyScaledPoint(lll, p0, zoom);
            float lx0 = lll.getX() + offsetX;
            float ly0 = lll.getY() + offsetY;

            int total = points.size();
            if (total > 1) {
                // A new Android Path is built on each call. The width is set here because the
                // dirty pass changes it between calls.
                android.graphics.Path path = new android.graphics.Path();
                path.moveTo(lx0, ly0);
                paint.setStrokeWidth(strokeWidth);

                for (int i = 1; i < total; i++) {
                    Point pn = points.get(i);
                    ToolDrawer.copyScaledPoint(lll, pn, zoom);
                    float lxn = lll.getX() + offsetX;
                    float lyn = lll.getY() + offsetY;
                    path.lineTo(lxn, lyn);
                }

                canvas.drawPath(path, paint);
            } else {
                // a single point is drawn as a dot, only on software canvases
                paint.setStrokeWidth(strokeWidth * p0.getPressure());

                // On a hardware-accelerated canvas a lone point is not drawn at all.
                if (!canvas.isHardwareAccelerated()) {
                    canvas.drawPoint(lx0, ly0, paint);
                }
            }
        }
    }
}
