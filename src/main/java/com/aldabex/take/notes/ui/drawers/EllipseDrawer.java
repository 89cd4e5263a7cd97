/*
 * Renders an Ellipse annotation, which may be a partial arc given by a start and a sweep angle,
 * either onto a screen canvas or into PDF page content. The outer drawer checks the type and
 * forwards the call to one of two inner painters, each created on first use and kept for later
 * calls. The canvas painter maps the bounds to pixels, skips arcs outside the clip and calls
 * Canvas.drawArc. The PDF painter converts centimetres to PDF points, flips y against pageMaxY,
 * and builds the arc from Bezier sections of at most a quarter turn.
 */
package com.aldabex.take.notes.ui.drawers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;

import annotation.Ellipse;
import com.radaee.pdf.Page;
import com.radaee.pdf.PageContent;
import com.radaee.pdf.Path;
import com.aldabex.take.notes.ui.utils.DisplayUnits;
import com.aldabex.take.notes.ui.utils.PageViewport;
import com.aldabex.take.notes.utils.DebugFlags;

public class EllipseDrawer extends ToolDrawer {
    private static final String TAG = "c";

    private EllipsePdfPainter pdfPainter;
    private EllipseCanvasPainter canvasPainter;

    @Override
    public void drawToPdf(Drawable drawable, Page page, PageContent content) {
        if (!(drawable instanceof Ellipse)) {
            throw new IllegalArgumentException("drawable is not of type Ellipse");
        }
        if (pdfPainter == null) pdfPainter = new EllipsePdfPainter();
        pdfPainter.drawPdf((Ellipse) drawable, page, content);
    }

    @Override
    public void drawOnCanvas(Drawable drawable, PageViewport viewport, Canvas canvas) {
        if (!(drawable instanceof Ellipse)) {
            throw new IllegalArgumentException("drawable is not of type Ellipse");
        }
        if (canvasPainter == null) canvasPainter = new EllipseCanvasPainter();
        canvasPainter.drawOnCanvas((Ellipse) drawable, viewport, canvas);
    }

    private class EllipsePdfPainter {

        /**
         * Appends one Bezier section of the ellipse, spanning at most a quarter turn.
         */
        private void appendArcSection(float startAngle, float stopAngle, float rx, float ry,
                                      float cx, float cy, Path path) {
            if (DebugFlags.logEllipsePdf) Log.d("EllipsePdfDrawer", "new section (startAngle: " + startAngle * 57.295776F + " stopAngle: " + 57.295776F * stopAngle);

            // Starting point:
            float x0 = (float) (Math.cos(startAngle) * rx + cx);
            float y0 = (float) (Math.sin(startAngle) * ry + cy);
            // End point:
            float x2 = (float) (rx * Math.cos(stopAngle) + cx);
            float y2 = (float) (ry * Math.sin(stopAngle) + cy);

            // appendEllipse passes negated angles, so sweep is negative; alpha then turns negative
            // too, and the tangent offsets below flip direction with it.
            float sweep = stopAngle - startAngle;
            float t = (float) Math.tan(sweep / 2.0F);
            // alpha scales the tangent (−rx·sin θ, ry·cos θ) at each end to place the control
            // points. For a quarter turn, t = 1 and alpha = (√7 − 1)/3 ≈ 0.549, so on a circle
            // each control point lies about 0.549 r from its end point.
            float alpha = (float) (Math.sin(sweep)
                    * (Math.sqrt(3.0F * t * t + 4.0F) - 1.0) / 3.0);

            double dx = -rx * alpha;
            // Control point 1:
            float x1 = (float) (x0 + Math.sin(startAngle) * dx);
            double dy = alpha * ry;
            float y1 = (float) (y0 + Math.cos(startAngle) * dy);
            // Control point 2:
            float x3 = (float) (x2 - dx * Math.sin(stopAngle));
            float y3 = (float) (y2 - dy * Math.cos(stopAngle));

            // Each section starts with its own path.g at the start point, followed by path.b with
            // both control points and the end point.
            path.g(x0, y0);
            path.b(x1, y1, x3, y3, x2, y2);
        }

        public void drawPdf(Ellipse ellipse, Page page, PageContent content) {
            content.h();
            content.m(ellipse.getColor());
            content.l(1);
            content.n(1);
            // The weight is in centimetres and reaches content.p as PDF points.
            content.p(ellipse.getWeight() * 28.346457F);
            appendEllipse(ellipse, content, page.i());
            content.g();
        }

