/*
 * Maps rows of the notebooks table to NotebookRow objects and holds the table's create statement
 * and column lists.
 */
package com.aldabex.take.notes.database

import android.database.Cursor

object NotebookTable : CursorMapper<NotebookRow>() {
    val createSql: String = """CREATE TABLE notebooks(
_id INTEGER PRIMARY KEY AUTOINCREMENT,
uuid TEXT,
name TEXT,
created INTEGER,
modified INTEGER);
"""
    val columns: Array<String> = arrayOf("uuid", "name", "created", "modified")
    val modifiedColumns: Array<String> = arrayOf("modified")

    override fun mapRow(cursor: Cursor): NotebookRow = NotebookRow(cursor)
}
