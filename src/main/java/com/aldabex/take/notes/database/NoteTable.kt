/*
 * Maps rows of the notes table to NoteRow objects and holds the SQL for that table: its creation
 * statement, its column list, and queries for untrashed notes. These queries select notes by the
 * hash of a joined document, by notebook, or by having no notebook at all.
 */
package com.aldabex.take.notes.database

import android.database.Cursor

object NoteTable: CursorMapper<NoteRow>() {

    /**
     * Rows with any non-null trashed value are excluded, and the single parameter is the hash to
     * match.
     */
    private const val SELECT_BY_HASH_SQL = "SELECT notes.* FROM notes\n" +
            "JOIN documents ON uuid=note_uuid\n" +
            "WHERE hash=? AND trashed IS NULL\n"

    /**
     * A note counts as unassigned when its uuid appears in no notebook association row.
     */
    private const val SELECT_UNASSIGNED_SQL = "SELECT * FROM notes\n" +
            "WHERE uuid NOT IN (SELECT note_uuid FROM notebook_note_association) AND trashed IS NULL\n"

    private const val SELECT_BY_NOTEBOOK_SQL = "SELECT notes.* FROM notes\n" +
            "JOIN notebook_note_association ON uuid=note_uuid\n" +
            "WHERE notebook_uuid=? AND trashed IS NULL\n"

    val notesInNotebookSql = SELECT_BY_NOTEBOOK_SQL


    val selectByHashSql = SELECT_BY_HASH_SQL

    val sqlForUnassigned = SELECT_UNASSIGNED_SQL



    override fun mapRow(cursor: Cursor): NoteRow {
        return NoteRow(cursor)
    }

    /**
     * trashed has no default, so new rows start as NULL and match the select queries.
     */
    private val CREATE_TABLE_SQL = "CREATE TABLE notes(\n" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
            "uuid TEXT,\n" +
            "name TEXT,\n" +
            "created INTEGER,\n" +
            "modified INTEGER,\n" +
            "starred INTEGER,\n" +
            "ui_mode INTEGER,\n" +
            "current_page INTEGER,\n" +
            "password TEXT,\n" +
            "version INTEGER DEFAULT 0,\n" +
            "trashed INTEGER);\n"

    /**
     * Lists every column of the table except the autoincrement _id.
     */
    private val COLUMN_NAMES = arrayOf(
            "uuid",
            "name",
            "created",
            "modified",
            "starred",
            "ui_mode",
            "current_page",
            "password",
            "version",
            "trashed")

    val createSql get() = CREATE_TABLE_SQL
    val columns get() = COLUMN_NAMES
}
