/*
 * Serializable flat record of a page's type name, width, height and integer color.
 */
package com.aldabex.take.notes.ui.utils

import kotlinx.serialization.Serializable

@Serializable
internal data class PageConfigSurrogate(
    val type: String,
    val width: Float,
    val height: Float,
    val color: Int
)