        /**
         * Approximates the ellipse with Bezier sections of at most a quarter turn each.
         */
        public void appendEllipse(Ellipse ellipse, PageContent content, float pageMaxY) {
            // centimetres to PDF points
            float rx = ellipse.getRadiusX() * 28.346457F;
            float ry = ellipse.getRadiusY() * 28.346457F;
            float x = ellipse.getCenterX() * 28.346457F;
            // The centre's y is flipped against pageMaxY, the same way
            // ToolDrawer.copyFlippedPdfPoint flips a point.
            float y = pageMaxY - ellipse.getCenterY() * 28.346457F;
            float startAngle = ellipse.getStartAngle() * 0.017453292F;
            float stopAngle = startAngle + ellipse.getSweepAngle() * 0.017453292F;

            float HALF_PI = (float) (Math.PI / 2);
            if (DebugFlags.logEllipsePdf) Log.d("EllipsePdfDrawer", "new ellipse (startAngle: " + startAngle * 57.295776F + " stopAngle: " + 57.295776F * stopAngle);
            // baseAngle is startAngle rounded down to a whole number of quarter turns, so each
            // loop interval spans exactly one quarter.
            float baseAngle = (float) (Math.floor(startAngle / HALF_PI) * HALF_PI);
            Path path = new Path();
            // When the start lies inside a quarter, a full-turn sweep touches five quarters.
            // Example: with start 0.5 and stop 1.5 quarter turns, interval 0 appends 0.5–1 and
            // moves startAngle to 1. Interval 1 then clips its stop to 1.5, appends 1–1.5 and
            // breaks.
            for (int i = 0; i < 5; i++) {
                float intermStart = i * HALF_PI + baseAngle;
                float intermStop = (i + 1) * HALF_PI + baseAngle;

                if (intermStart <= startAngle && startAngle < intermStop) {
                    if (intermStart < stopAngle && stopAngle < intermStop) {
                        intermStop = stopAngle;
                    }

                    // The angles are negated to match the flipped y: since sin(−a) = −sin(a), each
                    // y runs cy − ry·sin a.
                    appendArcSection(-startAngle, -intermStop, rx, ry, x, y, path);
                    if (intermStop == stopAngle) { break; }
                    // The next interval's start is computed by the same expression, so it equals
                    // this value exactly, the next test passes, and the sections join end to end.
                    startAngle = intermStop;
                }
            }

            content.q(path);
            path.c();
        }
    }


    private class EllipseCanvasPainter {
        private final Paint paint;
        private final RectF ellipseBounds;
        private final RectF arcBounds;

        public EllipseCanvasPainter() {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            arcBounds = new RectF();
            ellipseBounds = new RectF();
        }

        public void drawOnCanvas(Ellipse ellipse, PageViewport viewport, Canvas canvas) {
            float xOffset = viewport.getOffsetX();
            float yOffset = viewport.getOffsetY();
            float zoom = viewport.getZoom();

            ToolDrawer.mapRect(ellipseBounds, ellipse.getBounds(), xOffset, yOffset, zoom);

            // Returns without drawing when the mapped bounds lie wholly outside the canvas clip.
            if (canvas.quickReject(ellipseBounds, Canvas.EdgeType.AA)) {
                if (DebugFlags.logQuickReject)
                    Log.d(TAG, "quick rejected: canvas clip: " + canvas.getClipBounds() + " ellipse bounds: " + ellipse.getBounds());
                return;
            }

            ToolDrawer.mapRect(arcBounds, ellipse.getOval(), xOffset, yOffset, zoom);

            paint.setColor(ellipse.getColor());
            // Scale the stroke width with the zoom
            float strokeWidth = DisplayUnits.cmToPixels(ellipse.getWeight(), viewport.getZoom());
            paint.setStrokeWidth(strokeWidth);
            float startAngle = ellipse.getStartAngle();
            float sweepAngle = ellipse.getSweepAngle();
            // The angles go to drawArc unconverted; with useCenter false only the curve is
            // stroked.
            canvas.drawArc(arcBounds, startAngle, sweepAngle, false, paint);

            // If dirty, draw a thinner white arc over it
            if (ellipse.isDirty()) {
                paint.setColor(Color.WHITE);
                // Halving leaves a coloured rim on each side: a 4 px arc under a 2 px white arc
                // shows 1 px of colour either side.
                strokeWidth /= 2;
                paint.setStrokeWidth(strokeWidth);
                canvas.drawArc(arcBounds, startAngle, sweepAngle, false, paint);
            }
        }
    }
}
