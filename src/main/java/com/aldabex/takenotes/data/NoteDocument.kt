/*
 * Holds one open note as a session: the ordered list of its page ids, a cache of loaded pages, and
 * the note's repository entry, all kept in step as pages are added, imported, duplicated, moved or
 * deleted. The companion Opener is the only way to get an instance. openNote checks the version
 * and password hash and fills the id list, while the create and import paths make a new note and
 * add its first pages. Reads of the id list take the read lock. Every mutator is also
 * @Synchronized and releases the current thread's read holds before taking the write lock, then
 * restores them. Edits reach storage through savePage or hasChanges, which also update the note
 * entry's modified time.
 */
package com.aldabex.takenotes.data

import annotation.Document2
import annotation.PaperSource
import annotation.PdfDocument
import de.greenrobot.event.EventBus
import com.aldabex.notes.DocOpenException
import com.aldabex.notes.NoteOpenException
import com.aldabex.notes.data.RepoAccess.NoteEntry
import com.aldabex.notes.data.proto.BackgroundProto
import com.aldabex.notes.data.proto.PageProto
import com.aldabex.take.notes.application.appContext
import com.aldabex.take.notes.application.noteRepository
import com.aldabex.take.notes.database.DocumentManager
import com.aldabex.take.notes.database.NoteSessions
import com.aldabex.take.notes.ui.utils.PageConfig
import com.aldabex.take.notes.ui.utils.PageConfig.NativeType
import com.aldabex.take.notes.ui.utils.PageConfig.PapyrType
import com.aldabex.take.notes.ui.utils.PageConfigUtils
import com.aldabex.take.notes.utils.AnalyticsEvents
import com.aldabex.take.notes.utils.CryptoUtils
import com.aldabex.take.notes.utils.LruMap
import com.aldabex.take.notes.utils.NotebookListNames
import com.squareup.wire.get as wireGet
import events.NoteNotFoundEvent
import dialogs.TokenFactory
import app.progressdialogs.InsertPagesDialog
import java.io.IOException
import java.util.Collections.synchronizedMap
import java.util.UUID
import java.util.concurrent.locks.ReentrantReadWriteLock

/**
 * The constructor is private, so instances come only from the Opener functions below, which load
 * or create the backing NoteEntry first.
 */
