/*
 * Wraps a database cursor row and exposes its hash column as a nullable string read at the
 * cursor's current position.
 */
package com.aldabex.take.notes.database

import android.database.Cursor

class HashRow(cursor: Cursor) : CursorRow(cursor) {

    private val hashColumn = column("hash")
    private val pageUuid = column("page_uuid")
    private val toDelete = column("to_delete")

    val hash: String?
        get() = hashColumn.cursor.getString(hashColumn.columnIndex)
}
