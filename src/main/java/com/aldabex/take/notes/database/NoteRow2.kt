package com.aldabex.take.notes.database

import android.database.Cursor

class NoteRow2(cursor: Cursor) : CursorRow(cursor) {
    val uuid: String by column("uuid")
    val name: String? by column("name")
    val created: Long by column("created")
    val modified: Long by column("modified")
    val starred: Int by column("starred")
    val uiMode: Int by column("ui_mode")
    val currentPage: Int by column("current_page")
    val password: String? by column("password")
    val version: Int by column("version")
    /**
     * A null trashed marks a note outside the trash; NotebookNoteTable.countQuery counts only such
     * notes.
     */
    val trashed: Long? by column("trashed")
}
