package com.aldabex.take.notes.intersections;

import android.graphics.RectF;

import annotation.Point;

/**
 * A rectangle whose containment checks include its right and bottom edges.
 */
public class FuzzyRectF extends RectF implements ShapeContainer {

    /**
     * Corners may come in any order; sort() swaps them, e.g. (5,5) and (1,1) give left 1, top 1,
     * right 5, bottom 5.
     */
    public FuzzyRectF(Point topLeft, Point bottomRight) {
        super(topLeft.getX(), topLeft.getY(),
              bottomRight.getX(), bottomRight.getY());
        sort();
    }

    public boolean containsPoint(Point point) {
        return contains(point.getX(), point.getY());
    }

    @Override
    public boolean contains(float x, float y) {
        // Both edges inclusive, unlike RectF, so (5,5) lies in the rectangle from (1,1) to (5,5),
        // and an empty rectangle contains its own point.
        return left <= x && x <= right &&
               top <= y && y <= bottom;
    }
    @Override
    public void union(float left, float top, float right, float bottom) {
        // Only zero width and zero height together count as empty: union(2,0,2,4) still grows the
        // rectangle, union(3,3,3,3) is ignored.
        if ( (right - left == 0 && bottom - top == 0) || left > right || top > bottom) {
            // The passed rectangle is empty or inverted, so ignore this union
            return;
        } else if ((this.width() == 0 && this.height() == 0) || this.left > this.right || this.top > this.bottom) {
            // This rectangle is empty or inverted, so take the passed one
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            return;
        } else {
            // Both valid, grow to cover the passed rectangle
            if (this.left > left) this.left = left;
            if (this.top > top) this.top = top;
            if (this.right < right) this.right = right;
            if (this.bottom < bottom) this.bottom = bottom;
        }
    }

    @Override
    public boolean contains(float left, float top, float right, float bottom) {
        return this.left <= left && this.top <= top &&
                this.right >= right && this.bottom >= bottom;
    }

    @Override
    public boolean contains(RectF r) {
        // Inclusive on every side with no emptiness check, so a rectangle always contains itself.
        return left <= r.left && top <= r.top && right >= r.right && bottom >= r.bottom;
    }
}
