/*
 * One manifest record: a name matched by lookup, a sha1 string and a file.
 */
package com.aldabex.takenotes.model.papyr

import kotlinx.serialization.Serializable

@Serializable
data class PapyrManifestEntry(
    val name: String,
    val sha1: String,
    val file: String
)
