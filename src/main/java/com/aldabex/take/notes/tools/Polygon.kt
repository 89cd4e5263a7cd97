/*
 * Precomputes each edge's line as x = slopes[i]*y + intercepts[i], where edge i runs from the
 * previous vertex (the last one for i = 0) to vertex i, along with the bounding box of all points;
 * containsPoint relies on these.
 */
package com.aldabex.take.notes.tools

import android.graphics.RectF

class Polygon(val points: List<Point>) {
    val bounds: RectF = RectF()
    val slopes: MutableList<Float> = ArrayList(points.size)
    val intercepts: MutableList<Float> = ArrayList(points.size)

    init {
        var prev = if (this.points.isNotEmpty())
            this.points[this.points.size - 1]
        else
            Point(0f, 0f)

        this.bounds.set(prev.x, prev.y, prev.x, prev.y)
        for ((i, cur) in this.points.withIndex()) {
            this.bounds.union(cur.x, cur.y)

            if (prev.y == cur.y) {
                intercepts.add(i, cur.x)
                slopes.add(i, 0f)
            } else {
                // The intercept reduces to cur.x - cur.y*slope; e.g. prev (0,0) and cur (2,4) give
                // slope 0.5 and intercept 0.
                intercepts.add(
                    i,
                    (cur.x - (cur.y * prev.x) / (prev.y - cur.y) + (cur.y * cur.x) / (prev.y - cur.y))
                )
                slopes.add(
                    i,
                    ((prev.x - cur.x) / (prev.y - cur.y))
                )
            }
            prev = cur
        }
    }
}
