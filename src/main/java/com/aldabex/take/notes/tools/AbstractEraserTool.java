/*
 * Provides the geometry shared by eraser tools: a square of side 2 × eraserRadius around the
 * newest touch point (startPoint, kept in currentEraserRect) and one around the previous point
 * (currentPoint, kept in travelEraserRect), plus the quadrilateral joining them that covers the
 * path swept between two samples. Hit and containment tests come in two kinds, one against the
 * current square and one against that travel quadrilateral. Callers set startPoint and
 * currentPoint, then call updateEraserRects and updateTravelBounds, before the tests that read
 * currentEraserRect, travelEraserRect or travelBounds. Stroke and ellipse tests work in the item's
 * own frame by translating the eraser rather than the item, and they all overwrite the same
 * relative* scratch fields.
 */
package com.aldabex.take.notes.tools;

import static com.aldabex.take.notes.intersections.IntersectionFinder.circleIntersectsQuadrilateral;
import static com.aldabex.take.notes.intersections.IntersectionFinder.circleIntersectsRect;
import static com.aldabex.take.notes.intersections.IntersectionFinder.quadrilateralContainsRect;
import static com.aldabex.take.notes.intersections.IntersectionFinder.segmentCrossesQuadrilateral;
import static com.aldabex.take.notes.intersections.IntersectionFinder.segmentCrossesRect;
import static com.aldabex.take.notes.intersections.Quadrilateral.fromRects;

import android.graphics.RectF;

import com.aldabex.take.notes.controller.ToolType;
import com.aldabex.take.notes.intersections.Quadrilateral;
import com.aldabex.takenotes.data.Layer;
import com.aldabex.takenotes.data.Page2;

import java.util.List;

import annotation.Ellipse;
import annotation.Point;
import annotation.Stroke;

public abstract class AbstractEraserTool extends BaseTool {
    /**
     * setRadius keeps eraserRadiusSquared equal to eraserRadius squared, so distance checks can
     * compare squares without a root; assigning eraserRadius directly leaves the square stale.
     */
    protected float eraserRadius, eraserRadiusSquared;

    protected Point startPoint = new Point(), currentPoint = new Point();
    protected Point relativeStart = new Point(), relativeCurrent = new Point();

    /**
     * updateEraserRects builds currentEraserRect around startPoint and travelEraserRect around
     * currentPoint; the relative* rects are scratch copies shifted into an item's frame.
     */
    protected RectF currentEraserRect = new RectF();
    protected RectF travelEraserRect = new RectF();
    protected RectF relativeEraserRect = new RectF();
    protected RectF relativeTravelRect = new RectF();
    protected RectF travelBounds = new RectF();
    /**
     * Null when fromRects returns null, in which case travelBounds is set empty.
     */
    protected Quadrilateral travelIntersection;
    protected Page2 document;
    protected Layer board;

    protected AbstractEraserTool(ToolType tool) {
        super(tool);
        active = false;
    }

    /**
     * Sets rectF to the axis-aligned square centred on point, e.g. point (5, 5) with radius 2
     * gives (3, 3, 7, 7).
     */
    protected static void setRectAround(RectF rectF, Point point, float radius) {
        rectF.set(point.getX() - radius, point.getY() - radius,
                point.getX() + radius, point.getY() + radius);
    }

    protected void updateEraserRects() {
        setRectAround(currentEraserRect, startPoint, eraserRadius);
        setRectAround(travelEraserRect, currentPoint, eraserRadius);
    }

    protected void updateTravelBounds() {
        // Gets the bounding rectangle of the intersection, to speed up the algorithm a bit.
        travelIntersection = fromRects(travelEraserRect, currentEraserRect);
        if (travelIntersection == null) {
            travelBounds.setEmpty();
        } else {
            // The left edge is the smaller x of the two left corners, the top the smaller y of the
            // two top corners, and likewise for right and bottom, giving a box around the
            // quadrilateral for cheap first filtering.
            travelBounds.set(
                    Math.min(travelIntersection.topLeft.getX(), travelIntersection.bottomLeft.getX()),
                    Math.min(travelIntersection.topLeft.getY(), travelIntersection.topRight.getY()),
                    Math.max(travelIntersection.topRight.getX(), travelIntersection.bottomRight.getX()),
                    Math.max(travelIntersection.bottomLeft.getY(), travelIntersection.bottomRight.getY()));
        }
    }

    protected boolean eraserContainsEllipse(Ellipse ellipse) {
        // True only when the ellipse's stroke bounds lie wholly inside the current square; unlike
        // the hit tests, no shift into the item's frame is made.
        return currentEraserRect.contains(ellipse.getStrokeBounds());
    }

