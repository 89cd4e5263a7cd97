/*
 * Serializable page description: width, height, a background color string and a list of layers.
 */
package com.aldabex.takenotes.model.papyr

import kotlinx.serialization.Serializable

@Serializable
data class PapyrSpec(
    val name: String,
    val pageWidth: Float,
    val pageHeight: Float,
    val backgroundColor: String,
    val layers: List<PapyrSpecLayer>
)
