package com.aldabex.take.notes.database

import android.database.Cursor

/**
 * Maps a notebook_note_association row; NotebookNoteTable.mapRow builds it from a cursor.
 */
class NotebookNoteRow(cursor: Cursor): CursorRow(cursor) {
    val notebookUuid: String by column("notebook_uuid")

    init {
        // The note_uuid column is looked up but not exposed.
        column("note_uuid")
    }
}
