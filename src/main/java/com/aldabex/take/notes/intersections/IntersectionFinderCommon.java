package com.aldabex.take.notes.intersections;

import android.graphics.RectF;
import android.util.Log;

import com.aldabex.take.notes.utils.DebugFlags;
import com.aldabex.take.notes.utils.GeometryUtils;

import java.util.ArrayList;
import java.util.List;

import annotation.Ellipse;
import annotation.Point;

/**
 * Ellipses here are centred at the origin of the container's coordinates; angles are in degrees,
 * measured from +x toward +y.
 */
class IntersectionFinderCommon {

    /**
     * Handles a crossing of an ellipse with a rectangle edge at the given angle.
     *
     * @param angleRegular The angle in degrees.
     * @param start Arc start angle in degrees
     * @param stop Arc stop angle in degrees
     * @param yCoordinate The coordinate of the crossing along the edge.
     * @param rectTop The start of the edge's range.
     * @param rectBottom The end of the edge's range.
     * @param angles List that collects the angle
     * @param collect true to add the angle to the list if the crossing lies on the edge,
     *                false to only test it against the arc
     * @return true if not collecting and the crossing lies on the edge and within the arc.
     */
    static boolean checkIntervalHit(float angleRegular, float start, float stop, float yCoordinate, float rectTop, float rectBottom, List<Float> angles, boolean collect) {
        // Open range: a crossing exactly at a corner is not counted unless the edge has zero
        // length.
        if (isInOpenRange(rectTop,
                rectBottom,
                yCoordinate)) {
            if (collect) {
                IntersectionFinderCommon.insertSorted(
                        angles,
                        angleRegular);
            } else if (IntersectionFinderCommon.isAngleInArc(start, stop,
                    angleRegular)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Expects the absolute value of xCoordinate to be at most circleRadius; beyond that acos gives
     * NaN.
     */
    static boolean checkCircleArcHit(float xCoordinate, float yCoordinate, RectF rect, float circleRadius, float startAngle, float sweepAngle, List<Float> angles, boolean collect) {
        if (isPointOnRectEdge(rect,
                xCoordinate, yCoordinate)) {
            // acos returns [0, π], which covers only the upper half of the circle
            float angleRad = (float) Math.acos(xCoordinate / circleRadius);

            // sin of an acos result is never negative, so this asks whether yCoordinate lies on
            // the upper side.
            final boolean isAngleUpperHalf = (Math.signum(
                    (float) Math.sin(angleRad)) == Math.signum(yCoordinate));
            // 57.295776 is 180/π; e.g. acos(0) = π/2 becomes 90°.
            float angleDeg = angleRad * 57.295776F;
            if (isAngleUpperHalf) {
                if (collect) {
                    IntersectionFinderCommon.insertSorted(angles, angleDeg);
                } else if (IntersectionFinderCommon.isAngleInArc(startAngle, sweepAngle, angleDeg)) {
                    return true;
                }
            } else {
                // e.g. 60° with yCoordinate below the axis becomes 300°.
                float mirrorAngleDeg = 360.0f - angleDeg; // Mirror to lower half
                if (collect) {
                    IntersectionFinderCommon.insertSorted(angles, mirrorAngleDeg);
                } else if (IntersectionFinderCommon.isAngleInArc(startAngle, sweepAngle, mirrorAngleDeg)) {
                    return true;
                }
            }
        }
        return false;
    }

    static boolean containsEllipsePoint(
            ShapeContainer container, float xRadius, float yRadius, float angleRad) {
        return container.contains(
                (float) (xRadius * Math.cos(angleRad)),
                (float) (yRadius * Math.sin(angleRad))
        );
    }

    /**
     * Needs angles sorted ascending with at least two entries, since get(1) throws otherwise.
     * Rewrites the list into flat (start, finish) pairs.
     */
    static void finalizeIntersections(List<Float> angles, Ellipse arc, ShapeContainer container) {
        final float xRadius = arc.getRadiusX();
        final float yRadius = arc.getRadiusY();
        final float startAngle = arc.getStartAngle();
        // Can exceed 360: start 300 with sweep 120 gives stop 420 and stopAngleMod 60.
        final float stopAngle = arc.getSweepAngle() + startAngle;
        final float stopAngleMod = stopAngle % 360f;

        if (DebugFlags.debugLogging) {
            Log.d("finalizeIntersections", "container: " + container.toString());
            Log.d("finalizeIntersections", "xRadius: " + xRadius + " yRadius: " + yRadius);
            Log.d("finalizeIntersections", "startOriginal: " + startAngle);
            Log.d("finalizeIntersections", "stopOriginalModded: " + stopAngleMod);
            Log.d("finalizeIntersections", "intersections: " + angles.toString());
        }
        final float startToFirstIntersection = angles.get(0).floatValue();
        // 0.017453292 below is π/180; angles 30 and 90 give a 60° bisector, about 1.047 rad.
        final float bisectorDegree = startToFirstIntersection;
        // Midpoint between the first two intersection angles, in radians
        float bisectorRad = (bisectorDegree + angles.get(1).floatValue()) * 0.017453292F / 2f;

        if (arc.getSweepAngle() < 360f) {
            final IntegerType fragmentsBracketingStartLine;
            final IntegerType fragmentsBracketingFinishLine;
            // Crossings alternate between entering and leaving the container. If the sample
            // between the first two is inside, odd positions are where the arc leaves, so each
            // pair spans a piece of the arc outside the container.
            if (containsEllipsePoint(container, xRadius, yRadius, bisectorRad)) {
                fragmentsBracketingStartLine = IntegerType.ODDS;
                fragmentsBracketingFinishLine = IntegerType.EVENS;
            } else {
                fragmentsBracketingStartLine = IntegerType.EVENS;
                fragmentsBracketingFinishLine = IntegerType.ODDS;
            }
            // Angles within the arc at which parts of the arc start and finish
            final List<Float> legsBracketingStart = IntersectionFinderCommon.selectAnglesByParity(
                    angles,
                    startAngle,
                    stopAngle,
                    fragmentsBracketingStartLine);

            // An arc that starts outside begins its first outside piece at startAngle itself.
            final float startAngleRad = startAngle * 0.017453292F;
            if (!containsEllipsePoint(container, xRadius, yRadius, startAngleRad)) {
                // Start point lies outside the container
                IntersectionFinderCommon.insertSorted(legsBracketingStart, startAngle);
            }

            final List<Float> legsBracketingFinish = IntersectionFinderCommon.selectAnglesByParity(
                    angles,
                    startAngle,
                    stopAngle,
                    fragmentsBracketingFinishLine);
            // Uses the reduced stop so a stop past 360 maps onto the ellipse, e.g. 420 becomes 60.
            final float stopAngleModRad = 0.017453292F * stopAngleMod;
            if (!containsEllipsePoint(container, xRadius, yRadius, stopAngleModRad)) {
                IntersectionFinderCommon.insertSorted(legsBracketingFinish, stopAngleMod);
            }

            // Move finishing angles that wrapped past 0° behind the first starting angle
            while (legsBracketingFinish.get(0).floatValue() < legsBracketingStart.get(0).floatValue()) {
                // e.g. finishes [10, 200] against starts [150] become [200, 370].
                legsBracketingFinish.add(legsBracketingFinish.remove(0) + 360f);
            }
            angles.clear();

            // Pair each finishing angle with the closest smaller starting angle;
            // stop at the first pair that does not follow the previous one
            Float referencePointWhichHasBeenSubtractedSpecialTreatment = Float.NEGATIVE_INFINITY;
            for (Float aBisectorAngle : legsBracketingFinish) {
                Float bracketStart = null;
                for (int m = legsBracketingStart.size()-1; m > -1; m--) {
                    if (legsBracketingStart.get(m) < aBisectorAngle) {
                        bracketStart = legsBracketingStart.get(m);
                        break;
                    }
                }
                if (bracketStart != null) {
                    // A start must lie beyond the previous finish, so pairs never overlap and stay
                    // ascending.
                    if (bracketStart > referencePointWhichHasBeenSubtractedSpecialTreatment) {
                        angles.add(bracketStart);
                        angles.add(aBisectorAngle);
                        referencePointWhichHasBeenSubtractedSpecialTreatment = aBisectorAngle;
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            }

        } else {
            // Full ellipse: when the part between the first two angles is inside,
            // move the first angle to the end so pairs start where the arc enters
            if (containsEllipsePoint(container, xRadius, yRadius, bisectorRad)) {
                // e.g. [30, 90, 200, 300] with the part from 30 to 90 inside becomes [90, 200,
                // 300, 390].
                angles.add(angles.remove(0) + 360f);
            }
        }
    }

    static void insertSorted(List<Float> i, Float val) {
        for (int k = 0; k < i.size(); k++) {
            if (val < i.get(k)) {
                i.add(k, val);
                return;
            }
        }
        i.add(val);
    }

    /*region logic_helpers*/

    /**
     * Use this function to check if angle is in arc.
     *
     * @param targetAngle The angle to check in the form of [0,360)
     * @param startAngle Arc start angle in degrees
     * @param stopAngle  Arc stop angle in degrees
     * @return true if angle is in arc.
     */
    static boolean isAngleInArc(float startAngle, float stopAngle, float targetAngle) {
        // A span of 360° or more covers every angle.
        if ((stopAngle - startAngle) >= 360) {
            return true;
        }
        // A target below the start is lifted by 360, so start 300, stop 420 and target 30 compare
        // as 390 and match.
        return isInClosedRange(startAngle, stopAngle,
                wrapAngleAbove(targetAngle, startAngle));
    }

    static boolean isPointOnRectEdge(RectF rect, float xObjective, float yObjective){
        if(rect.left == rect.right){
            // Degenerate vertical rectangle
            return (xObjective == rect.left && isInOpenRange(rect.top, rect.bottom, yObjective));
        }else if (rect.top == rect.bottom){
            // Degenerate horizontal rectangle
            return (yObjective == rect.top && isInOpenRange(rect.left, rect.right, xObjective));
        }else{
            // Defers to the rect's own contains, so a FuzzyRectF includes its right and bottom
            // edges while a plain RectF does not.
            return rect.contains(xObjective, yObjective);
        }
    }

    /**
     * Keeps a as the point nearest p1 and b as the other; set is the number of points found so
     * far. With p1 at (0,0), (5,0) then (2,0) leave a=(2,0), b=(5,0).
     */
    static void addClosestPoint(float x, float y, int set, Point a, Point b, Point p1, Point p2) {
        if (set == 0) {
            a.set(x, y);
        } else if (GeometryUtils.squaredDistance(x, y, p1.getX(), p1.getY()) <
                GeometryUtils.squaredDistance(a.getX(), a.getY(), p1.getX(), p1.getY())) {
            b.set(a);
            a.set(x, y);
        } else {
            b.set(x, y);
        }
    }

    /**
     * Selects the angles at even or odd positions of the list that lie within the arc.
     */
    static List<Float> selectAnglesByParity(List<Float> arc, float minAngle, float maxAngle, IntegerType which) {
        final int start;
        if (which == IntegerType.EVENS) {
            start = 0;
        } else if (which == IntegerType.ODDS) {
            start = 1;
        } else {
            throw new IllegalArgumentException("expected which to be either " + IntegerType.EVENS + " or " + IntegerType.ODDS + " but got " + which);
        }
        final List<Float> i = new ArrayList<>();
        // Positions count in the whole list before the arc filter, e.g. [10, 80, 200, 300] with
        // ODDS and arc 0..180 gives [80].
        for (int k = start; k < arc.size(); k += 2) {
            if (isAngleInArc(minAngle, maxAngle, arc.get(k))) {
                i.add(arc.get(k));
            }

        }
        return i;
    }
    /*endregion*/

    /* region convert helpers*/

    /**
     * Converts radians to degrees in [0, 360).
     */
    static float toDegree(float radians) {
        // Java's % keeps the sign, so -π/2 gives -90 and is shifted to 270.
        float angleDegree = radians * 57.295776F % 360;
        if (angleDegree < 0) {
            angleDegree += 360;
        }
        return angleDegree;
    }
    /*end region*/

    /*region comparison helpers*/
    static boolean isInOpenRange(float rangeTv, float rangeBv, float t) {
        // Equal bounds match only that exact value; otherwise both ends are excluded, and reversed
        // bounds never match.
        if (rangeTv == rangeBv) {
            // An empty range only matches its single value
            return t == rangeTv;
        }
        return t > rangeTv && t < rangeBv;
    }

    static boolean isInClosedRange(float rangeStartInclusive, float rangeEndInclusive, float value) {
        return value >= rangeStartInclusive && value <= rangeEndInclusive;
    }

    private enum IntegerType {
        EVENS, ODDS
    }

    static float wrapAngleAbove(float angle, float referenceAngle) {
        // Lifts by 360 only once: angle 10 with reference 350 gives 370.
        return referenceAngle > angle ? angle + 360f : angle;
    }

    /* endregion*/
}
