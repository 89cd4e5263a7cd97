/*
 * AppRepo serves all note, notebook, page, image and document operations by pairing a NoteDao,
 * which holds the rows, with a MutableDataStore, which holds page files and hash-keyed images and
 * documents. One ReentrantReadWriteLock guards both. Reads go through readLocked, and every change
 * goes through transact, which holds the write lock and commits or discards the store and dao work
 * together. Deletions follow one pattern: remove the rows first, then delete a stored blob only
 * when no row still references its hash. portableReader and portableWriter expose the same live
 * state for import and duplication, and replaceStores swaps both backends in place.
 */
package com.aldabex.notes.data

import android.util.Log
import com.aldabex.notes.DocOpenException
import com.aldabex.notes.NoteOpenException
import com.aldabex.notes.data.RepoAccess.NoteEntry
import com.aldabex.notes.data.RepoAccess.PageEntry
import com.aldabex.notes.data.portable.Document
import com.aldabex.notes.data.portable.Image
import com.aldabex.notes.data.portable.Note
import com.aldabex.notes.data.portable.NoteImportStrategy
import com.aldabex.notes.data.portable.Page
import com.aldabex.notes.data.portable.PortableSource
import com.aldabex.notes.data.portable.PortableTarget
import com.aldabex.notes.data.portable.copyNoteFrom
import com.aldabex.notes.data.proto.PageProto
import com.aldabex.notes.data.store.MutableDataStore
import com.aldabex.take.notes.database.DocumentManager
import com.aldabex.take.notes.utils.CryptoUtils
import com.aldabex.take.notes.utils.DebugFlags
import com.aldabex.take.notes.utils.AnalyticsEvents.logEvent
import com.aldabex.take.notes.utils.AnalyticsEvents.logException
import com.aldabex.takenotes.data.PdfRequest
import java.io.Closeable
import java.io.IOException
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write
import okio.BufferedSink
import okio.Source
import okio.buffer

