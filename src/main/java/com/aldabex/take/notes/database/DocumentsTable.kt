/*
 * Describes the documents table: the SQL that creates it, the column names to query, and how each
 * cursor maps to a DocumentRow.
 */
package com.aldabex.take.notes.database

import android.database.Cursor

internal object DocumentsTable: CursorMapper<DocumentRow>() {
    override fun mapRow(cursor: Cursor) = DocumentRow(cursor)

    val createSql = """
        CREATE TABLE documents(
        _id INTEGER PRIMARY KEY AUTOINCREMENT,
        hash TEXT,
        note_uuid TEXT,
        password TEXT);
    """.trimIndent() + "\n"

    /**
     * Leaves out the _id column.
     */
    val columns = arrayOf("hash", "note_uuid", "password")
}
