/*
 * Tests a quadrilateral, given as corner points with precomputed edge lines, against an elliptical
 * arc, and tests line segments against the quadrilateral's edges. The arc math works in
 * coordinates where the ellipse is centred on the origin. For arc tests, collectIntersections
 * walks the four edges through intersectsSegment, which solves the line–ellipse equation and hands
 * each candidate to IntersectionFinderCommon to check the arc's angle range and the segment's
 * extent. It either stops at the first hit or gathers every hit into one shared list and finalizes
 * it. Segment tests reject on bounding boxes and then solve for the crossing with Cramer's rule,
 * and countIntersections falls back to the nearest off-segment crossing when rounding hides a real
 * one.
 */
package com.aldabex.take.notes.intersections;

import android.graphics.RectF;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import annotation.Ellipse;
import annotation.Point;
import com.aldabex.take.notes.utils.DebugFlags;

// Helper class that finds intersections of a quadrilateral with an elliptical
// arc or with line segments.
public class CircleQuadIntersectionFinder {
  /**
   * Tag for the precision-error message logged by countIntersections.
   */
  private static final String logTag = "d";

  /**
   * Passes no list, so nothing is recorded and the search stops at the first edge that hits.
   */
  public static boolean intersects(Ellipse ellipse, Quadrilateral quad) {
    return collectIntersections(ellipse, quad, null, false);
  }

  // Tests the segment p0-p1 against the arc of the ellipse.
  private static boolean intersectsSegment(
      Ellipse ellipse, Point p0, Point p1,
      List<Float> outputHits, boolean logPreciseError) {
    // endAngle is start plus sweep with no wrapping, so it can lie outside 0–360; segment
    // coordinates are used directly, with no centre offset.
    float rx = ellipse.getRadiusX();
    float ry = ellipse.getRadiusY();
    float startAngle = ellipse.getStartAngle();
    float endAngle = startAngle + ellipse.getSweepAngle();
    float x = p0.getX();
    float y = p0.getY();
    float x1 = p1.getX();
    float y1 = p1.getY();
    // Sorting gives the segment's x and y extent whatever the endpoint order; a root of the line
    // equation outside this box lies on the line but off the segment.
    RectF bounds = new RectF(x, y, x1, y1);
    bounds.sort();
    float dx = x1 - x;
    // A vertical segment has no slope, so x = rx·cos(t) is solved for the angle directly instead.
    if (dx == 0.f) {
      // The input line has undefined slope.
      if (IntersectionFinderCommon.isInOpenRange(-rx, rx, x)) {
        // The open range excludes x = ±rx, where the line only touches the ellipse, and keeps x/rx
        // inside acos's domain; e.g. x = 0 gives π/2 (90°) and the mirror angle 270°, with y = ry
        // and -ry.
        float acosA0 = (float) Math.acos(x / rx);
        // Acos range from 0 to pi, second angle is same cosine,
        // opposite sine.
        float acosA1 = 2 * (float) Math.PI - acosA0;

        // There are two possible y values to check. Could be one, could be both.
        double radiusY = ry;
        float arcY0 = (float) (Math.sin(acosA0) * radiusY);
        float arcY1 = (float) (radiusY * Math.sin(acosA1));
        float result0 = IntersectionFinderCommon.toDegree(acosA0);
        float result1 = IntersectionFinderCommon.toDegree(acosA1);
        // Each candidate is checked with the arc's angle range and the segment's vertical extent,
        // and either one alone can produce a hit.
        if (IntersectionFinderCommon.checkIntervalHit(
            result0, startAngle, endAngle,
            arcY0,
            bounds.top, bounds.bottom, outputHits, logPreciseError)) {
          return true;
        }
        if (IntersectionFinderCommon.checkIntervalHit(
            result1, startAngle, endAngle,
            arcY1,
            bounds.top, bounds.bottom, outputHits, logPreciseError)) {
          return true;
        }
      }
      return false;
    }
    float slope = (y1 - y) / dx;
    float intercept = y - x * slope;
    // Substitute y = slope * x + intercept into x^2 / rx^2 + y^2 / ry^2 = 1
    // and solve the resulting quadratic in x.
    float rySquared = ry * ry;
    float rxSquared = rx * rx;
    // Example: rx = ry = 1, slope 0 and intercept 0 give quadA = 1, quadB = 0 and surd = 4, so the
    // roots are x = -1 and x = 1.
    float quadA = rxSquared * slope * slope + rySquared;
    float quadB = rx * 2.0F * rx * intercept * slope;
    float surd = quadB * quadB - 4.0F * quadA * (rxSquared * (intercept * intercept - rySquared));
    // A negative discriminant means the line misses the ellipse entirely.
    if (surd < 0) {
      return false;
    }
    float sqrt = (float) Math.sqrt(surd);
    float negB = -quadB;
    float twoA = quadA * 2.0F;
    float x0 = (negB - sqrt) / twoA;
    if (IntersectionFinderCommon.checkCircleArcHit(
        x0, slope * x0 + intercept,
        bounds, rx, startAngle, endAngle,
        outputHits, logPreciseError)) {
      return true;
    }
    // A zero discriminant means the line is tangent and both roots coincide, so the second check
    // is skipped.
    if (sqrt > 0.0f) {
      // Root formula can return multiple roots 
      x0 = (negB + sqrt) / twoA;
      if (IntersectionFinderCommon.checkCircleArcHit(
          x0, slope * x0 + intercept,
          bounds, rx, startAngle, endAngle,
          outputHits, logPreciseError)) {
        return true;
      }
    }
    // collectIntersections passes one list for all four edges, so this is also true when an
    // earlier edge already added hits.
    return outputHits != null && !outputHits.isEmpty();
  }