class AppRepo(
    private var dataStore: MutableDataStore,
    dao: NoteDao
) : Repository, Closeable {

    /**
     * Replaced only by replaceStores, so callers should not keep a reference across a store swap.
     */
    var dao: NoteDao = dao
        private set

    /**
     * Shared by every read and write here and handed out by getReadLock and getWriteLock. Its
     * write lock is reentrant, so nested transact calls on one thread do not deadlock, as in
     * deletePage calling deletePageFile or copyPage calling insertPageProto. A thread that holds
     * only the read lock cannot take the write lock, so transact must never run inside readLocked.
     */
    private val lock = ReentrantReadWriteLock()

    companion object {
        private val TAG = AppRepo::class.java.simpleName
    }

    private inline fun <T> readLocked(block: () -> T): T =
        lock.read(block)

    // Runs the block under the write lock, inside a store transaction nested in a dao transaction.
    private inline fun <T> transact(block: (NoteDao, MutableDataStore) -> T): T =
        lock.write {
            // The order is dao begin, then store begin, then the block. If the block throws, the
            // store is discarded and the throwable is rethrown, so commitTransaction is skipped.
            // The store commits before the dao, and endTransaction runs on every path.
            val d = dao
            d.beginTransaction()
            try {
                val s = dataStore
                s.begin()
                val result = try {
                    block(d, s)
                } catch (e: Throwable) {
                    s.discard()
                    throw e
                }
                s.commit()
                d.commitTransaction()
                result
            } finally {
                d.endTransaction()
            }
        }

    /**
     * Returns null both when the store has no file for the page and when decoding hits an
     * IOException, which is logged. Callers cannot tell these two cases apart.
     */
    override fun getPageProto(pageId: String): PageProto? = readLocked {
        try {
            dataStore.readPage(pageId)?.buffer()?.use { source ->
                PageProto.ADAPTER.decode(source)
            }
        } catch (e: IOException) {
            logException(e)
            null
        }
    }

    override fun savePageProto(pageId: String, page: PageProto): Boolean =
        transact { _, s ->
            try {
                // The IOException is caught inside the block, so transact sees a normal return and
                // commits. The caller learns of the failure only through the false result.
                s.writePage(pageId) { sink -> PageProto.ADAPTER.encode(sink, page) }
                true
            } catch (e: IOException) { logException(e); false }
        }

    /**
     * The hashes are read before the note's document rows are deleted, because afterwards the
     * lookup would return nothing. Each blob is removed only if no remaining row uses its hash.
     * For example, if hash H is linked to notes A and B, removing A leaves B's row, and H's file
     * is kept.
     */
    private fun removeNoteDocuments(noteId: String) {
        transact { d, s ->
            val links = d.getDocumentHashesForNote(noteId)
            d.deleteDocumentsForNote(noteId)

            links.forEach { hash ->
                if (!d.hasDocumentHash(hash)) {
                    s.deleteDocument(hash)
                    if (DebugFlags.LOG_DEBUG) Log.d(TAG, "Document deleted: $hash")
                    logEvent("Delete Document")
                }
            }
        }
    }

    private fun deletePageFile(pageId: String): Boolean =
        transact { _, s ->
            s.deletePage(pageId)
        }

    override fun getPortableSource(): PortableSource = portableReader
    override fun countNotes(): Long = readLocked { dao.getLatestNotebookModified() }

    // Looks up an id that matches nothing, so the dao is queried once.
    override fun updateDatabase() {
        readLocked { dao.getNote("invalid id") }
    }

    override fun getRecentNotes(): List<NoteEntry> = readLocked { dao.getNotes(false) }
    override fun listNotesByStatus(status: Int): List<NoteEntry> =
        readLocked { dao.getNotesOrdered(status) }

    override fun getAllNotes(): List<NoteEntry> = readLocked { dao.getNotes(false) }

    override fun getStarredNotes(): List<NoteEntry> = readLocked { dao.getStarredNotes() }

    override fun getArchivedNotes(): List<NoteEntry> = readLocked { dao.getTrashedNotes() }

    override fun listNotes(flag: Boolean): List<NoteEntry> =
        readLocked { dao.getNotes(flag) }

    override fun countNotesFiltered(flag: Boolean): Long =
        readLocked { dao.countNotes(flag) }

    override fun countAllPages(): Long = readLocked { dao.getLatestPageModified() }

    override fun countPages(noteId: String): Long =
        readLocked { dao.countPagesInNote(noteId) }

    override fun listNoteEntriesForDoc(docHash: String): List<NoteEntry> =
        readLocked { dao.getNotesByDocHash(docHash) }

    /**
     * Passes 0 as the second dao argument, so this returns the same list as
     * listNotesPaged(notebookId, 0).
     */
    override fun listNotesInFolder(notebookId: String): List<NoteEntry> =
        readLocked { dao.getNotesInNotebook(notebookId, 0) }

    override fun listNotesPaged(notebookId: String, i: Int): List<NoteEntry> =
        readLocked { dao.getNotesInNotebook(notebookId, i) }

    override fun countNotesInNotebook(notebookId: String): Int =
        readLocked { dao.countNotesInNotebook(notebookId) }

    override fun getDocumentPassword(docHash: String, noteId: String): String? =
        readLocked { dao.getDocumentPassword(docHash, noteId) }

    /**
     * Same as listNotebooks(0).
     */
    override fun getNotebooks(): List<Notebook> =
        readLocked { dao.getNotebooks(0) }

    override fun listNotebooks(i: Int): List<Notebook> =
        readLocked { dao.getNotebooks(i) }

    override fun getNotebook(notebookId: String): Notebook? =
        readLocked { dao.getNotebook(notebookId) }

    override fun getNote(noteId: String): NoteEntry? =
        readLocked { dao.getNoteEntry(noteId) }

    override fun getPage(pageId: String): PageEntry? =
        readLocked { dao.getPage(pageId) }

    override fun getPageByIndex(noteId: String, pageNum: Int): PageEntry? =
        readLocked { dao.getPageByNumber(noteId, pageNum) }

    override fun listPageUuids(noteId: String): List<String> =
        readLocked { dao.getPageIdsForNote(noteId) }

    override fun removeImage(imageHash: String, pageId: String) {
        transact { d, _ -> d.markImageDeleted(imageHash, pageId) }
    }

    override fun storeImage(doc: Source): String {
        return transact { _, s -> s.putImage(doc) }
    }

    override fun storeDocument(doc: Source): String {
        return transact { _, s -> s.putDocument(doc) }
    }

    override fun writeImage(saveBlock: (BufferedSink) -> Unit): String {
        return transact { _, s -> s.writeImage(saveBlock) }
    }

    override fun hasDocument(docHash: String): Boolean {
        return readLocked { dataStore.hasDocument(docHash) }
    }

    /**
     * These are the very locks readLocked and transact use, so a caller that holds one blocks or
     * shares with every repository operation until it releases it.
     */
    override fun getWriteLock(): Lock = lock.writeLock()
    override fun getReadLock(): Lock = lock.readLock()
    override fun isOpen(): Boolean = dao.isOpen()

    override fun removeNoteFromNotebook(noteId: String, notebookId: String): Boolean =
        transact { d, _ -> d.removeNoteFromNotebook(noteId, notebookId) }

    override fun addImage(imageHash: String, pageId: String, flag: Boolean) {
        transact { d, _ -> logEvent("Create Image"); d.insertImageRecord(imageHash, pageId, flag) }
    }

    override fun deleteImage(hash: String): Boolean =
        transact { _, s -> s.deleteDocument(hash) }

    /**
     * Unlike deleteImage, this runs under the read lock with no store transaction around it.
     */
    override fun deleteDocument(docHash: String): Boolean =
        readLocked { dataStore.deleteDocument(docHash) }

    override fun addNoteToNotebook(noteId: String, notebookId: String) {
        transact { d, _ -> d.addNoteToNotebook(noteId, notebookId) }
    }

    override fun insertDocument(docHash: String, noteId: String, password: String?) {
        transact { d, _ -> d.insertDocumentRecord(docHash, noteId, password) }
    }

    @Throws(NoteOpenException::class)
    override fun upgradeNote(noteId: String, password: String?) {
        // The thread already holds the write lock, and ReentrantReadWriteLock also lets a writer
        // take the read lock, so the nested getNotePdfs call on the next lines does not block.
        transact { d, _ ->
            val note = d.getNoteEntry(noteId) ?: throw NoteOpenException(NoteOpenException.Reason.NOT_FOUND)

            // Every version other than 1 is migrated. The PDF check runs only when exactly one
            // document hash is linked. With zero or two hashes, only the version number changes.
            if (note.version != 1) {
                val hashes = getNotePdfs(noteId)
                if (hashes.size == 1) {
                    val hash = hashes[0]
                    // Opening and closing the document checks that the password works. A
                    // DocOpenException is rethrown as NoteOpenException, which aborts the
                    // transaction so the version stays unchanged.
                    try { DocumentManager.openDoc(PdfRequest(hash, password)).close() }
                    catch (e: DocOpenException) { throw NoteOpenException(e) }

                    if (password != null) {
                        // The document password is stored encrypted with itself as the key, and
                        // the note keeps the password's SHA-1. copyPage uses the same scheme when
                        // the target note has no password.
                        d.setDocumentPassword(hash, noteId, CryptoUtils.encrypt(password, password))
                        d.setNotePassword(noteId, CryptoUtils.sha1(password))
                    }
                }
                d.setNoteVersion(noteId, 1)
            }
        }
    }

    override fun getNotePdfs(noteId: String): List<String> =
        readLocked { dao.getDocumentHashesForNote(noteId) }

    override fun deletePage(pageId: String): Boolean = transact { d, s ->
        logEvent("Delete Page")
        val f = DebugFlags.LOG_FUNCTIONS
        if (f) Log.d(TAG, "Page ID: $pageId")

        // A page with no owning note throws IllegalStateException, which discards the whole
        // deletion.
        val noteId = checkNotNull(d.getNoteIdForPage(pageId))
        // This is read before d.deletePage, because once the row is gone its document hash can no
        // longer be looked up.
        val docHash = d.getPageDocHash(pageId)

        if (f) Log.d(TAG, "Updating page numbers for other pages in the note")

        if (f) Log.d(TAG, "Deleting page entry from pages table")

        if (f) Log.d(TAG, "Marking all images on page for deletion")
        d.deletePage(pageId)

        if (docHash != null) {
            // First the link between this note and the document is dropped if no page still uses
            // it. Then the global hasDocumentHash check decides whether the blob itself goes.
            d.removeDocumentIfUnused(docHash, noteId)
            if (!d.hasDocumentHash(docHash)) {
                s.deleteDocument(docHash)
                if (DebugFlags.LOG_DEBUG) Log.d(TAG, "Document deleted: $docHash")
                logEvent("Delete Document")
            }
        }

        if (f) Log.d(TAG, "Deleting page file")
        // A nested transact that runs on the same thread and is reentrant under the write lock.
        // Its Boolean result does not affect the true returned below.
        deletePageFile(pageId)

        true
    }

    override fun deleteNote(noteId: String) {
        transact { d, _ ->
            logEvent("Delete Note")
            val f = DebugFlags.LOG_FUNCTIONS
            if (f) Log.d(TAG, "Delete note transaction started")

            if (f) Log.d(TAG, "Deleting note entry from notes table")
            d.deleteNote(noteId)

            if (f) Log.d(TAG, "Deleting note entries from notebook-note association table")
            d.removeNotebookLinksForNote(noteId)

            if (f) Log.d(TAG, "Deleting note page files")
            // The page ids must be collected before deletePagesForNote runs, or the list would be
            // empty and the page files would stay behind.
            d.getPageIdsForNote(noteId).forEach { pageId -> deletePageFile(pageId) }

            if (f) Log.d(TAG, "Marking all images on all note pages for deletion")

            if (f) Log.d(TAG, "Deleting all note page entries in pages table")
            d.deletePagesForNote(noteId)

            if (f) Log.d(TAG, "Deleting note from document table")
            // A nested transact. It reads the document hashes itself, so it must run before
            // anything else removes this note's document rows.
            removeNoteDocuments(noteId)

            if (f) Log.d(TAG, "Cleaning up images marked for deletion")
            // This runs last so that the dao's unused-image pass sees that the note's pages are
            // already gone.
            cleanupImages()

            if (f) Log.d(TAG, "Delete note transaction successful")
        }
    }

    override fun trashNote(noteId: String) {
        transact { d, _ ->
            logEvent("Trash Note")
            val f = DebugFlags.LOG_FUNCTIONS
            if (f) Log.d(TAG, "Trash note transaction started")
            // A note counts as trashed when this timestamp is non-null. restoreNote clears it back
            // to null.
            d.setNoteTrashed(noteId, System.currentTimeMillis())
            if (f) Log.d(TAG, "Trash note transaction successful")
        }
    }

    override fun restoreNote(noteId: String) {
        transact { d, _ ->
            logEvent("Restore Note")
            val f = DebugFlags.LOG_FUNCTIONS
            if (f) Log.d(TAG, "Restore note transaction started")
            d.setNoteTrashed(noteId, null)
            if (f) Log.d(TAG, "Restore note transaction successful")
        }
    }

    override fun cleanupImages() {
        transact { d, s ->
            for (hash in d.deleteUnusedImages()) {
                // The image file is removed only when no image row still uses the hash, so a hash
                // shared with another page keeps its file.
                if (!d.hasImage(hash)) {
                    s.deleteImage(hash)
                    if (DebugFlags.LOG_IMAGES) Log.d(TAG, "Image deleted: $hash")
                    logEvent("Delete Image")
                }
            }
        }
    }

    override fun updateNote(noteEntry: NoteEntry): Boolean =
        transact { d, _ -> d.updateNote(noteEntry) }

    override fun updateNotebook(notebookEntry: Notebook): Boolean =
        transact { d, _ -> d.updateNotebook(notebookEntry) }

    override fun deleteNotebook(notebookId: String): Boolean =
        transact { d, _ -> logEvent("Delete Notebook"); d.deleteNotebook(notebookId) }

    override fun createNotebook(name: String): Notebook =
        transact { d, _ ->
            logEvent("Create Notebook")
            val ts = System.currentTimeMillis()
            // Both timestamps are the same instant. The row is read back so the caller gets the
            // fields the dao filled in. A null result throws, which rolls back the insert.
            d.getNotebook(d.createNotebook(name, ts, ts))
                ?: throw IllegalStateException("Failed to get newly created NotebookEntry")
        }

    override fun createNote(name: String?, notebookId: String?): NoteEntry =
        transact { d, _ ->
            logEvent("Create Note")
            val ts = System.currentTimeMillis()
            // A null name is stored as an empty string. The notebook link is skipped for both a
            // null and an empty notebookId, so passing "" creates a note that belongs to no
            // notebook.
            val id = d.createNote(name ?: "", ts, ts)
            if (!notebookId.isNullOrEmpty()) d.addNoteToNotebook(id, notebookId)
            d.getNoteEntry(id)
                ?: throw IllegalStateException("Failed to get newly created NoteEntry")
        }

    override fun insertPageProto(
        noteId: String,
        i: Int,
        offsetX: Float,
        offsetY: Float,
        zoom: Float,
        fitMode: PageEntry.FitMode,
        docHash: String?,
        proto: PageProto?
    ): PageEntry = transact { d, _ ->
        logEvent("Create Page")
        val f = DebugFlags.LOG_FUNCTIONS
        if (f) Log.d(TAG, "Note ID: $noteId, Insert at: $i")

        val ts = System.currentTimeMillis()
        // The row is created at position i even when proto is null, in which case no page file is
        // written. copyPage relies on that and copies the file afterwards.
        val pageId = d.createPage(noteId, ts, ts, i, offsetX, offsetY, zoom, fitMode, docHash)
        proto?.let { savePageProto(pageId, it) }

        d.getPage(pageId) ?: throw IllegalStateException("Failed to get newly created PageEntry")
    }

    override fun savePage(pageEntry: PageEntry): Boolean =
        transact { d, _ -> d.updatePage(pageEntry) }

    override fun movePage(pageId: String, position: Int): Boolean =
        transact { d, _ ->
            logEvent("Move Page")
            if (DebugFlags.LOG_FUNCTIONS) Log.d(TAG, "Page ID: $pageId, Move to: $position")
            d.setPageNumber(pageId, position)
        }

    override fun setPageDocument(
        pageEntry: PageEntry,
        hash: String?,
        noteId: String,
        password: String?
    ) {
        transact { d, s ->
            val oldHash = pageEntry.hash
            // Nothing happens when the hash is unchanged, including when both hashes are null.
            if (oldHash != hash) {
                d.setPageDocHash(pageEntry.id, hash)
                if (oldHash != null) {
                    // The old document is unlinked from this note, and its blob is deleted only
                    // once no row anywhere references the hash.
                    d.removeDocumentIfUnused(oldHash, noteId)
                    if (!d.hasDocumentHash(oldHash)) {
                        s.deleteDocument(oldHash)
                        if (DebugFlags.LOG_DEBUG) Log.d(TAG, "Document deleted: $oldHash")
                        logEvent("Delete Document")
                    }
                }
                if (hash != null) d.insertDocumentRecord(hash, noteId, password)
                // The caller's PageEntry is updated in place so that it matches the stored row.
                pageEntry.hash = hash
            }
        }
    }

    override fun copyPage(
        fromPageId: String,
        fromNoteId: String,
        fromPassword: String?,
        toNoteId: String,
        toPassword: String?,
        toPageNum: Int,
        offsetX: Float,
        offsetY: Float,
        zoom: Float,
        fitMode: PageEntry.FitMode
    ): PageEntry = transact { d, s ->
        logEvent("Copy Page")
        val f = DebugFlags.LOG_FUNCTIONS
        if (f) Log.d(TAG, "fromPageId: $fromPageId, toNoteId: $toNoteId, toPageNum: $toPageNum")

        val docHash = d.getPageDocHash(fromPageId)
        // The new page shares the source page's document hash, so the document blob is linked, not
        // copied.
        val newPageEntry = insertPageProto(toNoteId, toPageNum, offsetX, offsetY, zoom, fitMode, docHash, null)

        // The password record is added only when the target note has no record for this hash yet.
        if (docHash != null && !d.hasDocument(toNoteId, docHash)) {
            val passwordRaw = d.getDocumentPassword(docHash, fromNoteId)
            // The stored password is decrypted with the source note's password. It is then
            // re-encrypted with toPassword, or, if toPassword is null, with itself while the
            // target note gets its SHA-1. For example, with document password p and toPassword
            // null, the target note gets sha1(p) and the record gets encrypt(p, p).
            val password = CryptoUtils.decrypt(passwordRaw, fromPassword)
            val privilege = when {
                password == null -> null
                toPassword != null -> CryptoUtils.encrypt(password, toPassword)
                else -> {
                    d.setNotePassword(toNoteId, CryptoUtils.sha1(password))
                    CryptoUtils.encrypt(password, password)
                }
            }
            d.insertDocumentRecord(docHash, toNoteId, privilege)
        }

        d.copyImages(fromPageId, newPageEntry.id)
        // The repository's current store is passed as the source, so the page file is copied
        // within the same store.
        s.copyPage(dataStore, fromPageId, newPageEntry.id)

        newPageEntry
    }

    override suspend fun mergeNoteFrom(
        source: PortableSource,
        noteId: String,
        notebookId: String?,
        strategy: NoteImportStrategy,
        progress: suspend (Int, Int) -> Unit
    ): String = transact { d, _ ->
        val newNoteId = portableWriter.copyNoteFrom(source, noteId, strategy, progress)
        if (!notebookId.isNullOrEmpty()) d.addNoteToNotebook(newNoteId, notebookId)
        newNoteId
    }

    override suspend fun duplicateNote(noteId: String, notebookId: String?): String =
        mergeNoteFrom(portableReader, noteId, notebookId, NoteImportStrategy.CONFLICT_NEW) { _, _ -> }

    @Synchronized
    @Throws(IOException::class)
    override fun replaceStores(store: MutableDataStore, dataAccessObject: NoteDao) {
        // The old dao is closed before the swap. Only the dao is closed, and the previous
        // dataStore is simply dropped.
        close()
        dataStore = store
        dao = dataAccessObject
        // Runs the single dao query on the newly installed dao.
        updateDatabase()
    }

    /**
     * Closes whichever dao is current at the time of the call.
     */
    override fun close() = dao.close()

    /**
     * Each read takes the read lock. dataStore is a getter on the live field, so after
     * replaceStores it returns the new store.
     */
    private val portableReader: PortableSource = object : PortableSource {
        override fun listStrokes(pageId: String): List<Image> = readLocked { dao.getImagesForPage(pageId) }
        override fun findNotebook(noteId: String): Note? = readLocked { dao.getNote(noteId) }
        override val dataStore: MutableDataStore get() = this@AppRepo.dataStore
        override fun listPages(noteId: String): List<Page> = readLocked { dao.getAllPagesInNote(noteId) }
        override fun listFolders(noteId: String): List<Document> = readLocked { dao.getDocumentsForNote(noteId) }
    }

    /**
     * Each write opens its own transact. When called from mergeNoteFrom, these nest inside that
     * call's outer transaction.
     */
    private val portableWriter: PortableTarget = object : PortableTarget {
        override val mutableDataStore: MutableDataStore get() = dataStore
        override fun writeImage(image: Image) {
            transact { d, _ -> d.insertImage(image) }
        }
        override fun writeNote(note: Note) {
            transact { d, _ -> d.insertNote(note) }
        }
        override fun noteExists(note: Note): Boolean = readLocked { dao.hasNote(note) }
        override fun writePage(page: Page) {
            transact { d, _ -> d.insertPage(page) }
        }
        override fun writeDocument(doc: Document) {
            transact { d, _ -> d.insertDocument(doc) }
        }
    }
}
