/*
 * Reads one stored note back out of the database as portable values: the note row, its pages, the
 * image hashes of a page and the documents attached to the note. Each method runs one query and
 * maps every row to a portable object. Any column asserted with !! throws NullPointerException
 * when it is null. The store provider is passed through unchanged as dataStore.
 */
package com.aldabex.take.notes.database.portable

import com.aldabex.notes.data.database.Database
import com.aldabex.notes.data.portable.Document
import com.aldabex.notes.data.portable.Image
import com.aldabex.notes.data.portable.Note
import com.aldabex.notes.data.portable.Page
import com.aldabex.notes.data.portable.PortableSource
import com.aldabex.notes.data.store.StoreProvider

class DatabasePortableSource(
    override val dataStore: StoreProvider,
    private val database: Database
) : PortableSource {

    override fun listStrokes(pageId: String): List<Image> {
        return database.imageHashQueries.loadContent(pageId).executeAsList().map {
            // A row with a null hash throws here rather than being skipped.
            Image(it.hash!!, pageId)
        }
    }

    override fun findNotebook(noteId: String): Note {
        // executeAsOne throws when no row or more than one row comes back, so noteId must match
        // exactly one note.
        return database.noteQueries.loadEntry(noteId).executeAsOne().run {
            // A null name becomes an empty string and password may stay null; every other column
            // must be non-null.
            Note(
                noteId,
                name?:"",
                created!!,
                modified!!,
                starred!!,
                uiMode!!,
                currentPage!!,
                password,
                version!!
            )
        }
    }

    override fun listPages(noteId: String): List<Page> {
        return database.pageQueries.loadPage(noteId).executeAsList().map {
            Page(
                it.uuid!!, noteId,
                it.created!!, it.modified!!,
                it.pageNum!!, it.offsetX!!, it.offsetY!!,
                it.zoom!!, it.fitMode!!, it.docHash
            )
        }
    }

    override fun listFolders(noteId: String): List<Document> {
        return database.documentQueries.getDocumentsForNote(noteId).executeAsList().map {
            // Only the password may be null; a null hash throws.
            Document(it.hash!!, noteId, it.password)
        }
    }
}
