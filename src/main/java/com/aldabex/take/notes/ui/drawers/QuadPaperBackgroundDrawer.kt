/*
 * Draws a square grid background. It fills the page color, then draws vertical and horizontal
 * lines every lineSpacing, scaled by zoom and shifted by the viewport offset so the grid scrolls
 * with the page. When boldLine is positive, every boldLine-th page line is drawn at twice the thin
 * weight; otherwise all lines are thin.
 */
package com.aldabex.take.notes.ui.drawers

import android.graphics.Canvas
import android.graphics.Paint
import com.aldabex.take.notes.ui.utils.DisplayUnits
import com.aldabex.take.notes.ui.utils.PageViewport
import com.aldabex.take.notes.utils.threadLocalLazy
import com.aldabex.takenotes.data.QuadPaperBackground

class QuadPaperBackgroundDrawer private constructor() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = -3744001
        style = Paint.Style.STROKE
    }

    fun drawBackground(bg: QuadPaperBackground, pageState: PageViewport, canvas: Canvas) {
        val spacing = DisplayUnits.cmToPixels(bg.lineSpacing, pageState.zoom)
        val bold = bg.boldLine

        val viewWidth = pageState.viewWidth
        val viewHeight = pageState.viewHeight

        // This finds the first visible line position. With spacing 40 and offsetX 100, 100 % 40 =
        // 20, so x = 20, which is page pixel 120.
        var x = spacing - pageState.offsetX % spacing
        var y = spacing - pageState.offsetY % spacing

        val thin = DisplayUnits.cmToPixels(bg.lineWeight, pageState.zoom)
        val thick = thin * 2f

        canvas.drawColor(bg.getColor())
        if (bold > 0) {
            // The counter starts at the page index of the first visible line, so bold lines stay
            // on the same page lines while scrolling. With spacing 40, offsetX 100 and bold 4, the
            // counter is 2 % 4 + 1 = 3, so the line at x 20 is thin and the next one is thick.
            var counter = ((pageState.offsetX / spacing).toInt() % bold) + 1
            while (x < viewWidth) {
                paint.strokeWidth = if (counter % bold == 0) thick else thin
                canvas.drawLine(x, 0f, x, viewHeight.toFloat(), paint)
                x += spacing
                counter++
            }

            counter = ((pageState.offsetY / spacing).toInt() % bold) + 1
            while (y < viewHeight) {
                paint.strokeWidth = if (counter % bold == 0) thick else thin
                canvas.drawLine(0f, y, viewWidth.toFloat(), y, paint)
                y += spacing
                counter++
            }
        } else {
            paint.strokeWidth = thin
            while (x < viewWidth) {
                canvas.drawLine(x, 0f, x, viewHeight.toFloat(), paint)
                x += spacing
            }

            while (y < viewHeight) {
                canvas.drawLine(0f, y, viewWidth.toFloat(), y, paint)
                y += spacing
            }
        }
    }

    companion object {
        private val INSTANCE by threadLocalLazy { QuadPaperBackgroundDrawer() }

        val instance: QuadPaperBackgroundDrawer
            get() = INSTANCE
    }
}
