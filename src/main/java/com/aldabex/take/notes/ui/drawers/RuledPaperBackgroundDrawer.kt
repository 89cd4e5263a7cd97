/*
 * Draws ruled paper. It fills the background color, then draws full-width horizontal lines every
 * lineSpacing, scaled by zoom and stroked at lineWeight. The lines are shifted by the vertical
 * offset so they move with the page; no vertical lines are drawn.
 */
package com.aldabex.take.notes.ui.drawers

import android.graphics.Canvas
import android.graphics.Paint
import com.aldabex.take.notes.ui.utils.DisplayUnits
import com.aldabex.take.notes.ui.utils.PageViewport
import com.aldabex.take.notes.utils.threadLocalLazy
import com.aldabex.takenotes.data.RuledPaperBackground

class RuledPaperBackgroundDrawer private constructor() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = -3744001
        style = Paint.Style.STROKE
    }

    fun drawBackground(bg: RuledPaperBackground, pageState: PageViewport, canvas: Canvas) {
        val spacing = DisplayUnits.cmToPixels(bg.lineSpacing, pageState.zoom)
        // With spacing 30 and offsetY 75, 75 % 30 = 15, so the first line is at y 15, which is
        // page pixel 90, the third line.
        var y = spacing - pageState.offsetY % spacing
        paint.strokeWidth = DisplayUnits.cmToPixels(bg.lineWeight, pageState.zoom)

        val viewWidth = pageState.viewWidth
        val viewHeight = pageState.viewHeight

        canvas.drawColor(bg.getColor())
        while (y < viewHeight) {
            canvas.drawLine(0f, y, viewWidth.toFloat(), y, paint)
            y += spacing
        }
    }

    companion object {
        private val INSTANCE by threadLocalLazy { RuledPaperBackgroundDrawer() }

        val instance: RuledPaperBackgroundDrawer
            get() = INSTANCE
    }
}