  /**
   * Collecting mode tests every edge and also turns on precision-error logging before the list is
   * finalized.
   */
  public static List<Float> getIntersectionPoints(Ellipse ellipse, Quadrilateral quad) {
    List<Float> hits = new ArrayList<>(8);
    collectIntersections(ellipse, quad, hits, true);
    return hits;
  }

  /**
   * Tests each edge of the quadrilateral against the ellipse.
   * @param ellipse the ellipse
   * @param returnAllPoints whether to test every edge and collect all hits in outputHits,
   *     as opposed to stopping at the first hit.
   * @return `true` when an intersection occurs.
   */
  private static boolean collectIntersections(
      Ellipse ellipse, Quadrilateral quad, List<Float> outputHits, boolean returnAllPoints) {
    // Edges are tested left, top, right, bottom, each between its two corners; in collecting mode
    // every edge is still tested after a hit.
    if (intersectsSegment(ellipse, quad.bottomLeft, quad.topLeft, outputHits, returnAllPoints)) {
      if (!returnAllPoints) {
        return true;
      }
    }
    if (intersectsSegment(ellipse, quad.topLeft, quad.topRight, outputHits, returnAllPoints)) {
      if (!returnAllPoints) {
        return true;
      }
    }
    if (intersectsSegment(ellipse, quad.topRight, quad.bottomRight, outputHits, returnAllPoints)) {
      if (!returnAllPoints) {
        return true;
      }
    }
    if (intersectsSegment(ellipse, quad.bottomRight, quad.bottomLeft, outputHits, returnAllPoints)) {
      if (!returnAllPoints) {
        return true;
      }
    }
    // outputHits must be non-null whenever returnAllPoints is true, because it is dereferenced
    // here.
    if (returnAllPoints && !outputHits.isEmpty()) {
      IntersectionFinderCommon.finalizeIntersections(outputHits, ellipse, quad);
    }
    return (outputHits != null) && !outputHits.isEmpty();
  }

  /**
   * Solves a·x + b·y = c for both lines by Cramer's rule and returns null for parallel lines; e.g.
   * x = 1 (a=1, b=0, c=1) and y = 2 (a=0, b=1, c=2) give determinant 1 and the point (1, 2).
   */
  private static Point intersectLines(Line line0, Line line1) {
    float denominator = line0.a * line1.b - line0.b * line1.a;
    if (denominator == 0.0f) {
      return null;
    }
    float ax = line0.c;
    float ay = line1.c;
    float bx = line0.b;
    float by = line1.a;
    return new Point(
        (ax * line1.b - bx * ay) / denominator,
        (-ax * by + ay * line0.a) / denominator,
        0.f);
  }

