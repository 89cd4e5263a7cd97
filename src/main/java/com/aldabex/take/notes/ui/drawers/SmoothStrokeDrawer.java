/*
 * Renders SmoothStroke items in two ways. drawToPdf passes them to a lazily created
 * PdfStrokeWriter, which builds a filled Bezier path in PDF content. drawOnCanvas passes them to a
 * lazily created StrokeCanvasRenderer, which fills an Android path scaled to screen pixels. Both
 * place the path through a transform built from the stroke's reference point, scaled for their
 * target. The canvas renderer reuses one Paint, Matrix and Path across calls.
 */
package com.aldabex.take.notes.ui.drawers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import annotation.Point;
import annotation.SmoothStroke;
import com.radaee.pdf.Matrix;
import com.radaee.pdf.Page;
import com.radaee.pdf.PageContent;
import com.radaee.pdf.Path;
import com.aldabex.take.notes.ui.utils.DisplayUnits;
import com.aldabex.take.notes.ui.utils.PageViewport;

import java.util.List;

/* Draws a smoothed stroke with variable weight as a filled path,
 * both into PDF pages and onto a canvas.
 */
public class SmoothStrokeDrawer extends StrokeDrawer {

    /**
     * Both helpers are created on first use, so a drawer used for only one target never builds the
     * other.
     */
    private StrokeCanvasRenderer canvasRenderer2;
    private PdfStrokeWriter pdfWriter2;

    @Override
    public void drawToPdf(Drawable drawable, Page pdfPage, PageContent pc) {
        if (!(drawable instanceof SmoothStroke)) {
            throw new IllegalArgumentException("drawable is not of type SmoothStroke");
        }
        if (pdfWriter2 == null) {
            pdfWriter2 = new PdfStrokeWriter();
        }
        pdfWriter2.writeStroke((SmoothStroke) drawable, pdfPage, pc);
    }

    @Override
    public void drawOnCanvas(Drawable drawable, PageViewport viewTransform, Canvas canvas) {
        if (!(drawable instanceof SmoothStroke)) {
            throw new IllegalArgumentException("drawable is not of type SmoothStroke");
        }
        if (canvasRenderer2 == null) {
            canvasRenderer2 = new StrokeCanvasRenderer();
        }
        canvasRenderer2.drawStroke((SmoothStroke) drawable, viewTransform, canvas);
    }

    /**
     * Writes one stroke as a single filled path; center is a reused scratch point that holds the
     * flipped reference point.
     */
    private static class PdfStrokeWriter {

        private final Point center = new Point();

        public PdfStrokeWriter() { }