    protected boolean eraserContainsStroke(Stroke stroke) {
        return currentEraserRect.contains(stroke.getStrokeBounds());
    }

    protected boolean eraserHitsEllipse(Ellipse ellipse) {
        // Moves the eraser into the ellipse's frame, with the centre at the origin, instead of
        // moving the ellipse, and the translated square is what circleIntersectsRect receives.
        relativeStart.setX(startPoint.getX() - ellipse.getCenterX());
        relativeStart.setY(startPoint.getY() - ellipse.getCenterY());

        setRectAround(relativeEraserRect, relativeStart, eraserRadius);
        return circleIntersectsRect(ellipse, relativeEraserRect);
    }

    protected boolean eraserHitsStroke(Stroke stroke) {
        // Stroke points are relative to the reference point, so the eraser is shifted by it, e.g.
        // an eraser at (10, 10) with reference (4, 6) tests the square around (6, 4).
        relativeStart.setX(startPoint.getX() - stroke.getReferencePoint().getX());
        relativeStart.setY(startPoint.getY() - stroke.getReferencePoint().getY());
        setRectAround(relativeEraserRect, relativeStart, eraserRadius);

        // Fewer than two points means no segments, so the loop never runs and the result is false,
        // unlike travelHitsStroke, which checks a lone point.
        List<Point> points = stroke.getPoints();
        // check each segment of the stroke against the eraser
        for (int i = 1; i < points.size(); ++i) {
            Point a = points.get(i - 1), b = points.get(i);
            if (segmentCrossesRect(relativeEraserRect, a, b)) {
                return true;
            }
        }

        return false;
    }

    public RectF getEraserRect() {
        // Hands out the field itself, so callers see each later update and any change they make
        // reaches the tool.
        return currentEraserRect;
    }

    public float getRadius() {
        return eraserRadius;
    }

    public void setRadius(float radius) {
        this.eraserRadius = radius;
        eraserRadiusSquared = radius * radius;
    }

    protected boolean travelContainsEllipse(Ellipse ellipse) {
        // Builds the quadrilateral afresh in absolute coordinates rather than reusing
        // travelIntersection, and compares it with the ellipse's stroke bounds.
        return quadrilateralContainsRect(fromRects(travelEraserRect, currentEraserRect), ellipse.getStrokeBounds());
    }

    protected boolean travelHitsEllipse(Ellipse ellipse) {
        // Same shift as eraserHitsEllipse, applied to both points, so the swept quadrilateral is
        // built in the ellipse's centred frame.
        relativeStart.setX(startPoint.getX() - ellipse.getCenterX());
        relativeStart.setY(startPoint.getY() - ellipse.getCenterY());
        relativeCurrent.setX(currentPoint.getX() - ellipse.getCenterX());
        relativeCurrent.setY(currentPoint.getY() - ellipse.getCenterY());
        setRectAround(relativeEraserRect, relativeStart, eraserRadius);
        setRectAround(relativeTravelRect, relativeCurrent, eraserRadius);
        return circleIntersectsQuadrilateral(ellipse, Quadrilateral.fromRects(relativeTravelRect, relativeEraserRect));
    }

    protected boolean travelHitsStroke(Stroke stroke) {
        relativeStart.setX(startPoint.getX() - stroke.getReferencePoint().getX());
        relativeStart.setY(startPoint.getY() - stroke.getReferencePoint().getY());
        relativeCurrent.setX(currentPoint.getX() - stroke.getReferencePoint().getX());
        relativeCurrent.setY(currentPoint.getY() - stroke.getReferencePoint().getY());
        setRectAround(relativeEraserRect, relativeStart, eraserRadius);
        setRectAround(relativeTravelRect, relativeCurrent, eraserRadius);
        // Joins the square at the previous point to the square at the newest point, both in the
        // stroke's reference frame.
        Quadrilateral testQuad = Quadrilateral.fromRects(relativeTravelRect, relativeEraserRect);

        List<Point> points = stroke.getPoints();
        if (points.size() == 1) {
            // no lines to check for intersection
            return testQuad.containsPoint(points.get(0));
        }
        // Returns on the first segment crossing the quadrilateral; an empty point list skips the
        // loop and yields false.
        for (int i = 1; i < points.size(); ++i) {
            Point a = points.get(i - 1), b = points.get(i);
            if (segmentCrossesQuadrilateral(testQuad, a, b)) {
                return true;
            }
        }
        return false;
    }
}
