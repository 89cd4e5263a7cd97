/*
 * Draws the rectangle selection tool as a dashed outline. ToolDrawer.mapRect maps the tool's
 * rectangle into screen bounds using the viewport offset and zoom, and the outline is stroked with
 * the shared base paint.
 */
package com.aldabex.take.notes.ui.drawers

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import com.aldabex.take.notes.tools.RectangleSelectionTool
import com.aldabex.take.notes.ui.utils.PageViewport

class RectangleDrawer2(context: Context) : BaseToolDrawer(context) {
    /**
     * The path and bounds are overwritten on each call, so drawing allocates nothing per frame.
     */
    private val path = Path()
    private val bounds = RectF()
    override fun drawOnCanvas(tool: Drawable, pageState: PageViewport, canvas: Canvas) {
        require(tool is RectangleSelectionTool) { "drawable is not of type ${RectangleSelectionTool::class.java.simpleName}" }

        ToolDrawer.mapRect(
            bounds,
            tool.getRect(),
            pageState.offsetX,
            pageState.offsetY,
            pageState.zoom
        )

        path.rewind()
        path.addRect(bounds, Path.Direction.CW)

        canvas.drawPath(
            path,
            paint,
        )
    }
}
