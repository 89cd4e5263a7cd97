/*
 * Runs the SQL for the images table. saveContent inserts a hash for a page together with a
 * deletion flag, and loadContent wraps the hash-only SELECT as ImageHashRow values. Inserts notify
 * the registered image queries so live results refresh.
 */
package com.aldabex.notes.data.database.sqldelight.database

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList
import app.data.rows.ContentDao
import app.data.rows.ImageHashRow

internal class ImageQueriesImpl(
    private val database: NotesDatabaseImpl,
    private val driver: SqlDriver,
) : TransacterImpl(driver), ContentDao {
    internal val queries: MutableList<Query<*>> = copyOnWriteList()

    override fun loadContent(pageUuid: String?): Query<ImageHashRow> = queryImageHashes(pageUuid) { hash -> ImageHashRow(hash) }

    override fun saveContent(
        hash: String?,
        pageUuid: String?,
        toDelete: Boolean?,
    ) {
        driver.execute(-1274322775, """
        |INSERT INTO images (hash, page_uuid, to_delete)
        |VALUES (?, ?, ?)
        """.trimMargin(), 3) {
            bindString(1, hash)
            bindString(2, pageUuid)
            // true stores 1 and false stores 0; a null flag binds NULL.
            bindLong(3, toDelete?.let { if (it) 1L else 0L })
        }
        notifyQueries(-1274322775) { database.imageHashQueries.queries }
    }

    fun <T : Any> queryImageHashes(
        pageUuid: String?,
        mapper: (hash: String?) -> T,
    ): Query<T> = GetImageHashesForPageNotMarkedForDeletionQuery(pageUuid) { cursor ->
        mapper(
            cursor.getString(0)
        )
    }

    /**
     * Results hold just the hash column, read at index 0.
     */
    private inner class GetImageHashesForPageNotMarkedForDeletionQuery<out T : Any>(
        public val pageUuid: String?,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(queries, mapper) {
        override fun execute(): SqlCursor =
            driver.executeQuery(null,
                "SELECT hash FROM images WHERE page_uuid ${ if (pageUuid == null) "IS" else "=" } ? AND to_delete = 0", 1) {
                bindString(1, pageUuid)
            }

        override fun toString(): String = "Image.sq:getImageHashesForPageNotMarkedForDeletion"
    }
}
