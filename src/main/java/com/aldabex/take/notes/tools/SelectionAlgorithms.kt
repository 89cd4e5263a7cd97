/*
 * Geometric tests that decide which page items a lasso polygon or rectangle selects, and which
 * item lies under a point. itemsInPolygon filters by the polygon's bounding box first, then
 * applies a type-specific test. Those tests are built from containsPoint and crossesPolygon, which
 * use the edge lines that Polygon precomputes.
 */
package com.aldabex.take.notes.tools

import android.graphics.RectF
import android.util.Log
import annotation.BaseItem
import annotation.Ellipse
import annotation.ImageItem
import annotation.Stroke
import annotation.TextItem
import com.aldabex.take.notes.intersections.IntersectionFinder
import com.aldabex.take.notes.utils.DebugFlags
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

/**
 * Even-odd ray cast: side starts from the last vertex because edge 0 closes the ring. When an edge
 * crosses the horizontal line at y, slopes[i]*y + intercepts[i] gives its x there, and inside
 * flips if that x lies left of the point. An empty polygon throws at last().
 */
fun Polygon.containsPoint(x: Float, y: Float): Boolean {
    var side = if (points.last().y > y) 1 else 0
    var inside = false
    points.forEachIndexed { i: Int, point: Point ->
        val newSide = if (point.y > y) 1 else 0
        if (newSide != side) {
            inside = inside xor (slopes[i] * y + intercepts[i] < x)
        }
        side = newSide
    }
    return inside
}

/**
 * The first corner is repeated so the closing left edge is tested and every corner gets a
 * containment check, since isPolylineSelected never checks the first vertex of a longer list.
 */
fun Polygon.isRectSelected(rect: RectF): Boolean {
    val corners = listOf(
        Point(rect.left, rect.top), Point(rect.right, rect.top),
        Point(rect.right, rect.bottom), Point(rect.left, rect.bottom),
        Point(rect.left, rect.top)
    )

    return isPolylineSelected(corners)
}

fun Polygon.isPointSelected(p: Point): Boolean {
    return containsPoint(p.x, p.y)
}

/**
 * A single point only needs to be inside, and an empty list is never selected.
 */
fun Polygon.isPolylineSelected(lineSegments: List<Point>): Boolean {
    if (lineSegments.isEmpty()) return false
    var prev = lineSegments[0]
    if (lineSegments.size < 2) return isPointSelected(prev)
    for (i in 1..<lineSegments.size) {
        val p = lineSegments[i]
        if (!isPointSelected(p) || crossesPolygon(prev, p)) return false
        else prev = p
    }

    return true
}

fun Polygon.isArcSelected(ellipse: Ellipse): Boolean {
    if (!isPointSelected(endPoint(ellipse))) return false // this way, it saves calculating if it's not going to be selected anyway
    // Starting at the last point includes the closing edge; each edge's bounding box is shifted to
    // ellipse-centre coordinates, and any hit from circleIntersectsRect rejects the arc.
    var prevPoint = points.last()
    for (curPoint in points) {
        val minY = minOf(curPoint.y, prevPoint.y)
        val maxY = maxOf(curPoint.y, prevPoint.y)
        val minX = minOf(curPoint.x, prevPoint.x)
        val maxX = maxOf(curPoint.x, prevPoint.x)

        val maxX_1 = maxX - ellipse.centerX
        val minX_1 = minX - ellipse.centerX
        val maxY_1 = maxY - ellipse.centerY
        val minY_1 = minY - ellipse.centerY

        val lineBounds = RectF(minX_1, minY_1, maxX_1, maxY_1)

        if (IntersectionFinder.circleIntersectsRect(ellipse, lineBounds)) return false
        prevPoint = curPoint
    }
    return true
}

fun Polygon.isEllipseSelected(imageItem: ImageItem): Boolean {
    return isRectSelected(imageItem.bounds)
}

fun Polygon.isStrokeSelected(stroke: Stroke): Boolean {
    // Stroke points are stored relative to referencePoint, so each is shifted before testing.
    val offsetX = stroke.referencePoint.x
    val offsetY = stroke.referencePoint.y

    if (stroke.points.size < 6) {
        // a tap is basically count as 1, 2, 3, 4 (depending on samplingRate but approximately)
        // points to create a stroke, which in this case will get selected incorrectly by isStrokeSelected
        // because it only needs to be inside polygon, so isPolylineSelected should be more useful
        return isPolylineSelected(stroke.points.map { Point(it.x + offsetX, it.y + offsetY) })
    } else {
        // Longer strokes only need every point inside; crossings are not checked.
        return stroke.points.all {
            containsPoint(it.x + offsetX, it.y + offsetY)
        }
    }
}

fun Polygon.isTextSelected(item : TextItem) : Boolean {
    return isRectSelected(item.bounds)
}

