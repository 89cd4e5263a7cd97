/*
 * Stores a four-cornered shape as its corner points plus one line per edge, built once in the
 * constructor. contains() uses those lines to test which side of each edge a point lies on.
 * fromRects builds the shape spanning two rectangles by picking corners from each according to
 * their relative position, while equals and toString work from the corners alone.
 */
package com.aldabex.take.notes.intersections;

import android.graphics.RectF;

import annotation.Point;

public class Quadrilateral implements ShapeContainer {
  /**
   * The edge lines are computed from these corners only in the constructor, so corners and lines
   * must change together.
   */
  public Point topLeft;
  public Point topRight;
  public Point bottomLeft;
  public Point bottomRight;

  public Line topLine;
  public Line bottomLine;
  public Line leftLine;
  public Line rightLine;

  public Quadrilateral(Point topLeft, Point topRight, Point bottomLeft, Point bottomRight) {
    this.topLeft = topLeft;
    this.topRight = topRight;
    this.bottomLeft = bottomLeft;
    this.bottomRight = bottomRight;

    // Top and bottom edges build their lines with Coefficient.B, and left and right edges with
    // Coefficient.A. contains() compares top and left against c in the opposite direction
    // from bottom and right.
    topLine = new Line(topLeft, topRight, Line.Coefficient.B);
    bottomLine = new Line(bottomLeft, bottomRight, Line.Coefficient.B);
    leftLine = new Line(topLeft, bottomLeft, Line.Coefficient.A);
    rightLine = new Line(topRight, bottomRight, Line.Coefficient.A);
  }

  /**
   * Swaps so that first has the larger left, or the larger top when lefts are equal; rects sharing
   * both left and top give null.
   */
  public static Quadrilateral fromRects(RectF first, RectF second) {
    if (first.left < second.left) {
      RectF tmp = first;
      first = second;
      second = tmp;
    } else if (first.left > second.left) {
      // do nothing.
    } else {
      if (first.top < second.top) {
        RectF tmp = first;
        first = second;
        second = tmp;
      } else if (first.top > second.top) {
        // do nothing.
      } else {
        return null;
      }
    }

    Point topLeft, topRight, bottomLeft, bottomRight;
    // a is never negative after the swap; example: second (0,0,10,10) and first (20,5,30,15) give
    // a = 20, b = 5 and slope 0.25, hence corners (10,0), (30,5), (0,10), (20,15).
    float b = first.top - second.top;
    float a = first.left - second.left;
    // With equal lefts, second supplies the top corners and first the bottom ones.
    if (a == 0.f) {
      topLeft = new Point(second.left, second.top);
      topRight = new Point(second.right, second.bottom);

      bottomLeft = new Point(first.left, first.top);
      bottomRight = new Point(first.right, first.bottom);
    } else {
      float slope = b / a;
      // A positive slope means first lies both further right and has the larger top.
      if (slope > 0.f) {
        topLeft = new Point(second.right, second.top);
        topRight = new Point(first.right, first.top);

        bottomLeft = new Point(second.left, second.bottom);
        bottomRight = new Point(first.left, first.bottom);
      } else {
        // Including slope == 0.f
        topLeft = new Point(second.left, second.top);
        topRight = new Point(first.left, first.top);

        bottomLeft = new Point(second.right, second.bottom);
        bottomRight = new Point(first.right, first.bottom);
      }
    }
    return new Quadrilateral(topLeft, topRight, bottomLeft, bottomRight);
  }

  public boolean containsPoint(Point p) {
    return contains(p.getX(), p.getY());
  }

  /**
   * Test if a point lies strictly inside the four edge lines of the quadrilateral.
   */
  @Override
  public boolean contains(float x, float y) {
    // The comparisons are negated, so NaN coordinates fail each test, and a point on an edge line
    // is also outside.
    if (!(topLine.a * x + topLine.b * y > topLine.c)) {
      return false;
    }
    if (!(rightLine.a * x + rightLine.b * y < rightLine.c)) {
      return false;
    }
    if (!(bottomLine.a * x + bottomLine.b * y < bottomLine.c)) {
      return false;
    }
    if (!(leftLine.a * x + leftLine.b * y > leftLine.c)) {
      return false;
    }
    return true;
  }

  @Override
  public boolean equals(Object o) {
    // Only the corners are compared, since the lines are derived from them; a null or other type
    // gives false.
    return (o instanceof Quadrilateral 
        && topLeft.equals(((Quadrilateral) o).topLeft)
        && topRight.equals(((Quadrilateral) o).topRight)
        && bottomLeft.equals(((Quadrilateral) o).bottomLeft)
        && bottomRight.equals(((Quadrilateral) o).bottomRight));
  }

  @Override
  public String toString() {
    return "{" + topLeft + ", " + topRight + ", " + bottomLeft + ", " + bottomRight + "}";
  }
}
