/*
 * Holds the note.json header of a portable archive: the id, name, modification time and format
 * version. A JSON header without a version field decodes with version 1, and SerialName fixes the
 * serialized type name whatever this class is called.
 */
package com.aldabex.take.notes.database.portable

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.aldabex.take.notes.database.portable.PortableNote.Info")
data class NoteInfo(
    val id: String,
    val name: String,
    val modified: Long,
    val version: Int = 1
) {
    override fun toString(): String {
        return "Info(id=$id, name=$name, modified=$modified, version=$version)"
    }
}