  /**
   * The cheap box test runs before solving, and the line crossing must then fall inside both
   * segment boxes to count.
   */
  private static Point intersectSegments(Point seg0start, Point seg0end, Line rLine0, Point seg1start, Point seg1end, Line rLine1) {
    FuzzyRectF seg0rf = new FuzzyRectF(seg0start, seg0end);
    FuzzyRectF seg1rf = new FuzzyRectF(seg1start, seg1end);
    if (!RectF.intersects(seg0rf, seg1rf)) {
      return null;
    }
    Point intersection = intersectLines(rLine0, rLine1);
    if (intersection != null && seg0rf.containsPoint(intersection) && seg1rf.containsPoint(intersection)) {
      return intersection;
    }
    return null;
  }

  /**
   * Returns the smaller positive axis gap, not the Euclidean distance, or 0 when the point lies
   * within both extents; e.g. rect 0..10 and point (-5, -3) give gaps 5 and 3, so 3.
   */
  private static float distanceToRect(Point p, RectF r) {
    float xP = p.getX();
    float yP = p.getY();
    float xD = 0.f;
    if ((xD = r.left - xP) > 0.f) {
      // Point is left of rect
    } else if ((xD = xP - r.right) > 0.f) {
      // Point is right of rect
    } else {
      xD = Float.MAX_VALUE;
    }
    float yD = 0.f;
    if ((yD = r.top - yP) > 0.f && yD < xD) {
      xD = yD;
    } else if ((yD = yP - r.bottom) > 0.f && yD < xD) {
      xD = yD;
    }
    return (xD == Float.MAX_VALUE) ? 0.f: xD;
  }

  /**
   * Takes the larger gap, so a point near one box but far from the other scores as far.
   */
  private static float distanceToRects(Point p, RectF r0, RectF r1) {
    return Math.max(distanceToRect(p, r0), distanceToRect(p, r1));
  }

