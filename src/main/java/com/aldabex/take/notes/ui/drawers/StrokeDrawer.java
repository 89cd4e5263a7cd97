/*
 * Renders handwritten strokes both on an Android canvas for display and into PDF page content for
 * export. Both paths walk a stroke's points in consecutive pairs and pick a case for each pair
 * from its squared distance and its pressure difference. Pairs with a large pressure change are
 * cut into short sub-lines whose widths are interpolated between the two end pressures, which
 * makes the stroke taper. The canvas renderer and the PDF writer are inner helpers created on
 * first use and then reused, and each keeps scratch points that it overwrites on every call.
 */
package com.aldabex.take.notes.ui.drawers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import annotation.Point;
import annotation.Stroke;

import com.radaee.pdf.Page;
import com.radaee.pdf.PageContent;
import com.radaee.pdf.Path;
import com.aldabex.take.notes.ui.utils.DisplayUnits;
import com.aldabex.take.notes.ui.utils.PageViewport;
import com.aldabex.take.notes.utils.GeometryUtils;

import java.util.List;

public class StrokeDrawer extends ToolDrawer {

    /**
     * Created on the first drawOnCanvas call and kept for later calls; it owns the paint and
     * scratch points used for screen drawing.
     */
    private StrokeCanvasRenderer canvasRenderer;
    /**
     * Created on the first drawToPdf call and kept for later calls.
     */
    private StrokePdfWriter pdfWriter;

    /**
     * Cuts the segment into pieces about 2 pixels long and draws each piece with its own width, so
     * a pressure change shows as a gradual taper. Each piece uses the pressure at its midpoint.
     * With pressure0 0.2, pressure1 0.6 and 4 pieces, dp is 0.1 and the pieces get 0.25, 0.35,
     * 0.45 and 0.55.
     */
    private static void drawVariableWidthSegments(float x0, float y0, float pressure0, float x1, float y1, float pressure1, float distanceSquared, float scaleWidth, Canvas canvas, Paint strokePaint) {
        // Number of pixels between strokes
        final float PIXELS_BETWEEN_STROKES = 2.0f;

        // The cast truncates, so a 10-pixel segment gives 5 pieces and anything shorter than 2
        // pixels gives 0.
        int segmentsCount = (int) ((float) Math.sqrt(distanceSquared) / PIXELS_BETWEEN_STROKES);

        float dx, dy, dp;

        // Too short to cut up: one line is drawn at the larger pressure, so the segment is never
        // thinner than either of its ends.
        if (segmentsCount == 0) {
            drawSegment(canvas, x0, y0, x1, y1, scaleWidth * Math.max(pressure0, pressure1), strokePaint);
        } else {
            dx = (x1 - x0) / segmentsCount;
            dy = (y1 - y0) / segmentsCount;
            dp = (pressure1 - pressure0) / segmentsCount;
            for (int i = 0; i < segmentsCount; i++) {
                float segmentPressure = pressure0 + dp * (i * 2 + 1) / 2.0f;
                drawSegment(canvas, x0 + i * dx, y0 + i * dy, x0 + (i + 1) * dx, y0 + (i + 1) * dy, scaleWidth * segmentPressure, strokePaint);
            }
        }
    }

    /**
     * Changes the shared paint's stroke width before drawing. Callers must set the colour
     * themselves and must not rely on the width afterwards.
     */
    private static void drawSegment(Canvas canvas, float x0, float y0, float x1, float y1, float segmentStrokeWidth, Paint strokePaint) {
        strokePaint.setStrokeWidth(segmentStrokeWidth);
        canvas.drawLine(x0, y0, x1, y1, strokePaint);
    }

    /**
     * Draws one segment between consecutive stroke points in screen pixels. Ends closer than one
     * pixel (squared distance under 1) become a single dot at the larger pressure. A pressure
     * difference above 0.05 goes to the tapered path, and anything else is one line at pressure0's
     * width. For example, pressures 0.5 and 0.53 differ by 0.03, so they draw one line of width
     * 0.5 × scaleWidth.
     */
    public static void drawStrokePoints(float x0, float y0, float pressure0, float x1, float y1, float pressure1, float scaleWidth, Canvas canvas, Paint strokePaint) {
        float distanceSquared = GeometryUtils.squaredDistance(x0, y0, x1, y1);

        if (distanceSquared < 1.0f) {
            strokePaint.setStrokeWidth(Math.max(pressure0, pressure1) * scaleWidth);
            canvas.drawPoint(x0, y0, strokePaint);
        } else if (Math.abs(pressure0 - pressure1) > 0.05f) {
            drawVariableWidthSegments(x0, y0, pressure0, x1, y1, pressure1, distanceSquared, scaleWidth, canvas, strokePaint);
        } else {
            strokePaint.setStrokeWidth(scaleWidth * pressure0);
            canvas.drawLine(x0, y0, x1, y1, strokePaint);
        }
    }

