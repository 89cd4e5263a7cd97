package com.aldabex.take.notes.database

import android.database.Cursor

/**
 * The page-moving statements below only change pages of a single note, found through the given
 * page's uuid. For example, the down-range statement with from 2 and to 5 turns pages 3 to 5 into
 * 2 to 4, which frees slot 5.
 */
object PageTable : CursorMapper<PageRow>() {
    /**
     * A page inserted without view settings starts at zoom 1 with zero offsets.
     */
    val createSql = """CREATE TABLE pages(
_id INTEGER PRIMARY KEY AUTOINCREMENT,
uuid TEXT,
note_uuid TEXT,
created INTEGER,
modified INTEGER,
page_num INTEGER,
offset_x REAL DEFAULT 0,
offset_y REAL DEFAULT 0,
zoom REAL DEFAULT 1,
fit_mode INTEGER DEFAULT 0,
doc_hash TEXT);
"""

    val columns = arrayOf("uuid", "note_uuid", "created", "modified",
            "page_num", "offset_x", "offset_y", "zoom", "fit_mode", "doc_hash")

    override fun mapRow(cursor: Cursor): PageRow {
        return PageRow(cursor)
    }

    val primaryKey = arrayOf("uuid")
    val idColumns = primaryKey
    val modifiedColumns = arrayOf("modified")

    /**
     * Increments the page numbers in [from, to) of the note that owns the given page
     */
    val movePagesUpRangeSql = """UPDATE pages
SET page_num = page_num + 1
WHERE note_uuid = (SELECT note_uuid FROM pages WHERE uuid = ?) AND page_num >= ? AND page_num < ?
"""

    /**
     * Decrements the page numbers in (from, to] of the note that owns the given page
     */
    val movePagesDownRangeSql = """UPDATE pages
SET page_num = page_num - 1
WHERE note_uuid = (SELECT note_uuid FROM pages WHERE uuid = ?) AND page_num > ? AND page_num <= ?
"""

    /**
     * Decrements the page numbers of all pages after the given page in its note
     */
    val movePagesDownFromSql = """UPDATE pages
SET page_num = page_num - 1
WHERE note_uuid = (SELECT note_uuid FROM pages WHERE uuid = ?) AND page_num > (SELECT page_num FROM pages WHERE uuid = ?)
"""

    /**
     * Increments the page numbers of the note's pages from the given page number on
     */
    val movePagesUpFromNoteSql = """UPDATE pages
SET page_num = page_num + 1
WHERE note_uuid = ? AND page_num >= ?
"""
}
