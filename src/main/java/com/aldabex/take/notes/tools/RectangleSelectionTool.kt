/*
 * Rectangular selection. onStart anchors a corner on the given page, and onMove stretches the
 * rectangle to the pointer while invalidating both the old and the new area. commit selects the
 * page's items inside the final rectangle and reports whether a selection exists, while cancel
 * only deactivates the tool. onStart must run before commit, because page is lateinit.
 */
package com.aldabex.take.notes.tools

import android.content.Context
import android.graphics.RectF
import com.aldabex.take.notes.controller.ToolType
import com.aldabex.take.notes.ui.drawers.RectangleDrawer2
import com.aldabex.takenotes.data.Page2

class RectangleSelectionTool(context: Context, private val selection: Selection) : SelectTool(ToolType.RECTANGULAR_SELECTION_CREATION) {
    private val drawer = RectangleDrawer2(context)
    override fun getDrawer() = drawer
    private val rect = RectF()
    private var startX = 0f
    private var startY = 0f
    private val dirtyRect = RectF()
    private lateinit var page: Page2

    override fun onStart(x: Float, y: Float, pressure: Float, time: Long, page: Page2): Boolean {
        this.page = page
        startX = x
        startY = y
        rect.set(x, y, x, y)
        active = true
        invalidate(rect)
        return false
    }

    override fun onMove(x: Float, y: Float, pressure: Float, time: Long): Boolean {
        // Keeps the previous rectangle so that the shrinking side is also redrawn. Example: the
        // old rect is (0,0,10,10) and the move goes to (5,20); the new rect is (0,0,5,20), so the
        // dirty area is (0,0,10,20).
        dirtyRect.set(rect)
        rect.set(startX, startY, x, y)
        // Dragging up or left leaves start past end, so sort swaps the edges. Example: start
        // (10,10) with a move to (2,3) gives (2,3,10,10).
        rect.sort()
        dirtyRect.union(rect)
        invalidate(dirtyRect)
        return false
    }

    override fun cancel(): Boolean {
        active = false
        invalidate(rect)
        return false
    }

    override fun commit(): Boolean {
        val items = page.layer.items
        // Uses the rectangle from the last onMove, or the zero-size start rectangle if the pointer
        // never moved.
        val selectedItems = items.itemsInRect(rect)
        if (!selectedItems.isEmpty()) {
            selection.select(page, selectedItems)
        }
        active = false
        invalidate(rect)
        return selection.hasSelection()
    }

    fun getRect(): RectF {
        return rect
    }
}
