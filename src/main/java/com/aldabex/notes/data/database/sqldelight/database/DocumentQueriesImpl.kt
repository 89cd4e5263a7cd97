/*
 * Runs the SQL for the documents table. saveNote inserts a row, and getDocumentsForNote builds a
 * query that runs its SELECT only when executed, mapping each row to a DocumentRow. Queries
 * register in the queries list, and saveNote notifies that list after its insert.
 */
package com.aldabex.notes.data.database.sqldelight.database

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList
import app.data.rows.DocumentRow
import app.data.rows.NoteDao

internal class DocumentQueriesImpl(
    private val database: NotesDatabaseImpl,
    private val driver: SqlDriver,
) : TransacterImpl(driver), NoteDao {
    /**
     * Copy-on-write, so notification can iterate while queries add or remove themselves.
     */
    internal val queries: MutableList<Query<*>> = copyOnWriteList()

    override fun saveNote(
        hash: String?,
        noteUuid: String?,
        password: String?,
    ) {
        driver.execute(589649595, """
        |INSERT INTO documents (hash, note_uuid, password)
        |VALUES (?, ?, ?)
        """.trimMargin(), 3) {
            bindString(1, hash)
            bindString(2, noteUuid)
            bindString(3, password)
        }
        // Tells every registered documents query that its data changed.
        notifyQueries(589649595) { database.documentQueries.queries }
    }

    /**
     * Columns are read by position, so the mapper depends on the table's column order behind
     * SELECT *; id is asserted non-null.
     */
    fun <T : Any> queryDocuments(
        noteUuid: String?,
        mapper: (
            id: Long,
            hash: String?,
            note_uuid: String?,
            password: String?,
        ) -> T,
    ): Query<T> = GetDocumentsForNoteQuery(noteUuid) { cursor ->
        mapper(
            cursor.getLong(0)!!,
            cursor.getString(1),
            cursor.getString(2),
            cursor.getString(3)
        )
    }

    override fun getDocumentsForNote(noteUuid: String?): Query<DocumentRow> = queryDocuments(noteUuid) { id, hash, note_uuid, password ->
        DocumentRow(
            id,
            hash,
            note_uuid,
            password
        )
    }

    private inner class GetDocumentsForNoteQuery<out T : Any>(
        public val noteUuid: String?,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(queries, mapper) {
        override fun execute(): SqlCursor =
            driver.executeQuery(null,
                "SELECT * FROM documents WHERE note_uuid ${ if (noteUuid == null) "IS" else "=" } ?", 1) {
                bindString(1, noteUuid)
            }

        override fun toString(): String = "Document.sq:getDocumentsForNote"
    }
}
