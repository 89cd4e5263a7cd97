package com.aldabex.takenotes.model.papyr

import com.aldabex.take.notes.ui.drawers.SvgSwatch
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * One layer inside a papyr spec. `xFill` / `yFill` hold one of the FILL_* modes.
 * `swatch` is not serialized.
 */
@Serializable
data class PapyrSpecLayer(
    val src: String,
    val width: Float,
    val height: Float,
    val xFill: String,
    val yFill: String,
    val leftMargin: Float,
    val topMargin: Float,
) {
    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore it; it stays null
     * after decoding until something assigns it.
     */
    @Transient var swatch: SvgSwatch? = null

    companion object {
        const val FILL_SINGLE = "single"
        const val FILL_STRETCH = "stretch"
        const val FILL_PATTERN = "pattern"
    }
}