  /**
   * Counts crossings of segment a-b with the edges and passes each one to addClosestPoint with its
   * running index along with da and bd. The result is never more than 2, because top and bottom
   * add at most one each and left and right run only below two.
   */
  public static int countIntersections(Quadrilateral quad, Point a, Point b, Point da, Point bd) {
    // Note: do not confuse the names of a/b with the names of the quadrilateral
    // points, they are completely unrelated.
    int numIntersections = 0;
    // Holds the latest line crossing that fell outside a box; each later edge overwrites it.
    Point nearIntersection = null;

    Line abLine = new Line(a, b);

    FuzzyRectF abrf = new FuzzyRectF(a, b);
    FuzzyRectF aDduRF = new FuzzyRectF(quad.topLeft, quad.topRight);
    if (RectF.intersects(abrf, aDduRF)) {
      // The top edge runs first and skips the isNear(da) exclusion used for the other edges, so
      // its hit always takes index 0.
      Point dPrime = intersectLines(quad.topLine, abLine);
      if (dPrime != null) {
        if (abrf.containsPoint(dPrime) && aDduRF.containsPoint(dPrime)) {
          float xD = dPrime.getX();
          float yD = dPrime.getY();
          IntersectionFinderCommon.addClosestPoint(xD, yD, 0, da, bd, a, b);
          numIntersections = 1;
        } else {
          // The lines cross but outside one of the boxes, so the point is kept only as a fallback
          // candidate.
          float distance = distanceToRects(dPrime, abrf, aDduRF);
          if (distance < Float.MAX_VALUE) {
            nearIntersection = dPrime;
          }
        }
      }
    }

    FuzzyRectF dDuvRF = new FuzzyRectF(quad.bottomLeft, quad.bottomRight);
    if (RectF.intersects(abrf, dDuvRF)) {
      Point point = intersectLines(quad.bottomLine, abLine);
      if (point != null) {
        // Hits at the da endpoint are not recorded.
        if (!point.isNear(da) && abrf.containsPoint(point) && dDuvRF.containsPoint(point)) {
          IntersectionFinderCommon.addClosestPoint(point.getX(), point.getY(), numIntersections, da, bd, a, b);
          numIntersections++;
        } else {
          float distance = distanceToRects(point, abrf, dDuvRF);
          if (distance < Float.MAX_VALUE) {
            nearIntersection = point;
          }
        }
      }
    }

    // The left and right edges are tried only while fewer than two crossings are recorded.
    if (numIntersections < 2) {
      FuzzyRectF daDRF = new FuzzyRectF(quad.topLeft, quad.bottomLeft);
      if (RectF.intersects(abrf, daDRF)) {
        Point point = intersectLines(quad.leftLine, abLine);
        if (point != null) {
          if (!point.isNear(da) && abrf.containsPoint(point) && daDRF.containsPoint(point)) {
            IntersectionFinderCommon.addClosestPoint(point.getX(), point.getY(), numIntersections, da, bd, a, b);
            numIntersections++;
          } else {
            float distance = distanceToRects(point, abrf, daDRF);
            if (distance < Float.MAX_VALUE) {
              nearIntersection = point;
            }
          }
        }
      }
    }

    if (numIntersections < 2) {
      FuzzyRectF buRFrf = new FuzzyRectF(quad.topRight, quad.bottomRight);
      if (RectF.intersects(abrf, buRFrf)) {
        Point point = intersectLines(quad.rightLine, abLine);
        if (point != null) {
          if (!point.isNear(da) && abrf.containsPoint(point) && buRFrf.containsPoint(point)) {
            IntersectionFinderCommon.addClosestPoint(point.getX(), point.getY(), numIntersections, da, bd, a, b);
            numIntersections++;
          } else {
            float distance = distanceToRects(point, abrf, buRFrf);
            if (distance < Float.MAX_VALUE) {
              nearIntersection = point;
            }
          }
        }
      }
    }

    // A segment with exactly one endpoint inside must cross an edge; fall back
    // to the nearest candidate when no exact crossing was found.
    if (numIntersections == 0 && quad.containsPoint(a) != quad.containsPoint(b)) {
      if (DebugFlags.logPrecisionErrors) {
        Log.d(logTag, "Encountered precision error.");
      }
      // If no edge even produced a near candidate, the count stays 0.
      if (nearIntersection != null) {
        float xD = nearIntersection.getX();
        float yD = nearIntersection.getY();
        numIntersections = 1;
        IntersectionFinderCommon.addClosestPoint(xD, yD, 0, da, bd, a, b);
      }
    }
    return numIntersections;
  }

  /**
   * Edge order only decides which test returns first; a crossing of any edge returns true.
   */
  public static boolean segmentCrosses(Quadrilateral q, Point a, Point b) {
    // An endpoint inside the quadrilateral counts as crossing.
    if (q.containsPoint(a) || q.containsPoint(b)) {
      return true;
    }
    Line abLine = new Line(a, b);

    if (intersectSegments(q.topLeft, q.topRight, q.topLine, a, b, abLine) != null) {
      return true;
    }

    if (intersectSegments(q.topLeft, q.bottomLeft, q.leftLine, a, b, abLine) != null) {
      return true;
    }

    if (intersectSegments(q.bottomLeft, q.bottomRight, q.bottomLine, a, b, abLine) != null) {
      return true;
    }

    if (intersectSegments(q.topRight, q.bottomRight, q.rightLine, a, b, abLine) != null) {
      return true;
    }

    return false;
  }

  /**
   * contains is strict, so a rect corner lying on an edge line makes this false.
   */
  public static boolean containsRect(Quadrilateral q, RectF crop) {
    return q.contains(crop.left, crop.top)
      && q.contains(crop.left, crop.bottom)
      && q.contains(crop.right, crop.bottom)
      && q.contains(crop.right, crop.top);
  }
}
