/*
 * Holds the SQL for the notebook-to-note association table, and turns each cursor row of it into a
 * NotebookNoteRow.
 */
package com.aldabex.take.notes.database

import android.database.Cursor

object NotebookNoteTable : CursorMapper<NotebookNoteRow>() {

    override fun mapRow(cursor: Cursor) = NotebookNoteRow(cursor)

    /**
     * The join to notes leaves out notes with a non-null trashed value; bind the notebook uuid to
     * the single ?.
     */
    val countNotesSql get() = """SELECT COUNT(*) FROM notebook_note_association
JOIN notes ON note_uuid=uuid
WHERE notebook_uuid=? AND trashed IS NULL
"""

    val createSql get() = """CREATE TABLE notebook_note_association(
_id INTEGER PRIMARY KEY AUTOINCREMENT,
notebook_uuid TEXT,
note_uuid TEXT);
"""
}