class NoteDocument private constructor(
    val noteEntry: NoteEntry,
    /** The note's password (null when it has none): documents' stored passwords are encrypted with it. */
    private var title: String?,
) : NoteSessions.SessionRef {
    /**
     * Entry ids in page order, so position i is page i. openNote fills it from the repository, and
     * a newly created note starts empty. Guarded by lock.
     */
    private val pageIds = ArrayList<String>()
    private val lock = ReentrantReadWriteLock()

    /**
     * While this is null, the adapter below answers false to every eviction query and does nothing
     * on eviction.
     */
    private var pageEvictor: LruMap.Evictor<Page2>? = null

    fun getEvictor(): LruMap.Evictor<Page2>? = pageEvictor

    fun setEvictor(evictor: LruMap.Evictor<Page2>) {
        pageEvictor = evictor
    }

    // Synchronized LRU page cache; eviction decisions are delegated to the evictor set via setEvictor().
    private val pages: MutableMap<String, Page2> = synchronizedMap(
        LruMap(object : LruMap.Evictor<Page2> {
            // The LruMap is built before any evictor can be set, so it calls getEvictor() on each
            // query rather than capturing an evictor, and later setEvictor calls take effect at
            // once.
            override fun needsEviction() = getEvictor()?.needsEviction() ?: false
            override fun shouldEvict(item: Page2) = getEvictor()?.shouldEvict(item) ?: false
            override fun onEvicted(item: Page2) = getEvictor()?.onEvicted(item) ?: Unit
        })
    )

    /**
     * A random value made once per instance and handed out through getToken().
     */
    private val token = UUID.randomUUID().toString()

    override fun getTitle(): String? = title

    override fun getToken() = token

    /**
     * Passes this session along, so the opened document is tied to this note.
     */
    fun <T : Document2> getDoc2(docRequest: DocRequest<T>): T = DocumentManager.openDocument(docRequest, this)

    /**
     * Inserts the page row at index with a scroll of 0,0 and default zoom, then builds the Page2.
     * It does not touch pageIds or the cache; callers do that. It returns null if building is
     * interrupted, and the row is already inserted by then.
     */
    private fun createPage(index: Int, proto: PageProto, docHash: String?): Page2? {
        // Unset proto fields fall back to the wire defaults. A background with width 0 or height 0
        // counts as absent, which selects the no-background zoom and fit mode.
        val hasBackground = (wireGet(proto.background.width, BackgroundProto.DEFAULT_WIDTH) > 0f
                && wireGet(proto.background.height, BackgroundProto.DEFAULT_HEIGHT) > 0f)
        val zoom = PageConfigUtils.getDefaultZoom(appContext(), hasBackground)
        val zoomFitMode = PageConfigUtils.getDefaultZoomFitMode(appContext(), hasBackground)
        val entry = noteRepository().insertPageProto(noteEntry.id, index, 0f, 0f, zoom, zoomFitMode, docHash, proto)
        val page: Page2
        try {
            page = Page2.fromProto(this, entry, proto)
        } catch (e: InterruptedException) {
            AnalyticsEvents.logException(e)
            return null
        }
        noteEntry.modifiedTime = entry.modifiedTime
        saveNoteEntry()
        return page
    }

    /**
     * Used on cache misses. If the page row is gone, a blank default page is created in its place,
     * which also inserts a new id into pageIds. A row without its proto throws.
     */
    private fun loadPageAt(index: Int): Page2 {
        val entry = noteRepository().getPageByIndex(noteEntry.id, index)
        if (entry == null) {
            AnalyticsEvents.logError("Page entry missing")
            return addBlankPage(index, PageConfigUtils.getDefaultPageConfig())
        }
        val pageProto = noteRepository().getPageProto(entry.id)
            ?: throw RuntimeException("Page file missing")

        return Page2.fromProto(this, entry, pageProto)
    }

    @Synchronized
    private fun savePages(): Boolean {
        // savePage is evaluated before the accumulator so every cached page is saved. Writing acc
        // || savePage would stop saving after the first page that reported a change.
        return pages.entries.fold(false) { acc, v -> savePage(v.value) || acc }
    }

    @Synchronized
    fun savePage(page: Page2): Boolean {
        // page.save() reports whether anything was written. Only then is the entry's modified time
        // updated and persisted, and its last-opened time is touched too when this is the entry's
        // last page.
        val backgroundChanged = page.save()
        if (backgroundChanged) {
            if (page.index == noteEntry.lastPageIndex) {
                noteEntry.setLastOpenedTime(System.currentTimeMillis())
            }

            noteEntry.modifiedTime = page.entryTime
            saveNoteEntry()
        }

        return backgroundChanged
    }

    /**
     * Copies the current id at index into the entry; an index outside pageIds throws from the list
     * access.
     */
    fun refreshPageEntry(index: Int) {
        noteEntry.setPageId(index, getPageId(index))
    }

    private fun saveNoteEntry(): Boolean =
        noteRepository().updateNote(noteEntry)

    /**
     * Changes only the in-memory entry; it reaches the repository on the next saveNoteEntry call,
     * for example through hasChanges.
     */
    fun setName(name: String) {
        noteEntry.title = name
    }

    fun setUiMode(uiMode: NoteEntry.UiMode) {
        noteEntry.uiMode = uiMode
    }

    @Synchronized
    fun setPageConfig(page: Page2, type: NativeType, options: Background.Options) {
        // Clears the page's document link before a native background replaces any document-backed
        // one.
        noteRepository().setPageDocument(page.entry, null, noteEntry.id, null)
        page.background = PageConfigUtils.createBackground(type, options)
    }

    @Synchronized
    @Throws(DocOpenException::class)
    fun setPapyrBackground(page: Page2, papyrRequest: PapyrRequest, options: Background.Options) {
        // openDoc runs before the repository is touched, so a DocOpenException leaves the page and
        // its document link unchanged.
        val papyrDoc = DocumentManager.openDoc(papyrRequest) as PaperSource
        noteRepository().setPageDocument(page.entry, papyrRequest.source, noteEntry.id, null)
        page.background = PapyrBackground(papyrDoc, options)
    }

    /**
     * Closes every cached page but leaves it in the map.
     */
    @Synchronized
    fun releasePages() {
        pages.values.forEach {
            it.close()
        }
    }

    @Synchronized
    fun duplicatePage(index: Int, toIndex: Int): Boolean {
        // Held read locks are released before taking the write lock and restored afterwards.
        val readLock = lock.readLock()
        // ReentrantReadWriteLock cannot upgrade, so a thread still holding read holds would wait
        // forever for the write lock. When the thread already holds the write lock, its read holds
        // do not block, so the count is 0. Example: getPage holds one read, loadPageAt calls
        // addBlankPage, one read is dropped, the write lock is taken, and the read is put back
        // afterwards.
        val readLocks = if (lock.writeHoldCount == 0) lock.readHoldCount else 0
        repeat(readLocks) { readLock.unlock() }
        val writeLock = lock.writeLock()
        writeLock.lock()
        try {
            // Only the upper bound is checked; a negative index throws from the list access.
            if (index < pageIds.size) {
                val sourceId = pageIds[index]
                // A cached page is saved first so the copy includes unsaved edits. An uncached one
                // is loaded only to read its background size.
                val page = pages[sourceId]
                    ?.also { savePage(it) }
                    ?: loadPageAt(index)
                val hasBackground = (page.background.hasWidth()
                        && page.background.hasHeight())
                val zoom = PageConfigUtils.getDefaultZoom(appContext(), hasBackground)
                val zoomFitMode = PageConfigUtils.getDefaultZoomFitMode(appContext(), hasBackground)
                // The copy stays in this note, so the same note id and title are passed for source
                // and target. toIndex must lie in 0..pageIds.size for the add below.
                val entry = noteRepository().copyPage(sourceId, noteEntry.id, title, noteEntry.id, title,
                    toIndex, 0f, 0f, zoom, zoomFitMode)
                pageIds.add(toIndex, entry.id)
                noteEntry.modifiedTime = System.currentTimeMillis()
                saveNoteEntry()
                return true
            }
            return false
        } finally {
            // Read holds are taken back while the write lock is still held, which is allowed and
            // cannot wait; the write lock is released only after that.
            repeat(readLocks) { readLock.lock() }
            writeLock.unlock()
        }
    }

    @Synchronized
    fun deletePage(index: Int): Boolean {
        val readLock = lock.readLock()
        val readLocks = if (lock.writeHoldCount == 0) lock.readHoldCount else 0
        repeat(readLocks) { readLock.unlock() }
        val writeLock = lock.writeLock()
        writeLock.lock()
        try {
            if (index < pageIds.size) {
                val pageId = pageIds[index]
                // The repository delete comes first, and the in-memory list and cache change only
                // when it succeeds.
                if (noteRepository().deletePage(pageId)) {
                    pageIds.removeAt(index)
                    // Anyone still holding this Page2 can no longer write into a deleted page.
                    pages[pageId]?.setReadOnly(true)
                    pages.remove(pageId)
                    noteEntry.modifiedTime = System.currentTimeMillis()
                    saveNoteEntry()
                    return true
                }
            }
        } finally {
            repeat(readLocks) { readLock.lock() }
            writeLock.unlock()
        }

        return false
    }

    /**
     * Returns a copy, so callers can iterate without holding the lock.
     */
    fun copyPageIds(): List<String> {
        val readLock = lock.readLock()
        readLock.lock()
        try {
            return pageIds.toList()
        } finally {
            readLock.unlock()
        }
    }

    val pageCount: Int
        get() {
            val readLock = lock.readLock()
            readLock.lock()
            try {
                return pageIds.size
            } finally {
                readLock.unlock()
            }
        }

    @Synchronized
    fun getPage(index: Int, cache: Boolean): Page2 {
        val readLock = lock.readLock()
        readLock.lock()
        try {
            // pageCount takes the read lock again; the lock is reentrant, so this does not block.
            if (index >= pageCount) {
                throw IndexOutOfBoundsException("Invalid page number $index for note with ${pageIds.size} pages.")
            }

            val pageId = pageIds[index]
            // With cache false, the page is always loaded fresh from storage and never stored in
            // the map.
            var page = if (cache) pages[pageId] else null
            if (page == null) {
                page = loadPageAt(index)
                if (cache) {
                    pages[pageId] = page
                }
            }
            return page
        } finally {
            readLock.unlock()
        }
    }

    fun getPageId(index: Int): String {
        val readLock = lock.readLock()
        readLock.lock()
        try {
            return pageIds[index]
        } finally {
            readLock.unlock()
        }
    }

    fun indexOfPage(pageId: String): Int {
        val readLock = lock.readLock()
        readLock.lock()
        try {
            return pageIds.indexOf(pageId)
        } finally {
            readLock.unlock()
        }
    }

    /**
     * True when the note has a password, that is when openNote got one or a protected PDF supplied
     * one.
     */
    fun hasTitle() = title != null

    @Synchronized
    fun addBlankPage(index: Int, pageConfig: PageConfig): Page2 {
        val readLock = lock.readLock()
        val readLocks = if (lock.writeHoldCount == 0) lock.readHoldCount else 0
        repeat(readLocks) { readLock.unlock() }
        val writeLock = lock.writeLock()
        writeLock.lock()
        try {
            // A PapyrType request is passed to addPapyrPage, which reenters the write lock. Its
            // own count of read holds is then 0 because this thread already has the write lock.
            return when (val type = pageConfig.type) {
                is NativeType -> {
                    val pageProto = Page2.createProto(type, pageConfig.options)
                    val page = createPage(index, pageProto, null) ?: throw Exception("Failed to create new page")
                    // The new page is cached and its id is inserted at index. clearDirty follows
                    // because createPage has already persisted it.
                    pages[page.entryId] = page
                    pageIds.add(index, page.entryId)
                    page.clearDirty()
                    page
                }

                is PapyrType -> {
                    val papyrRequest = DocumentManager.loadPapyr(type.id)
                    addPapyrPage(index, papyrRequest, pageConfig.options)
                }

                else -> throw IllegalArgumentException("Unknown page type")
            }
        } finally {
            repeat(readLocks) { readLock.lock() }
            writeLock.unlock()
        }
    }

    @Synchronized
    fun addPapyrPage(index: Int, papyrRequest: PapyrRequest, options: Background.Options): Page2 {
        val readLock = lock.readLock()
        val readLocks = if (lock.writeHoldCount == 0) lock.readHoldCount else 0
        repeat(readLocks) { readLock.unlock() }
        val writeLock = lock.writeLock()
        writeLock.lock()
        try {
            val paperDoc = DocumentManager.openDoc(papyrRequest) as PaperSource
            // Links the source document to the note with no stored password.
            noteRepository().insertDocument(papyrRequest.source, noteEntry.id, null)
            val pageProto = Page2.createPapyrProto(paperDoc, options)
            val page = createPage(index, pageProto, papyrRequest.source) ?: throw Exception("Failed to create new page")
            pages[page.entryId] = page
            pageIds.add(index, page.entryId)
            page.clearDirty()
            return page
        } finally {
            repeat(readLocks) { readLock.lock() }
            writeLock.unlock()
        }
    }

    /**
     * Reports progress to [progress] for each imported page.
     */
    @Synchronized
    @Throws(DocOpenException::class)
    fun importPdf(index: Int, pdfRequest: PdfRequest, progress: TokenFactory.Observer<InsertPagesDialog.InsertPagesParams>) {
        val readLock = lock.readLock()
        val readLocks = if (lock.writeHoldCount == 0) lock.readHoldCount else 0
        repeat(readLocks) { readLock.unlock() }
        val writeLock = lock.writeLock()
        writeLock.lock()
        try {
            val pdfDoc = DocumentManager.openDoc(pdfRequest) as PdfDocument

            val pdfHash = pdfRequest.source
            val password = pdfRequest.password
            // Only the first protected PDF imported into a note without a password sets one.
            // Example: title null with PDF password "x" makes title "x" and stores sha1("x"); a
            // later PDF with another password leaves both unchanged.
            if (title == null && password != null) {
                title = password
                noteEntry.passwordHash = CryptoUtils.sha1(password)
            }

            // The PDF's password is stored encrypted with the note's password held in title.
            noteRepository().insertDocument(pdfHash, noteEntry.id, CryptoUtils.encrypt(password, title))

            val doc = pdfDoc.document
            val pageCount = doc.GetPageCount()
            // pgIndex advances after each insert so the pages keep PDF order. Importing 3 pages at
            // index 2 fills positions 2, 3 and 4.
            var pgIndex = index
            for (i in 0 until pageCount) {
                // Progress is reported before each page as (i, pageCount), and a final (pageCount,
                // pageCount) marks completion.
                progress.onNext(InsertPagesDialog.InsertPagesParams(i, pageCount))

                val pageProto = Page2.createTemplateProto(pdfDoc, i)
                val page = createPage(pgIndex, pageProto, pdfHash) ?: throw Exception("Failed to create new page")
                pageIds.add(pgIndex++, page.entryId)

                // Imported pages are not kept in the page cache.
                page.clearDirty()
                page.close()
            }
            progress.onNext(InsertPagesDialog.InsertPagesParams(pageCount, pageCount))
            pdfDoc.close()
        } finally {
            repeat(readLocks) { readLock.lock() }
            writeLock.unlock()
        }
    }

    @Synchronized
    fun movePage(index: Int, toIndex: Int): Boolean {
        val readLock = lock.readLock()
        val readLocks = if (lock.writeHoldCount == 0) lock.readHoldCount else 0
        repeat(readLocks) { readLock.unlock() }
        val writeLock = lock.writeLock()
        writeLock.lock()
        try {
            if (index < pageIds.size) {
                val pageId = pageIds[index]
                // The id is removed before it is reinserted, so toIndex refers to the list without
                // it. Example: [a,b,c] with movePage(0, 2) gives [b,c,a].
                if (noteRepository().movePage(pageId, toIndex)) {
                    pageIds.removeAt(index)
                    pageIds.add(toIndex, pageId)
                    noteEntry.modifiedTime = System.currentTimeMillis()
                    saveNoteEntry()
                    return true
                }
            }
        } finally {
            repeat(readLocks) { readLock.lock() }
            writeLock.unlock()
        }
        return false
    }

    /**
     * Both saves always run because they are assigned separately. The result is true if either
     * reported a change.
     */
    @Synchronized
    fun hasChanges(): Boolean {
        val dirtyPages = savePages()
        val dirtyNote = saveNoteEntry()
        return dirtyPages || dirtyNote
    }

    override fun getSession(): NoteDocument {
        return this
    }

    companion object Opener {
        /**
         * A system notebook key or an unknown notebook id files the note under no notebook. An
         * unknown id also posts NoteNotFoundEvent. New notes start without a password.
         */
        private fun createNoteDocument(name: String?, notebookId: String?): NoteDocument {
            var nbookId = notebookId
            if (!nbookId.isNullOrEmpty()) {
                if (NotebookListNames.isSystemNotebookKey(nbookId)) {
                    nbookId = null
                } else {
                    val image = noteRepository().getNotebook(nbookId)
                    if (image == null) {
                        EventBus.getDefault().post(NoteNotFoundEvent(nbookId))
                        nbookId = null
                    }
                }
            }
            return NoteDocument(noteRepository().createNote(name, nbookId), null)
        }

        /**
         * Creates a new note document with a blank page of a particular page configuration.
         *
         * @param pageConfig the page configuration for the created blank page.
         */
        fun createWithBlankPage(name: String?, notebookId: String?, pageConfig: PageConfig): NoteDocument {
            val document: NoteDocument = createNoteDocument(name, notebookId)
            try {
                document.addBlankPage(0, pageConfig)
                return document
            } catch (ex: Exception) {
                // Only these exception types are logged, but every exception is rethrown. The note
                // created above remains in the repository.
                if (ex is IOException || ex is DocumentManager.DocImportException || ex is DocOpenException) {
                    AnalyticsEvents.logException(ex)
                }
                throw ex
            }
        }

        /**
         * Imports a PDF or Papyr document into a new note document.
         */
        @Throws(NoteOpenException::class)
        fun importDocument(
            name: String?,
            notebookId: String?,
            docRequest: DocRequest<*>,
            progress: TokenFactory.Observer<InsertPagesDialog.InsertPagesParams>,
        ): NoteDocument {
            val document: NoteDocument = createNoteDocument(name, notebookId)
            try {
                // Any other request type leaves the new note with no pages.
                if (docRequest is PdfRequest) {
                    document.importPdf(0, docRequest, progress)
                } else if (docRequest is PapyrRequest) {
                    document.addPapyrPage(0, docRequest, PageConfigUtils.getDefaultPageConfig().options)
                }
            } catch (e: DocOpenException) {
                AnalyticsEvents.logException(e)
                throw NoteOpenException(e)
            }
            return document
        }

        @JvmStatic
        @Throws(NoteOpenException::class)
        fun openNote(noteId: String, password: String?): NoteDocument {
            val entry = noteRepository().getNote(noteId)
                ?: throw NoteOpenException(NoteOpenException.Reason.NOT_FOUND)
            // Entries below version 1 are refused before any page is read.
            if (entry.version < 1) {
                throw NoteOpenException(NoteOpenException.Reason.NEEDS_UPGRADE)
            }
            // The given password is checked against the stored hash, and on success it becomes the
            // session's title.
            if (!CryptoUtils.checkSha1(password, entry.passwordHash)) {
                throw NoteOpenException(NoteOpenException.Reason.INVALID_PASSWORD)
            }
            val doc = NoteDocument(entry, password)
            // Only the ids are loaded, in repository order; each Page2 is built later by getPage.
            doc.pageIds.addAll(noteRepository().listPageUuids(entry.id))
            return doc
        }
    }
}