    @Override
    public void drawToPdf(final Drawable drawable, Page pdfPage, PageContent pdfContentStream) {
        // Non-Stroke drawables, including null, are rejected before the writer is created.
        if (!(drawable instanceof Stroke)) {
            throw new IllegalArgumentException("drawable is not of type Stroke");
        }
        if (pdfWriter == null) {
            pdfWriter = new StrokePdfWriter();
        }

        pdfWriter.writeStroke((Stroke) drawable, pdfPage, pdfContentStream);
    }

    @Override
    public void drawOnCanvas(final Drawable drawable, final PageViewport viewport, final Canvas canvas) {
        if (!(drawable instanceof Stroke)) {
            throw new IllegalArgumentException("drawable is not of type Stroke");
        }
        if (canvasRenderer == null) {
            canvasRenderer = new StrokeCanvasRenderer();
        }

        canvasRenderer.draw((Stroke) drawable, viewport, canvas);
    }

    /**
     * Writes a stroke into PDF page content as separate two-point paths, each with its own width.
     * pointA and pointB are scratch points shared by all segments of a write.
     */
    private class StrokePdfWriter {

        private final Point pointA = new Point();
        private final Point pointB = new Point();

        public StrokePdfWriter() {
        }

        /**
         * Uses the same midpoint-pressure cutting as drawVariableWidthSegments, but with pieces
         * about 1 unit long. A segment of length 3.5 therefore becomes 3 pieces, with pressures at
         * 1/6, 1/2 and 5/6 of the way from pressure0 to pressure1.
         */
        private void writeTaperedSegments(PageContent pdfContentStream, float x0, float y0, float pressure0, float x1, float y1, float pressure1, float distanceSquared, float scaleWidth) {
            // Number of pixels between strokes when rendered in the PDF
            final float PIXELS_BETWEEN_STROKES = 1.0f;

            int segmentsCount = (int) (Math.sqrt(distanceSquared) / PIXELS_BETWEEN_STROKES);

            float dx, dy, dp;

            if (segmentsCount == 0) {
                writeSegment(pdfContentStream, x0, y0, x1, y1, scaleWidth * Math.max(pressure0, pressure1));
            } else {
                dx = (x1 - x0) / segmentsCount;
                dy = (y1 - y0) / segmentsCount;
                dp = (pressure1 - pressure0) / segmentsCount;
                for (int i = 0; i < segmentsCount; i++) {
                    float segmentPressure = pressure0 + dp * (i * 2 + 1) / 2.0f;
                    writeSegment(pdfContentStream, x0 + i * dx, y0 + i * dy, x0 + (i + 1) * dx, y0 + (i + 1) * dy, scaleWidth * segmentPressure);
                }
            }
        }

        /**
         * Every segment gets a new Path holding only its start and end. The width is set on the
         * content stream before the path is handed over, so the width applies to that segment
         * alone.
         */
        private void writeSegment(PageContent pdfContentStream, float x0, float y0, float x1, float y1, float segmentStrokeWidth) {
            pdfContentStream.p(segmentStrokeWidth);

            Path strokePath = new Path();
            strokePath.g(x0, y0);
            strokePath.f(x1, y1);

            pdfContentStream.q(strokePath);
            strokePath.c();
        }