/**
 * Segments cross when each one's endpoints lie on opposite turns of the other; collinear cases
 * instead need an endpoint within the other segment's box.
 */
private fun segmentsIntersect(p1: Point, q1: Point, p2: Point, q2: Point): Boolean {
    val o1 = orientation(p1, q1, p2)
    val o2 = orientation(p1, q1, q2)
    val o3 = orientation(p2, q2, p1)
    val o4 = orientation(p2, q2, q1)

    if (o1 != o2 && o3 != o4) return true // general cases

    // special cases
    if (o1 == 0 && onSegment(p1, p2, q1)) return true
    if (o2 == 0 && onSegment(p1, q2, q1)) return true
    if (o3 == 0 && onSegment(p2, p1, q2)) return true
    if (o4 == 0 && onSegment(p2, q1, q2)) return true

    return false
}

private fun onSegment(p: Point, q: Point, r: Point): Boolean {
    return q.x <= max(p.x, r.x) && q.x >= min(p.x, r.x) &&
            q.y <= max(p.y, r.y) && q.y >= min(p.y, r.y)
}

/**
 * Sign of the cross product: 0 means collinear, and 1 and 2 are the two turns; e.g. p(0,0),
 * q(1,0), r(1,1) gives -1, hence 2.
 */
private fun orientation(p: Point, q: Point, r: Point): Int {
    val cross = (q.y - p.y) * (r.x - q.x) - (q.x - p.x) * (r.y - q.y)
    return when {
        cross == 0f -> 0
        cross > 0f -> 1
        else -> 2
    }
}

fun List<BaseItem>.itemsInRect(rect: RectF): List<BaseItem> {
    return filter {
        rect.contains(it.bounds)
    }
}

fun List<BaseItem>.itemsInPolygon(polygon: Polygon): List<BaseItem> {
    // Fewer than three points enclose no area; this also keeps containsPoint away from an empty
    // list.
    if (polygon.points.size < 3) return emptyList()
    if (DebugFlags.logSelections) {
        logSelection(polygon.points)
    }

    return filter {
        polygon.bounds.contains(it.bounds) && when (it) {
            is Stroke -> {
                polygon.isStrokeSelected(it)
            }

            is Ellipse -> {
                polygon.isArcSelected(it)
            }

            is ImageItem -> {
                polygon.isEllipseSelected(it)
            }

            is TextItem -> {
                polygon.isTextSelected(it)
            }

            else -> {
                // this when statement will act as an assertion to make sure every item is counted for.
                throw UnsupportedOperationException("Unknown item type: $it")
            }
        }
    }
}

/**
 * Picks the item with the smallest bounds area containing the point. Because the walk is backwards
 * and the comparison strict, ties go to the item later in the list; e.g. two 10x10 items yield the
 * last.
 */
fun List<BaseItem>.findItemAt(x: Float, y: Float): BaseItem? {
    var result: BaseItem? = null
    var minArea = 0f

    for (item in reversed()) {
        val bounds = item.bounds
        if (bounds.contains(x, y)) {
            val area = bounds.width() * bounds.height()
            if (result == null || area < minArea) {
                result = item
                minArea = area
            }
        }
    }

    return result
}

/**
 * The final check covers the closing edge from the last point back to the first.
 */
fun Polygon.crossesPolygon(p1: Point, q1: Point): Boolean {
    if (points.size < 2) return false
    var prev = points[0]
    for (i in 1..<points.size) {
        val curr = points[i]
        if (segmentsIntersect(p1, q1, prev, curr))
            return true
        prev = curr
    }
    return segmentsIntersect(p1, q1, points.last(), points[0])
}

/**
 * For a 9000-character dump, the range 0..2 logs [0,4000), then [4000,8000), then the tail from
 * 8000.
 */
private fun logSelection(list: List<Point>) {
    Log.d("SelectionAlgorithms", "Selection:")
    val string = buildString {
        append("listOf(")
        list.forEach {
            append("(${it.x}f pt ${it.y}f),")
        }
        append(")")
    }
    (0..string.length / 4000).forEach {
        if (((it + 1) * 4000) >= string.length) {
            Log.d("SelectionAlgorithms", string.substring(it * 4000))
        } else {
            Log.d("SelectionAlgorithms", string.substring(it * 4000, (it + 1) * 4000))
        }
    }
}

/**
 * Point at startAngle degrees: centre plus radiusX*cos and radiusY*sin.
 */
private fun endPoint(ellipse: Ellipse): Point {
    return Point(
        ellipse.centerX + (ellipse.radiusX * cos(Math.toRadians(ellipse.startAngle.toDouble()))).toFloat(),
        ellipse.centerY + ellipse.radiusY * sin(Math.toRadians(ellipse.startAngle.toDouble())).toFloat()
    )
}
