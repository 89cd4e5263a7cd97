/*
 * Extends NoteQueries with the operations that change the library. It stores images and documents
 * from okio streams and creates, moves, copies and deletes notes, pages and notebooks. It also
 * trashes and restores notes, and merges or duplicates whole notes. Callers get separate read and
 * write Lock objects through getReadLock and getWriteLock. replaceStores swaps the underlying
 * store and DAO as one call.
 */
package com.aldabex.notes.data

import com.aldabex.notes.NoteOpenException
import com.aldabex.notes.data.RepoAccess.NoteEntry
import com.aldabex.notes.data.RepoAccess.PageEntry
import com.aldabex.notes.data.portable.NoteImportStrategy
import com.aldabex.notes.data.portable.PortableSource
import com.aldabex.notes.data.proto.PageProto
import com.aldabex.notes.data.store.MutableDataStore
import java.util.concurrent.locks.Lock
import okio.BufferedSink
import okio.Source

/**
 * Read and write access to the note library, on top of [NoteQueries].
 */
interface NoteRepository : NoteQueries {
    fun savePageProto(pageId: String, page: PageProto): Boolean
    fun updateDatabase()
    fun removeImage(imageHash: String, pageId: String)
    fun storeImage(doc: Source): String
    fun storeDocument(doc: Source): String
    /**
     * Takes a writer function instead of a Source; SavePageProtoEncoder has exactly this shape for
     * writing an encoded PageProto.
     */
    fun writeImage(saveBlock: (BufferedSink) -> Unit): String
    fun getWriteLock(): Lock
    fun getReadLock(): Lock
    fun removeNoteFromNotebook(noteId: String, notebookId: String): Boolean
    fun addImage(imageHash: String, pageId: String, flag: Boolean)
    /** Deletes the stored document file with this hash (ImportDocumentActivity drops an unused import). */
    fun deleteImage(hash: String): Boolean
    fun deleteDocument(docHash: String): Boolean
    fun addNoteToNotebook(noteId: String, notebookId: String)
    fun insertDocument(docHash: String, noteId: String, password: String?)
    /**
     * For Java callers the annotation declares NoteOpenException as checked; read its reason to
     * tell a wrong password from other failures.
     */
    @Throws(NoteOpenException::class)
    fun upgradeNote(noteId: String, password: String?)
    fun deletePage(pageId: String): Boolean
    fun deleteNote(noteId: String)
    fun trashNote(noteId: String)
    fun restoreNote(noteId: String)
    fun cleanupImages()
    fun updateNote(noteEntry: NoteEntry): Boolean
    fun updateNotebook(notebookEntry: Notebook): Boolean
    fun deleteNotebook(notebookId: String): Boolean
    fun createNotebook(name: String): Notebook
    fun createNote(name: String?, notebookId: String?): NoteEntry
    fun insertPageProto(noteId: String, i: Int, offsetX: Float, offsetY: Float, zoom: Float, fitMode: PageEntry.FitMode, docHash: String?, proto: PageProto?): PageEntry
    fun savePage(pageEntry: PageEntry): Boolean
    fun movePage(pageId: String, position: Int): Boolean
    fun setPageDocument(pageEntry: PageEntry, hash: String?, noteId: String, password: String?)
    fun copyPage(fromPageId: String, fromNoteId: String, fromPassword: String?, toNoteId: String, toPassword: String?, toPageNum: Int, offsetX: Float, offsetY: Float, zoom: Float, fitMode: PageEntry.FitMode): PageEntry
    /**
     * Suspends; progress receives two Int values and defaults to a no-op, so callers may leave it
     * out.
     */
    suspend fun mergeNoteFrom(source: PortableSource, noteId: String, notebookId: String?, strategy: NoteImportStrategy, progress: suspend (Int, Int) -> Unit = { _, _ -> }): String
    suspend fun duplicateNote(noteId: String, notebookId: String?): String
    /**
     * Takes the MutableDataStore and the NoteDao together, so both are replaced in one call.
     */
    fun replaceStores(store: MutableDataStore, dataAccessObject: NoteDao)
}
