/*
 * Finds where an elliptical arc centred at the origin, or a line segment, meets a rectangle's
 * edges. For the arc, findIntersections solves each edge against x = rx·cos θ, y = ry·sin θ. It
 * either returns at the first crossing inside the arc or collects every crossing angle of the
 * whole ellipse in sorted order, which getIntersections passes to finalizeIntersections. For a
 * segment, computeSegmentCrossings intersects its Line with each edge and either stops at the
 * first hit or counts hits into two caller-supplied points.
 */
package com.aldabex.take.notes.intersections;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import annotation.Ellipse;
import annotation.Point;

import static com.aldabex.take.notes.intersections.IntersectionFinderCommon.addClosestPoint;
import static com.aldabex.take.notes.intersections.IntersectionFinderCommon.checkIntervalHit;
import static com.aldabex.take.notes.intersections.IntersectionFinderCommon.finalizeIntersections;
import static com.aldabex.take.notes.intersections.IntersectionFinderCommon.isInOpenRange;
import static com.aldabex.take.notes.intersections.IntersectionFinderCommon.toDegree;

/**
 * Finds where an elliptical arc or a line segment crosses the edges of a rectangle.
 */
public class RectFIntersectionFinder {

    /* region cartesian approach*/
    static class RectFContainer extends RectF implements ShapeContainer {
        /**
         * Copies the rectangle's bounds so finalizeIntersections can test ellipse points against
         * it through RectF's own contains check.
         */
        public RectFContainer(RectF p) {
            super(); set(p);
        }
    }

    /**
     * Returns true if the arc crosses one of the rectangle's edges.
     */
    public static boolean hasIntersection(Ellipse arc, RectF rect) {
        // The list can be null because with collect false checkIntervalHit never inserts; the
        // result is true at the first crossing lying in the arc.
        return findIntersections(arc, rect, null, false);
    }

    private static boolean findIntersections(Ellipse arc, RectF rect, List<Float> angles, boolean collect) {
        final float xRadius = arc.getRadiusX();
        final float yRadius = arc.getRadiusY();
        final float startAngle = arc.getStartAngle();

        // stopAngle may pass 360; isAngleInArc lifts angles below startAngle by 360 before
        // comparing.
        final float stopAngle = startAngle + arc.getSweepAngle();

        /*Crossings with the left edge of the rectangle*/
        if (xRadius > 0) {
            // A vertical edge meets the ellipse only strictly inside (-rx, rx). acos gives θ in
            // [0, π], and 2π − θ has the same x and opposite y. For example, rx = 10, ry = 5, left
            // = 5 gives 60° and 300°, with y ≈ 4.33 and −4.33, each kept only if strictly between
            // top and bottom.
            if (isInOpenRange(-xRadius, xRadius, rect.left)) {
                float angleRad = (float) Math.acos(rect.left / xRadius);
                float mirrorAngleRad = (float)(2*Math.PI) - angleRad;
                float y1 = (float) (yRadius * Math.sin(angleRad));
                float y2 = (float) (yRadius * Math.sin(mirrorAngleRad));
                float angleDeg = toDegree(angleRad);
                float mirrorAngleDeg = toDegree(mirrorAngleRad);
                // In collect mode the angle is stored whether or not it lies in the arc;
                // finalizeIntersections filters against the arc later.
                if (checkIntervalHit(angleDeg,startAngle, stopAngle, y1, rect.top, rect.bottom, angles, collect)) {
                    return true;
                }
                if (checkIntervalHit(mirrorAngleDeg,startAngle, stopAngle, y2, rect.top, rect.bottom, angles, collect)) {
                    return true;
                }
            }

            /*Crossings with the right edge of the rectangle*/
            if (isInOpenRange(-xRadius, xRadius, rect.right)) {
                float angleRad = (float) Math.acos(rect.right / xRadius);
                float mirrorAngleRad = (float)(2*Math.PI) - angleRad;
                float y1 = (float) (yRadius * Math.sin(angleRad));
                float y2 = (float) (yRadius * Math.sin(mirrorAngleRad));
                float angleDeg = toDegree(angleRad);
                float mirrorAngleDeg = toDegree(mirrorAngleRad);
                if (checkIntervalHit(angleDeg,
                        startAngle, stopAngle, y1, rect.top, rect.bottom, angles, collect)) {
                    return true;
                }
                if (checkIntervalHit(mirrorAngleDeg,
                        startAngle, stopAngle, y2, rect.top, rect.bottom, angles, collect)) {
                    return true;
                }
            }
        }

        /*Crossings with the top and bottom edges of the rectangle*/
        if (yRadius > 0) {
            // asin gives θ in [−90°, 90°], and π − θ has the same y; toDegree maps negatives into
            // [0, 360). For example, ry = 5, rx = 10, top = −2.5 gives 330° with x ≈ 8.66 and 210°
            // with x ≈ −8.66.
            if (isInOpenRange(-yRadius, yRadius, rect.top)) {
                float angleRad = (float) Math.asin(rect.top / yRadius);
                float mirrorAngleRad = (float)Math.PI - angleRad;
                float x1 = (float) (xRadius * Math.cos(angleRad));
                float x2 = (float) (xRadius * Math.cos(mirrorAngleRad));

                float angleDeg = toDegree(angleRad);
                float mirrorAngleDeg = toDegree(mirrorAngleRad);
                if (checkIntervalHit(angleDeg,
                        startAngle, stopAngle, x1, rect.left, rect.right, angles, collect)) {
                    return true;
                }
                if (checkIntervalHit(mirrorAngleDeg,
                        startAngle, stopAngle, x2, rect.left, rect.right, angles, collect)) {
                    return true;
                }
            }
            if (isInOpenRange(-yRadius, yRadius, rect.bottom)) {
                float angleRad = (float) Math.asin(rect.bottom / yRadius);
                float mirrorAngleRad = (float)Math.PI - angleRad;
                float x1 = (float) (xRadius * Math.cos(angleRad));
                float x2 = (float) (xRadius * Math.cos(mirrorAngleRad));

                float angleDeg = toDegree(angleRad);
                float mirrorAngleDeg = toDegree(mirrorAngleRad);
                if (checkIntervalHit(angleDeg,
                        startAngle, stopAngle, x1, rect.left, rect.right, angles, collect)) {
                    return true;
                }
                if (checkIntervalHit(mirrorAngleDeg,
                        startAngle, stopAngle, x2, rect.left, rect.right, angles, collect)) {
                    return true;
                }
            }
        }

        // In check mode, reaching here means no crossing lay in the arc, so the result is false;
        // in collect mode it reports whether any angle was gathered.
        return collect && !angles.isEmpty();
    }

