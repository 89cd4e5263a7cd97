/*
 * Lasso selection. onStart resets the point list and bounds for the given page, and onMove appends
 * points and grows the bounds; both invalidate that region. commit turns the points into a
 * Polygon, selects the page's items inside it and reports whether a selection exists, while cancel
 * only deactivates the tool. onStart must run before commit, because page is lateinit.
 */
package com.aldabex.take.notes.tools

import android.content.Context
import android.graphics.RectF
import com.aldabex.take.notes.controller.ToolType
import com.aldabex.take.notes.ui.drawers.PolylineDrawer
import com.aldabex.takenotes.data.Page2

class LassoSelectionTool(context: Context, private val selection: Selection) : SelectTool(ToolType.LASSO_SELECTION_CREATION) {
    private val drawer = PolylineDrawer(context)
    override fun getDrawer() = drawer
    private val points = mutableListOf<Point>()
    private val bounds = RectF()
    private lateinit var page: Page2

    override fun onStart(x: Float, y: Float, pressure: Float, time: Long, page: Page2): Boolean {
        this.page = page
        points.clear()
        points.add(Point(x, y))
        bounds.set(x, y, x, y)
        active = true
        // The bounds only grow during a stroke, so each invalidation covers the whole path drawn
        // so far.
        invalidate(bounds)
        return false
    }

    override fun onMove(x: Float, y: Float, pressure: Float, time: Long): Boolean {
        points.add(Point(x, y))
        bounds.union(x, y)
        invalidate(bounds)
        return false
    }

    override fun cancel(): Boolean {
        active = false
        invalidate(bounds)
        return false
    }

    override fun commit(): Boolean {
        val polygon = Polygon(points)
        val items = page.layer.items
        val selectedItems = items.itemsInPolygon(polygon)
        if (!selectedItems.isEmpty()) {
            selection.select(page, selectedItems)
        }
        active = false
        invalidate(bounds)
        // The result comes from selection.hasSelection(), not from this gesture's hits.
        return selection.hasSelection()
    }

    /**
     * Returns the live list itself, which the next onStart clears.
     */
    fun getPoints(): List<Point> {
        return points
    }
}