        /**
         * Writes the stroke points as connected line segments.
         *
         * @param points the strokes points
         * @param offsetX offset x coordinate
         * @param offsetY offset y coordinate
         * @param widthScale  stroke width factor
         * @param pdfContentStream page content to write to
         */
        private void writePolyline(List<Point> points, float offsetX, float offsetY, float widthScale, PageContent pdfContentStream) {
            // points must not be empty, because points.get(0) would throw; writeStroke prevents
            // this by returning early on an empty list.
            final int pointsSize = points.size();

            // Prepare the first line start point
            copyOffsetFlippedPointWithWidth(pointA, points.get(0), offsetX, offsetY);
            float lastX = pointA.getX();
            float lastY = pointA.getY();

            if (pointsSize > 1) {
                // Start drawing lines beginning by the second point
                for (int i = 1; i < pointsSize; i++) {
                    copyOffsetFlippedPointWithWidth(pointB, points.get(i), offsetX, offsetY);
                    float currentX = pointB.getX();
                    float currentY = pointB.getY();

                    // The distance is measured between the coordinates produced by
                    // copyOffsetFlippedPointWithWidth, so the 1.0 and 0.05 thresholds apply in
                    // those output units.
                    float distanceSquared = GeometryUtils.squaredDistance(lastX, lastY, currentX, currentY);
                    if (distanceSquared < 1.0f) {
                        // If there is less than 1 point in distance, use a single line
                        final float width = Math.max(pointA.getPressure(), pointB.getPressure());
                        final float strokeWidth = widthScale * width;
                        writeSegment(pdfContentStream, lastX, lastY, currentX, currentY, strokeWidth);
                    } else if (Math.abs(pointA.getPressure() - pointB.getPressure()) > 0.05f) {
                        // If there is a noticeable pressure difference, render as series of sub-segments with increasing pressure
                        writeTaperedSegments(pdfContentStream, lastX, lastY, pointA.getPressure(), currentX, currentY, pointB.getPressure(), distanceSquared, widthScale);
                    } else {
                        // Same pressure, render as a continuous line
                        final float strokeWidth = widthScale * pointA.getPressure();
                        writeSegment(pdfContentStream, lastX, lastY, currentX, currentY, strokeWidth);
                    }

                    // Carries the current point forward so that its pressure becomes the start
                    // pressure of the next segment. Without this, every segment would compare
                    // against the first point's pressure.
                    pointA.set(pointB);
                    lastX = currentX;
                    lastY = currentY;
                }
            } else {
                // Draw the single point as a tiny segment
                final float width = pointA.getPressure();
                final float strokeWidth = widthScale * width;
                // Each end coordinate is moved to the adjacent float value by adding 1 to its bit
                // pattern. This gives a segment of minimal but nonzero length, so a one-point
                // stroke still writes a path with two distinct points.
                writeSegment(pdfContentStream, lastX, lastY, Float.intBitsToFloat(Float.floatToIntBits(lastX) + 1), Float.intBitsToFloat(Float.floatToIntBits(lastY) + 1), strokeWidth);
            }
        }

        /**
         * Writes nothing for a stroke with no points. Everything written for the stroke sits
         * between the h() and g() calls, so those two calls must stay paired.
         */
        public void writeStroke(Stroke drawableStroke, Page pdfPage, PageContent pdfContentStream) {
            final List<Point> points = drawableStroke.getPoints();
            if (points.isEmpty()) {
                return;
            }

            final int argbColor = drawableStroke.getColor();
            // The weight times the fixed factor 28.346457 is the width at pressure 1.0, and each
            // segment multiplies it by a point pressure. For example, weight 0.1 and pressure 0.5
            // give about 1.417.
            final float widthScale = drawableStroke.getWeight() * 28.346457f;

            // pointA only holds the flipped reference point here. Its coordinates are passed by
            // value as the offsets, and writePolyline then overwrites pointA with the first stroke
            // point.
            copyFlippedPdfPoint(pointA, drawableStroke.getReferencePoint(), pdfPage.i());

            pdfContentStream.h();
            pdfContentStream.m(argbColor);
            pdfContentStream.n(1);
            pdfContentStream.l(1);

            writePolyline(points, pointA.getX(), pointA.getY(), widthScale, pdfContentStream);

            pdfContentStream.g();
        }
    }

    /**
     * Draws a stroke on a canvas in screen pixels with an anti-aliased, round-capped, round-joined
     * paint whose colour and width are set on every call.
     */
    private class StrokeCanvasRenderer {

        private final Paint paint;
        private final Point startPoint;
        private final Point endPoint;

        public StrokeCanvasRenderer() {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);

            startPoint = new Point();
            endPoint = new Point();
        }

