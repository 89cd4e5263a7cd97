/*
 * Maps a note UiMode to a Long column through its int value, and back through UiMode.valueOf after
 * narrowing to Int.
 */
package com.aldabex.notes.data.database

import com.aldabex.notes.data.RepoAccess
import com.squareup.sqldelight.ColumnAdapter

internal object NoteUiModeAdapter : ColumnAdapter<RepoAccess.NoteEntry.UiMode, Long> {
    override fun encode(value: RepoAccess.NoteEntry.UiMode): Long = value.value.toLong()
    override fun decode(databaseValue: Long): RepoAccess.NoteEntry.UiMode = RepoAccess.NoteEntry.UiMode.valueOf(databaseValue.toInt())
}
