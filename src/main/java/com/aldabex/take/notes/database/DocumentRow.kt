/*
 * Wraps a documents-table cursor and reads each column from the cursor's current row every time a
 * property is accessed.
 */
package com.aldabex.take.notes.database

import android.database.Cursor

internal class DocumentRow(cursor: Cursor) : CursorRow(cursor) {
    private val hashColumn = column("hash")
    private val noteUuidColumn = column("note_uuid")
    private val passwordColumn = column("password")

    val hash: String get() = hashColumn.cursor.getString(hashColumn.columnIndex)
    /**
     * Returns null for a SQL NULL password instead of calling getString on it.
     */
    val password: String? get() = if (passwordColumn.cursor.isNull(passwordColumn.columnIndex)) null else passwordColumn.cursor.getString(passwordColumn.columnIndex)
}
