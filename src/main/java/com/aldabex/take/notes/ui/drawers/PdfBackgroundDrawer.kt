package com.aldabex.take.notes.ui.drawers

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.Log
import annotation.PdfBackground
import com.radaee.pdf.Matrix
import com.aldabex.take.notes.ui.utils.DisplayUnits
import com.aldabex.take.notes.ui.utils.PageViewport
import com.aldabex.take.notes.utils.AnalyticsEvents
import com.aldabex.take.notes.utils.DebugFlags
import com.aldabex.take.notes.utils.threadLocalLazy

/**
 * One instance per thread, so the cached bitmap and paints are never shared between threads.
 */
class PdfBackgroundDrawer private constructor() {
    private var cachedBitmap: Bitmap? = null

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        textAlign = Paint.Align.CENTER
    }

    fun drawPdfPage(bg: PdfBackground, pageState: PageViewport, canvas: Canvas) {
        val page = bg.page
        // Without a page, a placeholder message is drawn instead; its text size scales with zoom.
        if (page == null) {
            canvas.drawColor(Color.WHITE)
            textPaint.textSize = 40f * pageState.zoom
            canvas.drawText(
                "Failed to load PDF page.",
                canvas.width / 2f,
                canvas.height / 2f,
                textPaint
            )

            return
        }

        var bitmap = cachedBitmap
        // Reuse the cached bitmap only while it matches the view size; any resize allocates a new
        // one.
        if (bitmap == null || bitmap.width != pageState.viewWidth || bitmap.height != pageState.viewHeight) {
            bitmap = null
        }
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(pageState.viewWidth, pageState.viewHeight, Bitmap.Config.ARGB_8888)
            cachedBitmap = bitmap
        }

        // The bitmap is reused, so the previous frame must be cleared first.
        bitmap.eraseColor(Color.WHITE)

        // Get the dimensions of the PDF page.
        val pageWidth = bg.pageWidth.toFloat()
        val pageHeight = bg.pageHeight.toFloat()

        // Calculate scaleX and scaleY using pageWidth and pageHeight, in relation to bg.width
        // and bg.height. bg.width and bg.height are in cm, so they are converted
        // into pixels as displayed on screen.
        val scaleX = DisplayUnits.cmToPixels(bg.width, pageState.zoom) / pageWidth
        // E.g. 21 cm spanning 1050 px over a 595-wide page gives scaleX about 1.76. The matrix
        // below negates scaleY and shifts by pageHeight * scaleY to flip the bottom-up PDF y axis.
        val scaleY = DisplayUnits.cmToPixels(bg.height, pageState.zoom) / pageHeight

        if (DebugFlags.verbose) {
            Log.d("PdfBackgroundDrawer", "PDF Page Width: $pageWidth (${bg.width} cm)")
            Log.d("PdfBackgroundDrawer", "PDF Page Height: $pageHeight (${bg.height} cm)")
            Log.d("PdfBackgroundDrawer", "scaleX: $scaleX")
            Log.d("PdfBackgroundDrawer", "scaleY: $scaleY")
        }

        // Create a Matrix to render the PDF page at the correct scale, location, and orientation.
        val matrix = Matrix(
            scaleX,
            -scaleY,
            -pageState.offsetX,
            pageHeight * scaleY - pageState.offsetY
        )

        // Render the page into the bitmap.
        try {
            page.g(bitmap, matrix)
        } catch (e: Exception) {
            // A render failure is only logged; the white bitmap is still drawn.
            AnalyticsEvents.logException(e)
        }


        // Release the Matrix.
        matrix.a()

        // Draw the bitmap at position 0x0.
        canvas.drawBitmap(bitmap, 0f, 0f, null)
    }

    companion object {
        private val INSTANCE by threadLocalLazy { PdfBackgroundDrawer() }

        val instance: PdfBackgroundDrawer
            get() = INSTANCE
    }
}
