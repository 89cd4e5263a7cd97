/*
 * Draws the lasso selection tool's points as an open, dashed polyline. Each point is mapped to
 * screen pixels through DisplayUnits.offsetCmToPixels using the viewport offset and zoom, and the
 * result is stroked with the base class paint.
 */
package com.aldabex.take.notes.ui.drawers

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import com.aldabex.take.notes.tools.LassoSelectionTool
import com.aldabex.take.notes.ui.utils.DisplayUnits
import com.aldabex.take.notes.ui.utils.PageViewport

class PolylineDrawer(
    context: Context,
) : BaseToolDrawer(context) {
    /**
     * Reused on every call and cleared with rewind, so no Path is allocated per frame.
     */
    private val path = Path()
    override fun drawOnCanvas(tool: Drawable, pageState: PageViewport, canvas: Canvas) {
        // Any other drawable type fails with IllegalArgumentException.
        require(tool is LassoSelectionTool) {
            "drawable is not of type ${LassoSelectionTool::class.java.simpleName}"
        }
        val offsetX = pageState.offsetX
        val offsetY = pageState.offsetY

        val zoom = pageState.zoom

        val points = tool.getPoints()
        // Fewer than two points give no segment, so nothing is drawn.
        if (points.size < 2) return

        path.rewind()
        run {
            val point = points[0]
            path.moveTo(
                DisplayUnits.offsetCmToPixels(point.x, offsetX, zoom),
                DisplayUnits.offsetCmToPixels(point.y, offsetY, zoom)
            )
        }
        // The path is never closed, so no segment joins the last point back to the first.
        for (i in 1 until points.size) {
            val point = points[i]
            path.lineTo(
                DisplayUnits.offsetCmToPixels(point.x, offsetX, zoom),
                DisplayUnits.offsetCmToPixels(point.y, offsetY, zoom)
            )
        }

        canvas.drawPath(path, paint)
    }
}
