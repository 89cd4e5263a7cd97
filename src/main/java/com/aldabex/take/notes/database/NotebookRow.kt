package com.aldabex.take.notes.database

import android.database.Cursor

/**
 * One row of the notebooks table. Getters read the cursor's current row on every access.
 */
class NotebookRow(cursor: Cursor) : CursorRow(cursor) {
    val uuid: String by column("uuid")
    val name: String by column("name")
    val created: Long by column("created")
    val modified: Long by column("modified")
}