        /**
         * Lists of fewer than four points add nothing, not even the closing call. Otherwise the
         * path starts at point 1, curves to point 0, steps forward through indices 0, 2, 4… and
         * then back down by two from the last index. Each cubic segment gets its control points
         * from computeControlPoints over four neighbouring points. With six points the path runs
         * 1, 0, 2, 4, 5, 3 and closes.
         */
        private static void appendSmoothCurve(List<Point> outlinePoints, Path path) {
            if (outlinePoints == null || outlinePoints.size() < 4) {
                return;
            }
            float[] controlPoints = new float[4];
            Point prevPoint = outlinePoints.get(1);
            path.g(prevPoint.getX(), prevPoint.getY());
            Point beforePrev = outlinePoints.get(3);
            Point firstEnd = outlinePoints.get(0);
            Point firstNext = outlinePoints.get(2);
            SmoothStroke.computeControlPoints(beforePrev.getX(), beforePrev.getY(), prevPoint.getX(), prevPoint.getY(),
                    firstEnd.getX(), firstEnd.getY(), firstNext.getX(), firstNext.getY(), controlPoints);
            path.b(controlPoints[0], controlPoints[1], controlPoints[2], controlPoints[3], firstEnd.getX(), firstEnd.getY());
            int lastIndex = outlinePoints.size() - 1;
            // Forward pass over every second outline point, clamping at the end of the list
            int i = 0;
            while (i < outlinePoints.size()) {
                Point thisPoint = outlinePoints.get(i);
                int endIndex = i + 2;
                i += 4;
                // Near the end the lookahead is pulled back: if the segment end is still inside
                // the list, the last point is the lookahead; otherwise the end is clamped to the
                // last index and lastIndex - 2 serves as lookahead.
                if (i > lastIndex) {
                    if (endIndex > lastIndex) {
                        i = lastIndex - 2;
                    } else {
                        i = lastIndex;
                    }
                }
                Point curveEnd = outlinePoints.get(endIndex > lastIndex ? lastIndex : endIndex);
                Point following = outlinePoints.get(i);
                SmoothStroke.computeControlPoints(prevPoint.getX(), prevPoint.getY(), thisPoint.getX(), thisPoint.getY(),
                        curveEnd.getX(), curveEnd.getY(), following.getX(), following.getY(), controlPoints);
                path.b(controlPoints[0], controlPoints[1], controlPoints[2], controlPoints[3], curveEnd.getX(), curveEnd.getY());
                // i advances by two; the +4 above only chose the lookahead point.
                i = endIndex;
                prevPoint = thisPoint;
            }
            // Backward pass over the remaining outline points, clamping at the start of the list
            int j = outlinePoints.size() - 1;
            while (j > 2) {
                Point thisPoint = outlinePoints.get(j);
                int endIndex = j - 2;
                int followingIndex = j - 4;
                // At the start of the list, index 0 stands in for the lookahead, or index 2 when
                // the end would also fall below 0; the end itself is clamped to 0.
                if (followingIndex < 0) {
                    if (endIndex < 0) {
                        followingIndex = 2;
                    } else {
                        followingIndex = 0;
                    }
                }
                if (endIndex < 0) {
                    endIndex = 0;
                }
                Point curveEnd = outlinePoints.get(endIndex);
                Point following = outlinePoints.get(followingIndex);
                SmoothStroke.computeControlPoints(prevPoint.getX(), prevPoint.getY(), thisPoint.getX(), thisPoint.getY(),
                        curveEnd.getX(), curveEnd.getY(), following.getX(), following.getY(), controlPoints);
                path.b(controlPoints[0], controlPoints[1], controlPoints[2], controlPoints[3], curveEnd.getX(), curveEnd.getY());
                j -= 2;
                prevPoint = thisPoint;
            }
            path.a();
        }

        /**
         * Empty strokes write nothing. The path is built around the origin, then placed by a
         * Matrix built from 28.346457, its negative and the flipped reference point, between the
         * pc.h and pc.g calls.
         */
        public void writeStroke(SmoothStroke stroke, Page pdfPage, PageContent pc) {
            List<Point> points = stroke.getPoints();
            if (points.isEmpty()) {
                return;
            }
            Path path = new Path();
            // pdfPage.i() is the value BackgroundDrawer uses as page height.
            ToolDrawer.copyFlippedPdfPoint(center, stroke.getReferencePoint(), pdfPage.i());
            float x, y, r;
            float k = 0.55191505F;
            Point point;
            if (points.size() > 1) {
                appendSmoothCurve(SmoothStroke.outlinePoints(stroke), path);
            } else {
                point = points.get(0);
                // A lone point becomes a disc of radius weight × pressure / 2, e.g. weight 4 and
                // pressure 0.5 give r = 1.
                r = stroke.getWeight() * point.getPressure() / 2;
                // k turns the radius into the control-point offset, e.g. r = 2 gives delta ≈
                // 1.104.
                float delta = k * r;
                x = 0;
                y = r;
                // Circle approximated by four cubic Bezier curves
                path.g(x, y);
                // The four curves run from (0, r) through (r, 0), (0, -r) and (-r, 0) back to (0,
                // r).
                path.b(x + delta, y, r, delta, r, 0);
                path.b(r, -delta, x + delta, -r, 0, -r);
                path.b(-delta, -r, -r, -delta, -r, 0);
                path.b(-r, delta, -delta, r, 0, r);
                path.a();
            }
            pc.h();
            pc.k(stroke.getColor());
            pc.j(new Matrix(28.346457F, -28.346457F, center.getX(), center.getY()));
            pc.f(path, true);
            pc.g();
        }

    }

    /**
     * Reuses its paint, points, matrix and path across calls; strokePath is rewound at the start
     * of every build.
     */
    private static class StrokeCanvasRenderer {

        private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Point firstPoint;
        private final Point lastPoint;
        private final android.graphics.Matrix transformMatrix;
        private final android.graphics.Path strokePath;

