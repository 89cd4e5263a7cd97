package com.aldabex.take.notes.utils;

import annotation.Point;

public final class GeometryUtils {

    public static final float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt(squaredDistance(x1, y1, x2, y2));
    }

    public static final float distance(Point p1, Point p2) {
        return (float) Math.sqrt(squaredDistance(p1, p2));
    }

    public static final float squaredDistance(Point p1, Point p2) {
        return squaredDistance(p1.getX(), p1.getY(), p2.getX(), p2.getY());
    }

    /**
     * This skips the square root, which is enough for comparing distances. For example, (0,0) to
     * (3,4) gives 25, while distance gives 5.
     */
    public static final float squaredDistance(float x1, float y1, float x2, float y2) {
        return (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
    }
}
