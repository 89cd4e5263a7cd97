/*
 * Defines the images table, which links an image hash to a page, and SQL that marks rows with
 * to_delete instead of removing them.
 */
package com.aldabex.take.notes.database

import android.database.Cursor

internal object ImagesTable: CursorMapper<HashRow>() {
    override fun mapRow(cursor: Cursor) = HashRow(cursor)

    val createSql = """
        CREATE TABLE images(
        _id INTEGER PRIMARY KEY AUTOINCREMENT,
        hash TEXT,
        page_uuid TEXT,
        to_delete INTEGER);
    """.trimIndent() + "\n"

    val columns = arrayOf("hash", "page_uuid", "to_delete")

    /**
     * The LIMIT 1 subquery marks only one unmarked row, so a hash stored twice on a page needs two
     * calls to mark both.
     */
    val markDeletedByHashSql = """
        UPDATE images
        SET to_delete=1
        WHERE _id IN (SELECT _id FROM images WHERE hash=? AND page_uuid=? AND to_delete=0 LIMIT 1)
        """.trimIndent() + "\n"

    val markDeletedByPageSql = """
        UPDATE images
        SET to_delete=1
        WHERE page_uuid=? AND to_delete=0
        """.trimIndent() + "\n"

    /**
     * Finds the note's pages by their note_uuid in the pages table.
     */
    val markDeletedByNoteSql = """
        UPDATE images
        SET to_delete=1
        WHERE to_delete=0 AND page_uuid IN (SELECT uuid FROM pages WHERE note_uuid=?)
        """.trimIndent() + "\n"
}