    public static List<Float> getIntersections(Ellipse arc, RectF rect) {
        // Four edges with at most two crossings each give at most eight angles.
        final List<Float> i = new ArrayList<>(8);
        findIntersections(arc, rect, i, true);
        // finalizeIntersections reads the first two angles, so an empty list is returned
        // unchanged.
        if (!i.isEmpty()) {
            finalizeIntersections(i, arc, new RectFContainer(rect));
        }
        return i;
    }

    /* endregion*/

    /*region segment approach*/
    private static int computeSegmentCrossings(
            Point segmentTopLeft, Point segmentTopRight, RectF rect,
            Point a, Point b, boolean collect) {

        final float x1 = segmentTopLeft.getX();
        final float y1 = segmentTopLeft.getY();
        final float x2 = segmentTopRight.getX();
        final float y2 = segmentTopRight.getY();

        // The sorted bounding box is used to test whether an edge's coordinate falls strictly
        // within the segment's span.
        RectF lineHull = new RectF(x1, y1, x2, y2);
        lineHull.sort(); // so that left <= right and top <= bottom
        Line line = new Line(segmentTopLeft, segmentTopRight);

        int q = 0; // number of crossings found

        // b = x2 − x1, so a nonzero b means the segment is not vertical and y can be solved at the
        // vertical edges.
        if(line.b != 0) {
            if(isInOpenRange(lineHull.left, lineHull.right, rect.left)) {
                // Solves a·x + b·y = c for y. For example, segment (0,0)–(10,10) gives a = −10, b
                // = 10, c = 0, so at x = 4, y3 = 4.
                float y3 = (line.c - line.a * rect.left) / line.b;
                if(isInOpenRange(rect.top, rect.bottom, y3)) {
                    if (!collect) return (++q);
                    // q++ passes the count before incrementing, so the first crossing goes into a,
                    // and later ones are ordered by distance to the first endpoint.
                    addClosestPoint(rect.left, y3, q++, a, b, segmentTopLeft, segmentTopRight);
                }
            }

            if(isInOpenRange(lineHull.left, lineHull.right, rect.right)) {
                float y3 = (line.c - line.a * rect.right) / line.b;
                if(isInOpenRange(rect.top, rect.bottom, y3)) {
                    if (!collect) return (++q);
                    addClosestPoint(rect.right, y3, q++, a, b, segmentTopLeft, segmentTopRight);
                }
            }
        }
        // a = y1 − y2, so a nonzero a means the segment is not horizontal and x can be solved at
        // the horizontal edges.
        if(line.a != 0) {
            if(isInOpenRange(lineHull.top, lineHull.bottom, rect.top)) {
                float x3 = (line.c - line.b * rect.top) / line.a;
                if(isInOpenRange(rect.left, rect.right, x3)) {
                    if (!collect) return (++q);
                    addClosestPoint(x3, rect.top, q++, a, b, segmentTopLeft, segmentTopRight);
                }
            }

            if(isInOpenRange(lineHull.top, lineHull.bottom, rect.bottom)) {
                float x3 = (line.c - line.b * rect.bottom) / line.a;
                if(isInOpenRange(rect.left, rect.right, x3)) {
                    if (!collect) return (++q);
                    addClosestPoint(x3, rect.bottom, q++, a, b, segmentTopLeft, segmentTopRight);
                }
            }
            // Both ends inside or both outside leave q at 0; this is reached only for segments
            // that are not horizontal.
            if (q == 0) {
                // No edge crossing found: count one if exactly one end lies inside the rectangle
                boolean inside = rect.contains(x1,y1);
                if(inside != rect.contains(x2,y2)) {
                    // Nothing is stored in check mode, where a and b are null.
                    if (collect) {
                        if(inside) {
                            a.set(segmentTopLeft);
                        } else {
                            a.set(segmentTopRight);
                        }
                    }
                    q++;
                }
            }
        }

        return q;
    }

    // Returns the number of crossings of the segment from a to b with the rectangle,
    // storing the crossing points in p2 and p3
    public static int collectSegmentCrossings(
            RectF rect, Point a, Point b, Point p2, Point p3) {
        // p2 and p3 receive the crossing points through addClosestPoint, so they must be non-null
        // whenever a crossing exists.
        return computeSegmentCrossings(a, b, rect, p2, p3, true);
    }

    // Checks if the segment from a to b crosses the rectangle
    public static boolean segmentCrossesRect(RectF rect, Point a, Point b) {
        // Null points work here because check mode returns before either point is touched.
        return computeSegmentCrossings(a, b, rect, null, null, false) > 0;
    }
    /*endregion*/
}
