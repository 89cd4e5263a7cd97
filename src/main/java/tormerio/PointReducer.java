/*
 * Reduces a stroke's points by recursive splitting in the style of Ramer–Douglas–Peucker. reduce
 * passes non-empty input to simplifyByPerpendicular, which splits at the point farthest from the
 * start-to-end line while that distance exceeds the threshold. A run that is straight enough goes
 * to simplifyByVerticalDeviation, which splits where pressure strays most from a linear ramp along
 * the run. Both keep the first and last points of every run.
 */
package tormerio;

import android.util.Log;

import com.aldabex.take.notes.utils.DebugFlags;
import com.aldabex.take.notes.utils.GeometryUtils;

import java.util.ArrayList;
import java.util.List;

import annotation.Point;

public class PointReducer {

    private static double perpendicularDistance(Point p, Point start, Point end) {
        // xDelta holds the change in y and yDelta the change in x, so xDelta / yDelta is the slope
        // and p4 the y-intercept. Example: start (0,0), end (4,0) and p (2,3) give slope 0,
        // intercept 0 and distance 3.
        float xDelta = end.getY() - start.getY();
        float yDelta = end.getX() - start.getX();
        // A vertical line has no slope, so the horizontal gap to it is used instead.
        if (yDelta == 0.0f) {
            return Math.abs(p.getX() - end.getX());
        }
        float p4 = start.getY() - (xDelta / yDelta * start.getX());
        return Math.abs(((xDelta / yDelta) * p.getX()) - p.getY() + p4) /
                Math.sqrt(((double) (xDelta / yDelta) * (xDelta / yDelta)) + 1.0d);
    }

    public static List<Point> simplifyByVerticalDeviation(List<Point> points) {
        if (points.size() == 1) {
            return points;
        }
        Point start = points.get(0);
        Point end = points.get(points.size() - 1);
        float distance = end.getPressure() - start.getPressure();
        float length = GeometryUtils.distance(start, end);
        int maxIndex = 0;
        float maxDeviation = 0.01f;
        // Splits at the point whose pressure deviates most, if by more than 0.01.
        for (int i = 1; i < points.size() - 1; i++) {
            // Expected pressure grows linearly with the straight distance from start, scaled by
            // the start-to-end distance.
            float deviation = Math.abs(points.get(i).getPressure() -
                    (start.getPressure() + (GeometryUtils.distance(points.get(i), start) *
                            distance / length)));
            if (deviation > maxDeviation) {
                maxDeviation = deviation;
                maxIndex = i;
            }
        }
        List<Point> results;
        if (maxDeviation > 0.01f) {
            List<Point> first = simplifyByVerticalDeviation(points.subList(0, maxIndex + 1));
            List<Point> second = simplifyByVerticalDeviation(points.subList(maxIndex,
                    points.size()));
            // Both halves contain the point at maxIndex, so the last point of the first half is
            // dropped to keep that point only once.
            results = new ArrayList<>(first.subList(0, first.size() - 1));
            results.addAll(second);
        } else {
         // With two points the loop never runs, so this branch returns start and end.
         results = new ArrayList<>(2);
         results.add(start);
         results.add(end);
        }
        return results;

    }

    private static List<Point> simplifyByPerpendicular(List<Point> points,
                                                       float perpendicularThreshold) {
        if (points.size() == 1) {
            return points;
        }
        double maxDistance = 0d;
        int maxIndex = 0;
        int size = points.size() - 1;
        Point start = points.get(0);
        Point end = points.get(size);
        for (int i = 1; i < size; i += 1) {
            double distance = perpendicularDistance(points.get(i), start, end);
            if (distance > maxDistance) {
                maxIndex = i;
                maxDistance = distance;
            }
        }
        if (maxDistance > perpendicularThreshold) {
            List<Point> first = simplifyByPerpendicular(points.subList(0, maxIndex + 1),
                    perpendicularThreshold);
            List<Point> second = simplifyByPerpendicular(points.subList(maxIndex, points.size()),
                    perpendicularThreshold);
            List<Point> union = new ArrayList<>(first.subList(0, first.size() - 1));
            union.addAll(second);
            return union;
        }
        // A run that is straight in shape still keeps the points where pressure changes.
        return simplifyByVerticalDeviation(points);
    }

    public static List<Point> reduce(List<Point> points, float perpendicularThreshold) {
        // Null or empty input is returned as given, with a log line only when DebugFlags.DEBUG is
        // set.
        if (points == null || points.size() == 0) {
            if (DebugFlags.DEBUG) {
                Log.d("PointReducer", "Got a an empty list");
            }
            return points;
        }
        return simplifyByPerpendicular(points, perpendicularThreshold);
    }
}
