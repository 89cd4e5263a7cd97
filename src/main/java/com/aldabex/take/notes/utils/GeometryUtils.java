package com.aldabex.take.notes.utils;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewParent;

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

    /**
     * The bounds of a view in the coordinates of one of its ancestors (or of any view of the same
     * tree, measured from the root), with each view's scroll and transform (scale, rotation,
     * translation) applied on the way up. The result goes into out, which is returned.
     */
    public static Rect getRelativeBounds(View view, View ancestor, Rect out) {
        getRelativeBoundsF(view, ancestor).round(out);
        return out;
    }

    private static RectF getRelativeBoundsF(View view, View ancestor) {
        RectF bounds = new RectF(0, 0, view.getWidth(), view.getHeight());
        View current = view;
        while (current != ancestor) {
            ViewParent parent = current.getParent();
            if (!(parent instanceof View)) {
                if (ancestor.getRootView() != current) {
                    throw new IllegalArgumentException("Not in the view's tree: " + ancestor);
                }
                // ancestor is not above view (a sibling, say): both are measured from the root
                RectF origin = getRelativeBoundsF(ancestor, current);
                bounds.offset(-origin.left, -origin.top);
                break;
            }
            current.getMatrix().mapRect(bounds);
            bounds.offset(current.getLeft(), current.getTop());
            current = (View) parent;
            bounds.offset(-current.getScrollX(), -current.getScrollY());
        }
        return bounds;
    }
}
