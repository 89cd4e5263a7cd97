/*
 * Renders a page onto a canvas in two passes. First the background is drawn, either by filling a
 * plain color or by handing it to the drawer that matches its concrete type. Then each item of the
 * page's layer is drawn through the item's own drawer. Both passes use the same viewport for
 * offset and zoom.
 */
package com.aldabex.take.notes.ui.drawers

import android.graphics.Canvas
import annotation.PdfBackground
import com.aldabex.take.notes.ui.utils.PageViewport
import com.aldabex.takenotes.data.Background
import com.aldabex.takenotes.data.BlankBackground
import com.aldabex.takenotes.data.Layer
import com.aldabex.takenotes.data.Page2
import com.aldabex.takenotes.data.PapyrBackground
import com.aldabex.takenotes.data.QuadPaperBackground
import com.aldabex.takenotes.data.RuledPaperBackground

fun drawBackground(bg: Background, pageState: PageViewport, canvas: Canvas) {
    when (bg) {
        is BlankBackground -> {
            canvas.drawColor(bg.getColor())
        }

        is RuledPaperBackground -> {
            RuledPaperBackgroundDrawer.instance.drawBackground(bg, pageState, canvas)
        }

        is QuadPaperBackground -> {
            QuadPaperBackgroundDrawer.instance.drawBackground(bg, pageState, canvas)
        }

        is PapyrBackground -> {
            PapyrBackgroundDrawer.getInstance().drawOnCanvas(bg, pageState, canvas)
        }

        is PdfBackground -> {
            PdfBackgroundDrawer.instance.drawPdfPage(bg, pageState, canvas)
        }

        else -> {
            // Any background subclass not matched above throws instead of leaving the canvas
            // undrawn.
            throw IllegalArgumentException("Unknown background type")
        }
    }
}

fun drawLayer(layer: Layer, pageState: PageViewport, canvas: Canvas) {
    // Items are drawn in list order, so later items cover earlier ones.
    for (item in layer.items) {
        item.drawer.drawOnCanvas(item, pageState, canvas)
    }
}

/**
 * Any overlay is expected to be drawn separately
 */
fun drawPage(page: Page2, pageState: PageViewport, canvas: Canvas) {
    val background = page.background
    // The background must be painted first so the layer items land on top of it; swapping these
    // calls would hide the items.
    drawBackground(background, pageState, canvas)

    val layer = page.layer
    drawLayer(layer, pageState, canvas)
}
