/*
 * Exposes one note record from a Cursor. Each explicit getter reads its column again on every
 * access, so a value follows whatever row the cursor is on.
 */
package com.aldabex.take.notes.database

import android.database.Cursor

class NoteRow(cursor: Cursor) : CursorRow(cursor) {
    private val uuidColumn = column("uuid")
    private val nameColumn = column("name")
    private val createdColumn = column("created")
    private val modifiedColumn = column("modified")

    val created: Long
        get() = createdColumn.getColumnLong()

    val uuid: String
        get() = uuidColumn.getColumnString()

    val modified: Long
        get() = modifiedColumn.getColumnLong()

    val name: String
        get() = nameColumn.getColumnString()

    /**
     * The remaining fields are read through column delegates instead of explicit getters.
     */
    val starred: Int by column("starred")
    val uiMode: Int by column("ui_mode")
    val currentPage: Int by column("current_page")
    val password: String? by column("password")
    val version: Int by column("version")
    val trashed: Long? by column("trashed")
}
