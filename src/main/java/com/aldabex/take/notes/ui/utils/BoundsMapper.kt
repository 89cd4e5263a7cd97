package com.aldabex.take.notes.ui.utils

import android.graphics.Rect
import android.graphics.RectF
import annotation.BaseItem
import kotlin.math.ceil
import kotlin.math.floor

/**
 * Maps item bounds through the viewport's offset and zoom into screen pixels.
 */
object BoundsMapper {

    /**
     * Snaps [BaseItem] to integer boundaries and stores result in [result]
     * @param item to snap
     * @param pageState current scaling & offset values
     * @param result where to store snapped position values
     * @return [result] for convenience
     */
    @JvmStatic
    fun mapItemToRect(item: BaseItem, pageState: PageViewport,
                      result: Rect): Rect {
        // Writes into result and returns it, so callers can reuse one Rect across calls.
        return scaleToRect(item.bounds, pageState, result)
    }

    @JvmStatic
    fun mapItemToRectF(item: BaseItem, pageState: PageViewport,
                       result: RectF): RectF {
        return scaleToRectF(item.bounds, pageState, result)
    }

    /**
     * Snaps bounding box to integer boundaries.
     * @param bounds bounds to snap
     * @param pageState setup viewport state
     * @param result where to store snapped position values
     * @return result struct
     */
    @JvmStatic
    fun scaleToRect(bounds: RectF, pageState: PageViewport,
                    result: Rect): Rect {
        val offsetX = pageState.offsetX
        val offsetY = pageState.offsetY
        val zoom = pageState.getZoom()
        // Left and top are floored and right and bottom ceiled, so the integer rect covers the
        // fractional one; for example, 10.2–20.7 becomes 10–21.
        result.left = floor(DisplayUnits.offsetCmToPixels(
            bounds.left, offsetX, zoom)).toInt()
        result.top = floor(DisplayUnits.offsetCmToPixels(
            bounds.top, offsetY, zoom)).toInt()
        result.right = ceil(DisplayUnits.offsetCmToPixels(
            bounds.right, offsetX, zoom)).toInt()
        result.bottom = ceil(DisplayUnits.offsetCmToPixels(
            bounds.bottom, offsetY, zoom)).toInt()
        return result
    }

    @JvmStatic
    fun scaleToRectF(bounds: RectF, pageState: PageViewport,
                     result: RectF): RectF {
        val offsetX = pageState.offsetX
        val offsetY = pageState.offsetY
        val zoom = pageState.getZoom()
        // Same mapping as scaleToRect, but without rounding, keeping sub-pixel positions.
        result.left = DisplayUnits.offsetCmToPixels(bounds.left, offsetX, zoom)
        result.top = DisplayUnits.offsetCmToPixels(bounds.top, offsetY, zoom)
        result.right = DisplayUnits.offsetCmToPixels(bounds.right, offsetX, zoom)
        result.bottom = DisplayUnits.offsetCmToPixels(bounds.bottom, offsetY, zoom)
        return result
    }
}