        public StrokeCanvasRenderer() {
            strokePaint.setStrokeJoin(Paint.Join.ROUND);
            strokePaint.setStrokeCap(Paint.Cap.ROUND);
            strokePaint.setStyle(Paint.Style.FILL);
            firstPoint = new Point();
            lastPoint = new Point();
            transformMatrix = new android.graphics.Matrix();
            strokePath = new android.graphics.Path();
        }

        /**
         * With several points, outline false copies stroke.getPath(), and outline true rebuilds a
         * thinner outline at factor 0.5. A single point becomes a circle of radius pressure ×
         * weight / 2, halved again for the outline: weight 4 and pressure 1 give 2, or 1 when
         * outlined. With no points the path stays empty and no transform is applied.
         */
        private void buildStrokePath(SmoothStroke stroke, float viewX, float viewY, float zoom, boolean outline) {
            // Build stroke path
            strokePath.rewind();
            List<Point> points = stroke.getPoints();
            int count = points.size();
            if (count > 1) {
                if (outline) {
                    SmoothStroke.appendSmoothCurves(SmoothStroke.buildOutlinePoints(stroke, 0.5f), strokePath);
                } else {
                    strokePath.set(stroke.getPath());
                }
            } else if (count == 1) {
                Point pt0 = points.get(0);
                float r = pt0.getPressure() * stroke.getWeight();
                if (outline) {
                    r = r * 0.5f;
                }
                strokePath.addCircle(pt0.getX(), pt0.getY(), r / 2, android.graphics.Path.Direction.CW);
            }
            // Transform path
            if (!strokePath.isEmpty()) {
                float scale = DisplayUnits.pixelsPerCm * zoom;
                transformMatrix.reset();
                // Scaling comes before translation, so the offset stays in pixels; with
                // pixelsPerCm 40 and zoom 1.5 the scale is 60, and point (1, 2) maps to (viewX +
                // 60, viewY + 120).
                transformMatrix.postScale(scale, scale);
                transformMatrix.postTranslate(viewX, viewY);
                strokePath.transform(transformMatrix);
            }
        }

        public void drawStroke(SmoothStroke stroke, PageViewport viewTransform, Canvas canvas) {
            List<Point> points = stroke.getPoints();
            if (points.isEmpty()) {
                return;
            }
            float ofsx = viewTransform.getOffsetX();
            float ofsy = viewTransform.getOffsetY();
            float zoom = viewTransform.getZoom();
            float pts0x = stroke.getReferencePoint().getX();
            float pts0y = stroke.getReferencePoint().getY();
            float viewX = DisplayUnits.offsetCmToPixels(pts0x, ofsx, zoom);
            float viewY = DisplayUnits.offsetCmToPixels(pts0y, ofsy, zoom);

            RectF bounds = stroke.getBounds();
            firstPoint.setX(bounds.left);
            firstPoint.setY(bounds.top);
            ToolDrawer.copyMappedPoint(firstPoint, firstPoint, ofsx, ofsy, zoom);
            lastPoint.setX(bounds.right);
            lastPoint.setY(bounds.bottom);
            ToolDrawer.copyMappedPoint(lastPoint, lastPoint, ofsx, ofsy, zoom);
            // If the stroke bounds, mapped to screen pixels, are rejected by quickReject with AA
            // edges, nothing is built or drawn.
            if (canvas.quickReject(firstPoint.getX(), firstPoint.getY(), lastPoint.getX(), lastPoint.getY(), Canvas.EdgeType.AA)) {
                return;
            }

            buildStrokePath(stroke, viewX, viewY, zoom, false);
            // Draw stroke
            strokePaint.setColor(stroke.getColor());
            strokePaint.setStyle(Paint.Style.FILL);
            canvas.drawPath(strokePath, strokePaint);

            // A dirty stroke gets a second, white fill of the thinner outline drawn over the
            // normal fill.
            boolean highlight = stroke.isDirty();
            if (highlight) {
                buildStrokePath(stroke, viewX, viewY, zoom, true);
                // Draw highlight
                strokePaint.setColor(Color.WHITE);
                canvas.drawPath(strokePath, strokePaint);
            }
        }

    }

}
