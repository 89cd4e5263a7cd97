/*
 * Writes portable note values into the database and mirrors DatabasePortableSource, which reads
 * them back. Each write method issues one save query and passes the object's fields in that
 * query's parameter order. noteExists answers from a single-row query. The mutable data store is
 * passed through unchanged.
 */
package com.aldabex.take.notes.database.portable

import com.aldabex.notes.data.database.Database
import com.aldabex.notes.data.portable.Document
import com.aldabex.notes.data.portable.Image
import com.aldabex.notes.data.portable.Note
import com.aldabex.notes.data.portable.Page
import com.aldabex.notes.data.portable.PortableTarget
import com.aldabex.notes.data.store.MutableDataStore

class DatabasePortableWriter(
    override val mutableDataStore: MutableDataStore,
    private val database: Database
) : PortableTarget {

    override fun writeImage(image: Image) {
        // Each image is saved with the third parameter fixed to false, whatever the source row
        // held.
        database.imageHashQueries.saveContent(image.hash, image.pageId, false)
    }

    override fun writeNote(note: Note) {
        database.noteQueries.saveEntry(
            note.id,
            note.name,
            note.created, note.modified, note.starred,
            note.uiMode, note.currentPage, note.password,
            note.version
        )
    }

    override fun noteExists(note: Note): Boolean {
        // executeAsOne requires the query to yield exactly one row for this id.
        return database.noteQueries.isEntryPinned(note.id).executeAsOne()
    }

    override fun writePage(page: Page) {
        // Arguments are positional, so they must follow the savePage parameter order rather than
        // the field order of Page.
        database.pageQueries.savePage(
            page.pageId, page.noteId,
            page.created, page.modified, page.pageNum,
            page.offsetX, page.offsetY, page.zoom,
            page.fitMode, page.docHash
        )
    }

    override fun writeDocument(doc: Document) {
        database.documentQueries.saveNote(doc.hash, doc.noteId, doc.password)
    }
}
