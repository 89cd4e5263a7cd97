/*
 * Base class for tool overlay drawers. It builds one dashed, anti-aliased stroke paint in the
 * theme accent color and exposes it to subclasses through the protected paint property.
 */
package com.aldabex.take.notes.ui.drawers

import android.content.Context
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import com.aldabex.take.notes.R
import theme.ThemeUtils

abstract class BaseToolDrawer(context: Context) : CanvasOnlyDrawer() {
    private val strokePaint =
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // Scaling by density keeps the dashes and stroke the same physical size: at density 2
            // the dashes are 16 px on and 8 px off, and the stroke is 2 px wide.
            val scale = context.resources.displayMetrics.density
            style = Paint.Style.STROKE
            pathEffect =
                DashPathEffect(
                    floatArrayOf(8 * scale, 4 * scale),
                    0F
                )
            color = ThemeUtils.resolveColor(context, R.attr.colorAccent, Color.BLUE)
            strokeWidth = 1 * scale
        }

    protected val paint: Paint
        get() = strokePaint
}
