/*
 * Holds manifest entries decoded from UTF-8 JSON under the "papyr-manifest-entries" key, and finds
 * one by exact name through binary search.
 */
package com.aldabex.takenotes.model.papyr

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import okio.BufferedSource

@Serializable
data class PapyrManifest(
    @SerialName("papyr-manifest-entries")
    val papyrManifestEntries: List<PapyrManifestEntry>
) {
    // Entries are expected to be sorted by name
    fun find(name: String): PapyrManifestEntry? {
        // A missing name gives a negative index, which becomes null below.
        val index = papyrManifestEntries.binarySearch { it.name.compareTo(name) }
        return if (index >= 0) papyrManifestEntries[index] else null
    }

    companion object {
        @JvmStatic
        fun inflate(json: BufferedSource): PapyrManifest {
            // use closes the source once the whole text is read, even if reading throws.
            val text = json.use { it.readUtf8() }
            return Json.decodeFromString<PapyrManifest>(text)
        }
    }
}
