/*
 * Gives one static entry point for the intersection queries, sending quadrilateral queries to
 * CircleQuadIntersectionFinder and rectangle queries to RectFIntersectionFinder without adding any
 * logic of its own.
 */
package com.aldabex.take.notes.intersections;

import android.graphics.RectF;

import java.util.List;

import annotation.Ellipse;
import annotation.Point;

public final class IntersectionFinder {
  public static boolean circleIntersectsQuadrilateral(Ellipse ellipse, Quadrilateral quad) {
    return CircleQuadIntersectionFinder.intersects(ellipse, quad);
  }

  public static boolean circleIntersectsRect(Ellipse curve, RectF rect) {
    return RectFIntersectionFinder.hasIntersection(curve, rect);
  }

  /**
   * A new, already finalized list is built on each call.
   */
  public static List<Float> getQuadrilateralIntersectionPoints(Ellipse c, Quadrilateral q) {
    return CircleQuadIntersectionFinder.getIntersectionPoints(c, q);
  }

  public static List<Float> getRectIntersectionPoints(Ellipse c, RectF rect) {
    return RectFIntersectionFinder.getIntersections(c, rect);
  }

  /**
   * u and v become the da and bd points of countIntersections, so the result is at most 2.
   */
  public static int countQuadrilateralIntersections(Quadrilateral q, Point a, Point b, Point u, Point v) {
    return CircleQuadIntersectionFinder.countIntersections(q, a, b, u, v);
  }

  public static int countRectIntersections(RectF rect, Point a, Point b, Point u, Point v) {
    return RectFIntersectionFinder.collectSegmentCrossings(rect, a, b, u, v);
  }

  public static boolean segmentCrossesQuadrilateral(Quadrilateral q, Point a, Point b) {
    return CircleQuadIntersectionFinder.segmentCrosses(q, a, b);
  }

  public static boolean segmentCrossesRect(RectF rect, Point a, Point b) {
    return RectFIntersectionFinder.segmentCrossesRect(rect, a, b);
  }

  public static boolean quadrilateralContainsRect(Quadrilateral q, RectF rect) {
    return CircleQuadIntersectionFinder.containsRect(q, rect);
  }
}
