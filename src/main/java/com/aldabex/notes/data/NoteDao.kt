/*
 * Contract for the notes database. Reads return RepoAccess rows (NoteEntry, PageEntry) and
 * Notebook objects, while inserts take the portable Note, Page, Image and Document records. A
 * nullable return means no row matched. Transactions are driven by the separate beginTransaction,
 * commitTransaction and endTransaction calls.
 */
package com.aldabex.notes.data

import com.aldabex.notes.data.portable.Document
import com.aldabex.notes.data.portable.Image
import com.aldabex.notes.data.portable.Note
import com.aldabex.notes.data.portable.Page

/**
 * Data access for the notes database: notebooks, notes, pages, image links and documents.
 */
interface NoteDao {
    fun close()
    fun isOpen(): Boolean
    fun beginTransaction()
    fun endTransaction()
    fun commitTransaction()
    fun getLatestPageModified(): Long
    fun getLatestNotebookModified(): Long
    fun getNotes(trashed: Boolean): List<RepoAccess.NoteEntry>
    fun getTrashedNotes(): List<RepoAccess.NoteEntry>
    fun countNotes(trashed: Boolean): Long
    fun countPagesInNote(noteId: String): Long
    fun setNoteVersion(noteId: String, version: Int)
    /**
     * Document passwords are addressed by the docHash and noteId pair, as are the reads in
     * getDocumentPassword and the writes in insertDocumentRecord.
     */
    fun setDocumentPassword(docHash: String, noteId: String, password: String?)
    fun getNotesInNotebook(notebookId: String, order: Int): List<RepoAccess.NoteEntry>
    /**
     * Note here is the imported portable Note, not the abstract Note in this package; the same
     * holds for insertNote and hasNote.
     */
    fun getNote(noteId: String): Note?
    fun createNotebook(name: String, created: Long, modified: Long): String
    fun insertNote(note: Note)
    fun deleteNote(noteId: String): Boolean
    /**
     * Takes a nullable time, the same type as NoteEntry.trashed.
     */
    fun setNoteTrashed(noteId: String, trashed: Long?)
    fun setNotePassword(noteId: String, password: String?)
    fun createNote(name: String, created: Long, modified: Long): String
    fun getNoteIdForPage(pageId: String): String?
    fun getPageIdsForNote(noteId: String): List<String>
    /**
     * Takes the RepoAccess row, which carries the dirty flags its setters raise.
     */
    fun updateNote(noteEntry: RepoAccess.NoteEntry): Boolean
    fun getNotebook(notebookId: String): Notebook?
    fun getNotebooks(order: Int): List<Notebook>
    fun deleteNotebook(notebookId: String): Boolean
    fun updateNotebook(notebookEntry: Notebook): Boolean
    fun removeNoteFromNotebook(noteId: String, notebookId: String): Boolean
    fun removeNotebookLinksForNote(noteId: String): Boolean
    fun countNotesInNotebook(notebookId: String): Int
    fun getNotesByDocHash(docHash: String): List<RepoAccess.NoteEntry>
    fun addNoteToNotebook(noteId: String, notebookId: String)
    fun getNoteEntry(noteId: String): RepoAccess.NoteEntry?
    fun insertPage(page: Page)
    fun deletePage(pageId: String): Boolean
    fun deletePagesForNote(noteId: String): Boolean
    fun getImagesForPage(pageId: String): List<Image>
    fun getPage(pageId: String): RepoAccess.PageEntry?
    fun setPageNumber(pageId: String, pageNum: Int): Boolean
    /**
     * Every layout field of a page is given at creation; fitMode is the PageEntry enum and docHash
     * may be null.
     */
    fun createPage(noteId: String, created: Long, modified: Long, pageNum: Int, offsetX: Float, offsetY: Float, zoom: Float, fitMode: RepoAccess.PageEntry.FitMode, docHash: String?): String
    /**
     * Like updateNote, this takes the flagged row; PageEntry.hasChanges tells whether any flagged
     * field was set.
     */
    fun updatePage(pageEntry: RepoAccess.PageEntry): Boolean
    fun copyImages(fromPageId: String, toPageId: String)
    fun getDocumentHashesForNote(noteId: String): List<String>
    fun hasImage(imageHash: String): Boolean
    fun hasDocument(noteId: String, docHash: String): Boolean
    fun hasDocumentHash(docHash: String): Boolean
    fun getNotesOrdered(order: Int): List<RepoAccess.NoteEntry>
    fun hasNote(note: Note): Boolean
    fun getAllPagesInNote(noteId: String): List<Page>
    fun getPageByNumber(noteId: String, pageNum: Int): RepoAccess.PageEntry?
    fun getStarredNotes(): List<RepoAccess.NoteEntry>
    fun insertImage(image: Image)
    fun getPageDocHash(pageId: String): String?
    fun setPageDocHash(pageId: String, docHash: String?)
    fun getDocumentsForNote(noteId: String): List<Document>
    fun getDocumentPassword(docHash: String, noteId: String): String?
    fun insertImageRecord(imageHash: String, pageId: String, toDelete: Boolean)
    fun markImageDeleted(imageHash: String, pageId: String)
    /**
     * A Set is returned, so each string appears at most once.
     */
    fun deleteUnusedImages(): Set<String>
    fun removeDocumentIfUnused(docHash: String, noteId: String)
    fun insertDocument(doc: Document)
    fun insertDocumentRecord(docHash: String, noteId: String, password: String?)
    fun deleteDocumentsForNote(noteId: String)
}
