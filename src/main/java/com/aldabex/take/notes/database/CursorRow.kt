package com.aldabex.take.notes.database

import android.database.Cursor

abstract class CursorRow(private val cursor: Cursor) {
    protected fun column(columnName: String): ColumnDelegate = ColumnDelegate(cursor, columnName)

    protected inner class ColumnDelegate(val cursor: Cursor, columnName: String) {
        // Resolved on first access rather than at construction, so a missing column throws only
        // then.
        val columnIndex: Int by lazy { cursor.getColumnIndexOrThrow(columnName) }
    }
}
