/*
 * Draws a note's text onto a Canvas, choosing by format version between splitting on newlines
 * (versions below 3) and a wrapped layout that TextLayouts builds for a given width. Both paths
 * size the caller's TextPaint from points to pixels, translate to (x, y) and then scale. As a
 * result, x and y are in unscaled canvas units, while glyphs and the wrap width are scaled. The
 * canvas state is restored in finally, even if drawing throws, and the caller-owned paint and font
 * metrics are left modified afterwards.
 */
@file:JvmName("TextRenderer")

package com.aldabex.take.notes.ui.drawers

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.TextPaint
import com.aldabex.take.notes.ui.utils.DisplayUnits
import textlayout.TextLayouts

internal fun drawText(
    canvas: Canvas, paint: TextPaint, metrics: Paint.FontMetrics,
    version: Int, text: String, textSize: Float, textColor: Int,
    drawingCache: Boolean, highresMode: Boolean,
    x: Float, y: Float, scale: Float, width: Int
) {
    // Versions 0 to 2 take no width and never wrap, so only explicit newlines break lines.
    if (version < 3) {
        drawPlainLines(
            canvas, paint, metrics, text, textSize, textColor, drawingCache,
            highresMode, x, y, scale
        )
    } else {
        drawLayout(
            canvas, paint, metrics, text, textSize, textColor, drawingCache,
            highresMode, x, y, scale, width
        )
    }
}

private fun drawPlainLines(
    canvas: Canvas, paint: TextPaint, fontMetrics: Paint.FontMetrics,
    text: String, textSize: Float, textColor: Int, drawingCache: Boolean,
    highresMode: Boolean, x: Float, y: Float, scale: Float
) {
    paint.color = textColor
    paint.style = Paint.Style.FILL
    paint.textSize = textSize * DisplayUnits.pixelsPerPoint
    val saveCount = canvas.save()
    try {
        canvas.translate(x, y)
        canvas.scale(scale, scale)
        // Line spacing of the current font, used to advance from line to line
        val height = paint.getFontMetrics(fontMetrics)
        // The first baseline is placed so the line's bottom lands at one line height; for example,
        // a spacing of 20 and a bottom of 4 put the baselines at 16, 36 and 56.
        var textY = height - fontMetrics.bottom
        for (line in text.split("\n")) {
            // Cached, non-high-res rendering paints a white fill and then a textColor stroke over
            // it; when drawingCache and highresMode are both set, neither branch runs and nothing
            // is drawn.
            if (drawingCache && !highresMode) {
                paint.color = Color.WHITE
                paint.style = Paint.Style.FILL
                canvas.drawText(line, 0f, textY, paint)
                paint.color = textColor
                paint.style = Paint.Style.STROKE
                canvas.drawText(line, 0f, textY, paint)
            } else if (!drawingCache) {
                canvas.drawText(line, 0f, textY, paint)
            }
            textY += height
        }
    } finally {
        canvas.restoreToCount(saveCount)
    }
}

private fun drawLayout(
    canvas: Canvas, paint: TextPaint, fontMetrics: Paint.FontMetrics,
    text: String, textSize: Float, textColor: Int, drawingCache: Boolean,
    highresMode: Boolean, x: Float, y: Float, scale: Float, width: Int
) {
    paint.textSize = textSize * DisplayUnits.pixelsPerPoint
    paint.getFontMetrics(fontMetrics)
    val saveCount = canvas.save()
    try {
        canvas.translate(x, y)
        canvas.scale(scale, scale)
        val textLayout = TextLayouts.buildLayout(text, paint, width)
        if (drawingCache && !highresMode) {
            paint.color = Color.WHITE
            paint.style = Paint.Style.FILL
            textLayout.draw(canvas)
            paint.color = textColor
            paint.style = Paint.Style.STROKE
            textLayout.draw(canvas)
        } else if (!drawingCache) {
            paint.color = textColor
            paint.style = Paint.Style.FILL
            textLayout.draw(canvas)
        }
    } finally {
        canvas.restoreToCount(saveCount)
    }
}
