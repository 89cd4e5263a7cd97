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
import com.aldabex.take.notes.application.documentFiles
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
) : NoteRepository, Closeable {

    var dao: NoteDao = dao
        private set

    private val lock = ReentrantReadWriteLock()

    companion object {
        private val TAG = AppRepo::class.java.simpleName
    }

    private inline fun <T> readLocked(block: () -> T): T =
        lock.read(block)

    // Runs the block under the write lock, inside a store transaction nested in a dao transaction.
    private inline fun <T> transact(block: (NoteDao, MutableDataStore) -> T): T =
        lock.write {
            val d = dao
            d.beginTransaction()
            try {
                val s = dataStore
                s.beginTransaction()
                val result = try {
                    val value = block(d, s)
                    s.setSuccessful()
                    value
                } finally {
                    s.endTransaction()
                }
                d.setSuccessful()
                result
            } finally {
                d.endTransaction()
            }
        }

    override fun getPageProto(pageId: String): PageProto? = readLocked {
        try {
            dataStore.getPageNote(pageId)?.buffer()?.use { source ->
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
                s.updatePageData(pageId) { sink -> PageProto.ADAPTER.encode(sink, page) }
                true
            } catch (e: IOException) { logException(e); false }
        }

    private fun removeNoteDocuments(noteId: String) {
        transact { d, s ->
            val links = d.listDocumentHashes(noteId)
            d.clearDocumentLinks(noteId)

            links.forEach { hash ->
                if (!d.isDocumentInUse(hash)) {
                    s.delete(hash)
                    if (DebugFlags.LOG_DEBUG) Log.d(TAG, "Document deleted: $hash")
                    logEvent("Delete Document")
                }
            }
        }
    }

    private fun deletePageFile(pageId: String): Boolean =
        transact { _, s ->
            s.deleteNoteDocument(pageId)
            documentFiles().deletePageFile(pageId)
            true
        }

    override fun getPortableSource(): PortableSource = portableReader
    override fun countNotes(): Long = readLocked { dao.countNotes() }

    // Looks up an id that matches nothing, so the dao is queried once.
    override fun refreshNotes() {
        readLocked { dao.findNotebook("invalid id") }
    }

    override fun listRecentNotes(): List<NoteEntry> = readLocked { dao.listRecentNotes() }
    override fun listNotesByStatus(status: Int): List<NoteEntry> =
        readLocked { dao.listNotesByStatus(status) }

    override fun listNotes(): List<NoteEntry> = readLocked { dao.listNotesByStatus() }

    override fun listOpenNotes(): List<NoteEntry> = readLocked { dao.listOpenNotes() }

    override fun listNotesFlagged(flag: Boolean): List<NoteEntry> =
        readLocked { dao.listNotesFlagged(flag) }

    override fun countNotesFlagged(flag: Boolean): Long =
        readLocked { dao.countNotesFlagged(flag) }

    override fun countAll(): Long = readLocked { dao.countAll() }

    override fun countPages(noteId: String): Long =
        readLocked { dao.countPages(noteId) }

    override fun listNoteEntriesForDoc(docHash: String): List<NoteEntry> =
        readLocked { dao.listNotesByDocument(docHash) }

    override fun listNotesInFolder(notebookId: String): List<NoteEntry> =
        readLocked { dao.listNotesInFolder(notebookId) }

    override fun listNotesInFolder(notebookId: String, i: Int): List<NoteEntry> =
        readLocked { dao.listNotesInFolder(notebookId, i) }

    override fun countNotesInNotebook(notebookId: String): Int =
        readLocked { dao.countNotesInNotebook(notebookId) }

    override fun findNoteUuid(docHash: String, noteId: String): String? =
        readLocked { dao.getDocumentPassword(docHash, noteId) }

    override fun listNotebooks(): List<Notebook> =
        readLocked { dao.listNotebooks() }

    override fun listOfNotes(i: Int): List<Notebook> =
        readLocked { dao.listNotebooks(i) }

    override fun getNotebook(notebookId: String): Notebook? =
        readLocked { dao.getNotebook(notebookId) }

    override fun getNote(noteId: String): NoteEntry? =
        readLocked { dao.getNote(noteId) }

    override fun getPage(pageId: String): PageEntry? =
        readLocked { dao.getPage(pageId) }

    override fun getPageAt(noteId: String, pageNum: Int): PageEntry? =
        readLocked { dao.getPageAt(noteId, pageNum) }

    override fun listPageUuids(noteId: String): List<String> =
        readLocked { dao.listPageUuids(noteId) }

    override fun linkImageToPage(imageHash: String, pageId: String) {
        transact { d, _ -> d.linkImage(imageHash, pageId) }
    }

    override fun readUuid(doc: Source): String {
        return transact { _, s -> s.hashImage(doc) }
    }

    override fun readHash(doc: Source): String {
        return transact { _, s -> s.putImage(doc) }
    }

    override fun writeData(saveBlock: (BufferedSink) -> Unit): String {
        return transact { _, s -> s.writeData(saveBlock) }
    }

    override fun getWriteLock(): Lock = lock.writeLock()
    override fun getReadLock(): Lock = lock.readLock()
    override fun isOpen(): Boolean = dao.isOpen()

    override fun setNotePassword(noteId: String, notebookId: String): Boolean =
        transact { d, _ -> d.updateNotebookLink(noteId, notebookId) }

    override fun setNoteFlag(imageHash: String, pageId: String, flag: Boolean) {
        transact { d, _ -> logEvent("Create Image"); d.setImageFlag(imageHash, pageId, flag) }
    }

    override fun deleteImage(hash: String): Boolean =
        transact { _, s -> s.delete(hash) }

    override fun deleteDocument(docHash: String): Boolean =
        readLocked { dataStore.deleteDocument(docHash) }

    override fun renameNote(noteId: String, notebookId: String) {
        transact { d, _ -> d.renameNote(noteId, notebookId) }
    }

    override fun insertDocument(docHash: String, noteId: String, password: String?) {
        transact { d, _ -> d.insertDocument(docHash, noteId, password) }
    }

    @Throws(NoteOpenException::class)
    override fun importNote(noteId: String, password: String?) {
        transact { d, _ ->
            val note = d.getNote(noteId) ?: throw NoteOpenException(NoteOpenException.Reason.NOT_FOUND)

            if (note.locked != 1) {
                val hashes = listDocumentHashesOf(noteId)
                if (hashes.size == 1) {
                    val hash = hashes[0]
                    try { DocumentManager.openDoc(PdfRequest(hash, password)).a() }
                    catch (e: DocOpenException) { throw NoteOpenException(e) }

                    if (password != null) {
                        d.linkDocumentPassword(hash, noteId, CryptoUtils.encrypt(password, password))
                        d.setNoteKey(noteId, CryptoUtils.sha1(password))
                    }
                }
                d.setNoteLocked(noteId, 1)
            }
        }
    }

    override fun listDocumentHashesOf(noteId: String): List<String> =
        readLocked { dao.listDocumentHashes(noteId) }

    override fun deleteNote(pageId: String): Boolean = transact { d, s ->
        logEvent("Delete Page")
        val f = DebugFlags.LOG_FUNCTIONS
        if (f) Log.d(TAG, "Page ID: $pageId")

        val noteId = checkNotNull(d.getPageNoteId(pageId))
        val docHash = d.getPageDocumentHash(pageId)

        if (f) Log.d(TAG, "Updating page numbers for other pages in the note")

        if (f) Log.d(TAG, "Deleting page entry from pages table")

        if (f) Log.d(TAG, "Marking all images on page for deletion")
        d.markPageImagesForDeletion(pageId)

        if (docHash != null) {
            d.unlinkDocument(docHash, noteId)
            if (!d.isDocumentInUse(docHash)) {
                s.delete(docHash)
                if (DebugFlags.LOG_DEBUG) Log.d(TAG, "Document deleted: $docHash")
                logEvent("Delete Document")
            }
        }

        if (f) Log.d(TAG, "Deleting page file")
        deletePageFile(pageId)

        true
    }

    override fun removePage(noteId: String) {
        transact { d, _ ->
            logEvent("Delete Note")
            val f = DebugFlags.LOG_FUNCTIONS
            if (f) Log.d(TAG, "Delete note transaction started")

            if (f) Log.d(TAG, "Deleting note entry from notes table")
            d.deleteNoteRow(noteId)

            if (f) Log.d(TAG, "Deleting note entries from notebook-note association table")
            d.deleteNotebookLinks(noteId)

            if (f) Log.d(TAG, "Deleting note page files")
            d.listPageUuids(noteId).forEach { pageId -> deletePageFile(pageId) }

            if (f) Log.d(TAG, "Marking all images on all note pages for deletion")

            if (f) Log.d(TAG, "Deleting all note page entries in pages table")
            d.deletePagesOfNote(noteId)

            if (f) Log.d(TAG, "Deleting note from document table")
            removeNoteDocuments(noteId)

            if (f) Log.d(TAG, "Cleaning up images marked for deletion")
            vacuum()

            if (f) Log.d(TAG, "Delete note transaction successful")
        }
    }

    override fun trashNote(noteId: String) {
        transact { d, _ ->
            logEvent("Trash Note")
            val f = DebugFlags.LOG_FUNCTIONS
            if (f) Log.d(TAG, "Trash note transaction started")
            d.setTrashTime(noteId, System.currentTimeMillis())
            if (f) Log.d(TAG, "Trash note transaction successful")
        }
    }

    override fun restoreNote(noteId: String) {
        transact { d, _ ->
            logEvent("Restore Note")
            val f = DebugFlags.LOG_FUNCTIONS
            if (f) Log.d(TAG, "Restore note transaction started")
            d.setTrashTime(noteId, null)
            if (f) Log.d(TAG, "Restore note transaction successful")
        }
    }

    override fun vacuum() {
        transact { d, s ->
            for (hash in d.listImagesMarkedForDeletion()) {
                if (!d.isImageInUse(hash)) {
                    s.deleteImageFile(hash)
                    if (DebugFlags.LOG_IMAGES) Log.d(TAG, "Image deleted: $hash")
                    logEvent("Delete Image")
                }
            }
        }
    }

    override fun deleteNoteEntry(noteEntry: NoteEntry): Boolean =
        transact { d, _ -> d.deleteNoteEntry(noteEntry) }

    override fun deleteNotebookEntry(notebookEntry: Notebook): Boolean =
        transact { d, _ -> d.deleteNotebookEntry(notebookEntry) }

    override fun deleteNotebook(notebookId: String): Boolean =
        transact { d, _ -> logEvent("Delete Notebook"); d.deleteNotebook(notebookId) }

    override fun loadImage(name: String): Notebook =
        transact { d, _ ->
            logEvent("Create Notebook")
            val ts = System.currentTimeMillis()
            d.getNotebook(d.insertNotebook(name, ts, ts))
                ?: throw IllegalStateException("Failed to get newly created NotebookEntry")
        }

    override fun loadNote(uuid: String?, password: String?): NoteEntry =
        transact { d, _ ->
            logEvent("Create Note")
            val ts = System.currentTimeMillis()
            val id = d.insertNote(uuid ?: "", ts, ts)
            if (!password.isNullOrEmpty()) d.renameNote(id, password)
            d.getNote(id)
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
        val pageId = d.insertPage(noteId, ts, ts, i, offsetX, offsetY, zoom, fitMode, docHash)
        proto?.let { savePageProto(pageId, it) }

        d.getPage(pageId) ?: throw IllegalStateException("Failed to get newly created PageEntry")
    }

    override fun savePage(pageEntry: PageEntry): Boolean =
        transact { d, _ -> d.savePage(pageEntry) }

    override fun movePage(pageId: String, position: Int): Boolean =
        transact { d, _ ->
            logEvent("Move Page")
            if (DebugFlags.LOG_FUNCTIONS) Log.d(TAG, "Page ID: $pageId, Move to: $position")
            d.movePage(pageId, position)
        }

    override fun updatePage(
        pageEntry: PageEntry,
        hash: String?,
        noteId: String,
        password: String?
    ) {
        transact { d, s ->
            val oldHash = pageEntry.hash
            if (oldHash != hash) {
                d.updatePageDocument(pageEntry.id, hash)
                if (oldHash != null) {
                    d.unlinkDocument(oldHash, noteId)
                    if (!d.isDocumentInUse(oldHash)) {
                        s.delete(oldHash)
                        if (DebugFlags.LOG_DEBUG) Log.d(TAG, "Document deleted: $oldHash")
                        logEvent("Delete Document")
                    }
                }
                if (hash != null) d.insertDocument(hash, noteId, password)
                pageEntry.hash = hash
            }
        }
    }

    override fun insertPage(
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

        val docHash = d.getPageDocumentHash(fromPageId)
        val newPageEntry = insertPageProto(toNoteId, toPageNum, offsetX, offsetY, zoom, fitMode, docHash, null)

        if (docHash != null && !d.isDocumentLinkedTo(toNoteId, docHash)) {
            val passwordRaw = d.getDocumentPassword(docHash, fromNoteId)
            val password = CryptoUtils.decrypt(passwordRaw, fromPassword)
            val privilege = when {
                password == null -> null
                toPassword != null -> CryptoUtils.encrypt(password, toPassword)
                else -> {
                    d.setNoteKey(toNoteId, CryptoUtils.sha1(password))
                    CryptoUtils.encrypt(password, password)
                }
            }
            d.insertDocument(docHash, toNoteId, privilege)
        }

        d.moveImageLinks(fromPageId, newPageEntry.id)
        s.copyEntry(dataStore, fromPageId, newPageEntry.id)

        newPageEntry
    }

    override suspend fun mergeNoteFrom(
        source: PortableSource,
        noteId: String,
        notebookId: String?,
        strategy: NoteImportStrategy,
        progress: suspend (Int, Int) -> Unit
    ): String = transact { d, _ ->
        val newNoteId = copyNoteFrom(portableWriter, source, noteId, strategy, progress)
        if (!notebookId.isNullOrEmpty()) d.renameNote(newNoteId, notebookId)
        newNoteId
    }

    override suspend fun duplicateNote(noteId: String, notebookId: String?): String =
        mergeNoteFrom(portableReader, noteId, notebookId, NoteImportStrategy.CONFLICT_NEW)

    @Synchronized
    @Throws(IOException::class)
    fun reset(store: MutableDataStore, dataAccessObject: NoteDao) {
        close()
        dataStore = store
        dao = dataAccessObject
        refreshNotes()
    }

    override fun close() = dao.close()

    private val portableReader: PortableSource = object : PortableSource {
        override fun listStrokes(pageId: String): List<Image> = readLocked { dao.listStrokes(pageId) }
        override fun findNotebook(noteId: String): Note? = readLocked { dao.findNotebook(noteId) }
        override fun getDataStore(): MutableDataStore = dataStore
        override fun listPages(noteId: String): List<Page> = readLocked { dao.listPages(noteId) }
        override fun listFolders(noteId: String): List<Document> = readLocked { dao.listFolders(noteId) }
    }

    private val portableWriter: PortableTarget = object : PortableTarget {
        override fun getMutableDataStore(): MutableDataStore = dataStore
        override fun writeImage(image: Image) {
            transact { d, _ -> d.writeImage(image) }
        }
        override fun writeNote(note: Note) {
            transact { d, _ -> d.writeNote(note) }
        }
        override fun noteExists(note: Note): Boolean = readLocked { dao.noteExists(note) }
        override fun writePage(page: Page) {
            transact { d, _ -> d.writePage(page) }
        }
        override fun writeDocument(doc: Document) {
            transact { d, _ -> d.writeDocument(doc) }
        }
    }
}