        /**
         * Draw a line joining the points.
         *
         * @param points the points
         * @param offsetX     view offset x coordinates
         * @param offsetY     view offset y coordinate
         * @param viewZoom    view zoom factor
         * @param strokeWidth stroke width in pixels
         * @param canvas      canvas used to paint on
         */
        private void drawPolyline(List<Point> points, float offsetX, float offsetY, float viewZoom, float strokeWidth, Canvas canvas) {
            final int pointsSize = points.size();

            // Prepare the first line start point
            copyScaledPointWithWidth(startPoint, points.get(0), viewZoom);
            // Point coordinates are only multiplied by the zoom here. The stroke's reference
            // point, already converted to pixels in draw, supplies the offset added to every
            // point.
            float lastX = startPoint.getX() + offsetX;
            float lastY = startPoint.getY() + offsetY;

            if (pointsSize > 1) {
                // Draw lines between consecutive points
                for (int i = 1; i < pointsSize; i++) {
                    copyScaledPointWithWidth(endPoint, points.get(i), viewZoom);
                    float currentX = endPoint.getX() + offsetX;
                    float currentY = endPoint.getY() + offsetY;

                    // Pressures travel with the points, so each segment's width is strokeWidth
                    // times the pressures of its two ends, chosen case by case in
                    // drawStrokePoints.
                    StrokeDrawer.drawStrokePoints(lastX, lastY, startPoint.getPressure(), currentX, currentY, endPoint.getPressure(), strokeWidth, canvas, paint);

                    startPoint.set(endPoint);
                    lastX = currentX;
                    lastY = currentY;
                }
            } else {
                // Draw the single point as a dot
                float pressure = startPoint.getPressure();
                paint.setStrokeWidth(pressure * strokeWidth);
                canvas.drawPoint(lastX, lastY, paint);
            }
        }

        /**
         * Returns without drawing when the stroke has no points, or when its bounds, mapped to
         * screen pixels, are rejected by quickReject against the canvas clip.
         */
        public void draw(Stroke drawableStroke, PageViewport viewport, Canvas canvas) {
            final List<Point> points = drawableStroke.getPoints();
            if (points.isEmpty()) {
                return;
            }

            // isDirty serves as the selected state. A selected stroke is drawn twice: first in its
            // own colour at full width, then in white at half width on top, which leaves a
            // coloured edge around a white core.
            final boolean selected = drawableStroke.isDirty();

            final float viewOffsetX = viewport.getOffsetX();
            final float viewOffsetY = viewport.getOffsetY();
            final float viewZoom = viewport.getZoom();

            float offsetX = drawableStroke.getReferencePoint().getX();
            float offsetY = drawableStroke.getReferencePoint().getY();

            // Converts the reference point from centimetres to screen pixels using the viewport
            // offset and zoom; drawPolyline adds these values to every zoomed point.
            offsetX = DisplayUnits.offsetCmToPixels(offsetX, viewOffsetX, viewZoom);
            offsetY = DisplayUnits.offsetCmToPixels(offsetY, viewOffsetY, viewZoom);

            int argbColor = drawableStroke.getColor();

            float strokeWidth = DisplayUnits.cmToPixels(drawableStroke.getWeight(), viewZoom);
            // startPoint and endPoint are borrowed here to hold the mapped corners of the bounds.
            // drawPolyline overwrites them later, so the reject test must run before any drawing.
            final RectF bounds = drawableStroke.getBounds();
            startPoint.setX(bounds.left);
            startPoint.setY(bounds.top);
            copyMappedPoint(startPoint, startPoint, viewOffsetX, viewOffsetY, viewZoom);
            endPoint.setX(bounds.right);
            endPoint.setY(bounds.bottom);
            copyMappedPoint(endPoint, endPoint, viewOffsetX, viewOffsetY, viewZoom);
            if (canvas.quickReject(startPoint.getX(), startPoint.getY(), endPoint.getX(), endPoint.getY(), Canvas.EdgeType.AA)) {
                return;
            }

            if (selected) {
                paint.setColor(argbColor);
                drawPolyline(points, offsetX, offsetY, viewZoom, strokeWidth, canvas);

                paint.setColor(Color.WHITE);
                drawPolyline(points, offsetX, offsetY, viewZoom, strokeWidth / 2, canvas);
            } else {
                paint.setColor(argbColor);
                drawPolyline(points, offsetX, offsetY, viewZoom, strokeWidth, canvas);
            }
        }
    }
}
