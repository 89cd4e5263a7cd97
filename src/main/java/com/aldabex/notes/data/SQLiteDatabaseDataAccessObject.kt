/*
 * Implements NoteDao on top of an Android SQLiteDatabase that is opened lazily, and covers the
 * notes, pages, notebooks, notebook_note_association, documents and images tables. Reads go
 * through queryTable or rawQuery. The resulting cursor is walked by position with a single row
 * object from a table's mapRow and turned into RepoAccess entries or portable Note, Page, Document
 * and Image objects, and some lists are then sorted in memory by NotebookUtils.applyOrder. Writes
 * build ContentValues, and updates send only the fields whose dirty flags are set, clearing those
 * flags as they go. Images are soft-deleted through a to_delete flag and purged later by
 * deleteUnusedImages. Transactions are left to the caller through beginTransaction,
 * commitTransaction and endTransaction.
 */
package com.aldabex.notes.data

import android.content.ContentValues
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import com.aldabex.notes.data.portable.Document
import com.aldabex.notes.data.portable.Image
import com.aldabex.notes.data.portable.Note
import com.aldabex.notes.data.portable.Page
import com.aldabex.take.notes.database.DocumentRow
import com.aldabex.take.notes.database.DocumentsTable
import com.aldabex.take.notes.database.HashRow
import com.aldabex.take.notes.database.ImagesTable
import com.aldabex.take.notes.database.NoteRow
import com.aldabex.take.notes.database.NoteTable
import com.aldabex.take.notes.database.NotebookNoteTable
import com.aldabex.take.notes.database.NotebookRow
import com.aldabex.take.notes.database.NotebookTable
import com.aldabex.take.notes.database.PageRow
import com.aldabex.take.notes.database.PageTable
import java.util.UUID

/**
 * Nothing touches the database until the first getDatabase call, because that call is what forces
 * the lazy delegate to create it.
 */
class SQLiteDatabaseDataAccessObject(dbDelegate: Lazy<SQLiteDatabase>) : NoteDao {

    /**
     * Refers to the same delegate as dbLazy; it is read only by isOpen, to check whether the
     * delegate has been initialized.
     */
    private val dbHolder = dbDelegate

    /**
     * The delegate behind getDatabase, which every database operation here goes through.
     */
    private val dbLazy = dbDelegate

    /**
     * If nothing has used the database yet, getDatabase first forces the lazy delegate to create
     * it and then closes it.
     */
    override fun close() {
        getDatabase().close()
    }

    /**
     * Reports only whether the lazy delegate has produced its database; it does not ask the
     * SQLiteDatabase whether it is still open, so it stays true after close.
     */
    override fun isOpen(): Boolean {
        return dbHolder.isInitialized()
    }

    /**
     * Follows the Android transaction protocol: beginTransaction, then the work, then
     * commitTransaction to mark success, then endTransaction in all cases.
     */
    override fun beginTransaction() {
        getDatabase().beginTransaction()
    }

    /**
     * Commits if commitTransaction was called since the matching beginTransaction, and otherwise
     * rolls back.
     */
    override fun endTransaction() {
        getDatabase().endTransaction()
    }

    /**
     * Only marks the transaction successful; nothing is written until endTransaction runs.
     */
    override fun commitTransaction() {
        getDatabase().setTransactionSuccessful()
    }

    /**
     * Sorts all pages by modified descending and reads just the first row, so the result is the
     * newest page timestamp across every note, or 0 when there are no pages.
     */
    override fun getLatestPageModified(): Long {
        return queryTable(
            getDatabase(),
            "pages",
            PageTable.modifiedColumns,
            orderBy = "modified DESC",
            limit = "1",
        ).use { c ->
            if (c.moveToFirst()) {
                PageTable.mapRow(c).modified
            } else 0L
        }
    }

    /**
     * Same as the page version but for notebooks: the newest modified value, or 0 when the
     * notebooks table is empty.
     */
    override fun getLatestNotebookModified(): Long {
        return queryTable(
            getDatabase(), "notebooks", NotebookTable.modifiedColumns,
            orderBy = "modified DESC",
            limit = "1"
        ).use { c ->
            if (c.moveToFirst()) {
                NotebookTable.mapRow(c).modified
            } else 0L
        }
    }

    /**
     * With trashed = true the selection is null, so trashed and untrashed notes are both returned;
     * with false only rows whose trashed column is NULL are returned.
     */
    override fun getNotes(trashed: Boolean): List<RepoAccess.NoteEntry> {
        return queryNotes(if (trashed) null else "trashed IS NULL", null, null, null, null)
    }

    /**
     * A note counts as trashed when its trashed column holds any non-null value, which
     * setNoteTrashed stores as a timestamp.
     */
    override fun getTrashedNotes(): List<RepoAccess.NoteEntry> {
        return queryNotes("trashed IS NOT NULL", null, null, null, null)
    }

    /**
     * Uses the same selection rule as getNotes: true counts every note, false counts only
     * untrashed ones.
     */
    override fun countNotes(trashed: Boolean): Long {
        return DatabaseUtils.queryNumEntries(
            getDatabase(),
            "notes",
            if (trashed) null else "trashed IS NULL"
        )
    }

    override fun countPagesInNote(noteId: String): Long {
        return DatabaseUtils.queryNumEntries(
            getDatabase(),
            "pages",
            "note_uuid=?",
            arrayOf(noteId)
        )
    }

    /**
     * Matches by uuid; an unknown noteId updates no row and gives no error.
     */
    override fun setNoteVersion(noteId: String, version: Int) {
        val values = ContentValues().apply { put("version", version) }
        getDatabase().update("notes", values, "uuid=?", arrayOf(noteId))
    }

    /**
     * A document row is keyed by both hash and note, so the same document hash can carry a
     * different password in each note.
     */
    override fun setDocumentPassword(
        docHash: String,
        noteId: String,
        password: String?
    ) {
        val values = ContentValues().apply { put("password", password) }
        getDatabase().update(
            "documents", values,
            "hash=? AND note_uuid=?",
            arrayOf(docHash, noteId)
        )
    }

    /**
     * The rawQuery cursor is handed to getNotesOrdered, which closes it and applies the order.
     */
    override fun getNotesInNotebook(
        notebookId: String,
        order: Int
    ): List<RepoAccess.NoteEntry> {
        return getNotesOrdered(
            getDatabase().rawQuery(
                NoteTable.notesInNotebookSql,
                arrayOf(notebookId)
            ), order
        )
    }

    /**
     * Rows marked to_delete are skipped, and rows for which the mapper returns null are dropped
     * from the result. mapRow runs while the cursor is still before its first row, so the single
     * row object handed to the mapper at each position must read through to the cursor's current
     * row; the mapper should not keep the row itself.
     */
    private fun <T> mapImagesForPage(pageId: String, mapper: (HashRow) -> T?): List<T> {
        queryTable(getDatabase(), "images", ImagesTable.columns, "page_uuid=? AND to_delete=0", arrayOf(pageId)).use { c ->
            val result = mutableListOf<T>()
            val row = ImagesTable.mapRow(c)
            for (i in 0 until c.count) {
                if (c.moveToPosition(i)) {
                    val mapped = mapper(row)
                    if (mapped != null) {
                        result.add(mapped)
                    }
                }
            }
            return result
        }
    }

    /**
     * Per-note form of getLatestPageModified, used by toNoteEntry as a fallback; it gives 0 when
     * the note has no pages.
     */
    private fun getLatestPageModified(noteId: String): Long {
        return queryTable(
            getDatabase(), "pages", PageTable.modifiedColumns, "note_uuid=?", arrayOf(noteId),
            orderBy = "modified DESC", limit = "1"
        ).use { c ->
            if (c.moveToFirst()) {
                PageTable.mapRow(c).modified
            } else 0L
        }
    }

    /**
     * Every row goes through toNoteEntry, which runs several more queries per note: notebooks,
     * current page id and page count.
     */
    private fun queryNotes(
        selection: String? = null,
        selectionArgs: Array<String>? = null,
        groupBy: String? = null,
        having: String? = null,
        orderBy: String? = null
    ): List<RepoAccess.NoteEntry> {
        getDatabase().query(
            "notes", NoteTable.columns,
            selection, selectionArgs, groupBy, having, orderBy
        ).use { c ->
            val notes = mutableListOf<RepoAccess.NoteEntry>()
            val row = NoteTable.mapRow(c)
            for (i in 0 until c.count) {
                if (c.moveToPosition(i)) {
                    notes.add(toNoteEntry(row))
                }
            }
            return notes
        }
    }

    /**
     * Returns null when no note has that uuid. Otherwise the first matching row is wrapped in a
     * NoteRow and passed to the mapper.
     */
    private fun <T> querySingleNote(noteId: String, mapper: (NoteRow) -> T): T? {
        return queryTable(
            getDatabase(), "notes", NoteTable.columns,
            "uuid=?", arrayOf(noteId)
        ).use { c ->
            if (c.moveToFirst()) {
                mapper(NoteRow(c))
            } else null
        }
    }

    /**
     * Returns an empty string, not null, when the note has no page with that number, for example
     * when current_page is past the last page.
     */
    private fun getPageIdAt(noteId: String, pageNum: Int): String {
        return queryTable(getDatabase(), "pages", PageTable.idColumns, "note_uuid=? AND page_num=?", arrayOf(noteId, pageNum.toString())).use { c ->
            if (c.moveToFirst()) {
                PageTable.mapRow(c).uuid
            } else ""
        }
    }

    /**
     * SQLiteDatabase.insert reports failure by returning -1 rather than by throwing, so this turns
     * that result into an IllegalStateException. Inside a caller's transaction, that exception
     * stops the work before commitTransaction runs.
     */
    private fun insertOrThrow(db: SQLiteDatabase, table: String, values: ContentValues) {
        if (db.insert(table, null, values) == -1L) {
            throw IllegalStateException("$table insert failed")
        }
    }

    /**
     * A thin pass-through to SQLiteDatabase.query. Callers own the returned cursor and close it
     * with use.
     */
    private fun queryTable(
        db: SQLiteDatabase,
        table: String,
        columns: Array<String>?,
        selection: String? = null,
        selectionArgs: Array<String>? = null,
        groupBy: String? = null,
        having: String? = null,
        orderBy: String? = null,
        limit: String? = null
    ): Cursor {
        return db.query(
            table, columns, selection, selectionArgs,
            groupBy, having, orderBy, limit
        )
    }

    /**
     * Copies only the fields whose dirty flags are set, and clears each flag in the same
     * synchronized block, so a second call sends only changes made since. For example, if only
     * name (null) and starred are dirty, the result holds name = "" and starred, and both flags
     * are left false. An empty result tells updateNote to skip the database.
     */
    private fun buildNoteValues(entry: RepoAccess.NoteEntry): ContentValues {
        val values = ContentValues()
        synchronized(entry) {
            if (entry.modifiedDirty) {
                values.put("modified", entry.modified)
                entry.modifiedDirty = false
            }
            if (entry.nameDirty) {
                values.put("name", entry.name ?: "")
                entry.nameDirty = false
            }
            if (entry.starredDirty) {
                values.put("starred", entry.starred)
                entry.starredDirty = false
            }
            if (entry.uiModeDirty) {
                values.put("ui_mode", entry.uiMode.value)
                entry.uiModeDirty = false
            }
            if (entry.currentPageDirty) {
                values.put("current_page", entry.currentPage)
                entry.currentPageDirty = false
            }
            if (entry.passwordDirty) {
                values.put("password", entry.password)
                entry.passwordDirty = false
            }
        }
        return values
    }

    /**
     * This can return no values when nothing is dirty. updateNotebook then skips the update.
     */
    private fun buildNotebookValues(notebookEntry: Notebook): ContentValues {
        val values = ContentValues()
        // Reads and clears each flag under the entry's lock, so the value that is copied and the
        // flag that is reset come from the same moment.
        synchronized(notebookEntry) {
            if (notebookEntry.nameDirty) {
                values.put("name", notebookEntry.name)
                notebookEntry.nameDirty = false
            }
            if (notebookEntry.modifiedDirty) {
                values.put("modified", notebookEntry.modified)
                notebookEntry.modifiedDirty = false
            }
        }
        return values
    }

    /**
     * Works like buildNoteValues but for page view state (offsets, zoom, fit mode, modified). A
     * page with nothing dirty yields empty values, and updatePage then skips the update.
     */
    private fun buildPageValues(entry: RepoAccess.PageEntry): ContentValues {
        val values = ContentValues()
        synchronized(entry) {
            if (entry.modifiedDirty) {
                values.put("modified", entry.modified)
                entry.modifiedDirty = false
            }
            if (entry.offsetXDirty) {
                values.put("offset_x", entry.offsetX)
                entry.offsetXDirty = false
            }
            if (entry.offsetYDirty) {
                values.put("offset_y", entry.offsetY)
                entry.offsetYDirty = false
            }
            if (entry.zoomDirty) {
                values.put("zoom", entry.zoom)
                entry.zoomDirty = false
            }
            if (entry.fitModeDirty) {
                values.put("fit_mode", entry.fitMode.value)
                entry.fitModeDirty = false
            }
        }
        return values
    }

    /**
     * Takes ownership of the cursor and closes it. The SQL itself sets no order; order is applied
     * afterwards, in memory, by NotebookUtils.applyOrder.
     */
    private fun getNotesOrdered(
        cursor: Cursor,
        order: Int
    ): List<RepoAccess.NoteEntry> {
        cursor.use { c ->
            val notes = mutableListOf<RepoAccess.NoteEntry>()
            val row = NoteTable.mapRow(c)
            for (i in 0 until c.count) {
                if (c.moveToPosition(i)) {
                    notes.add(toNoteEntry(row))
                }
            }
            return NotebookUtils.applyOrder(notes, order)
        }
    }

    /**
     * Builds a full entry from one notes row and resolves a zero modified time. For example,
     * modified 0 with a newest page at 1700 gives 1700, and modified 0 with no pages gives the
     * created value.
     */
    private fun toNoteEntry(row: NoteRow): RepoAccess.NoteEntry {
        val entry = RepoAccess.NoteEntry()
        entry.id = row.uuid
        entry.name = row.name ?: ""
        entry.created = row.created

        entry.modified = row.modified

        if (entry.modified == 0L) {
            // fall back to the newest page, then to the creation time
            entry.modified = getLatestPageModified(entry.id)
            if (entry.modified == 0L) {
                entry.modified = entry.created
            }
        }
        entry.starred = row.starred != 0
        entry.uiMode = RepoAccess.NoteEntry.UiMode.fromValue(row.uiMode)
        entry.currentPage = row.currentPage

        // Each of these three lookups is a separate query, run for every note in a list.
        entry.notebooks = getNotebooksForNote(entry.id)
        entry.currentPageId = getPageIdAt(entry.id, entry.currentPage)
        entry.pageCount = countPagesInNote(entry.id).toInt()

        // Records the modified value after the fallbacks, so it can differ from the stored column
        // when that column was 0.
        entry.originalModified = entry.modified

        entry.password = row.password
        entry.version = row.version

        entry.trashed = row.trashed

        return entry
    }

    /**
     * Reads the cursor's current row, so the caller must have positioned the cursor first.
     */
    private fun toNotebookEntry(cursor: Cursor): Notebook {
        val row = NotebookTable.mapRow(cursor)
        return row.toNotebookEntry()
    }

    private fun NotebookRow.toNotebookEntry(): Notebook {
        return Notebook().also {
            it.id = uuid
            it.name = name
            it.created = created
            it.modified = modified
        }
    }

    /**
     * Like toNotebookEntry, this reads whatever row the cursor is on when called.
     */
    private fun toPageEntry(cursor: Cursor): RepoAccess.PageEntry {
        val row = PageTable.mapRow(cursor)
        return row.toPageEntry()
    }

    private fun PageRow.toPageEntry(): RepoAccess.PageEntry {
        val page = RepoAccess.PageEntry()
        page.pageId = this.uuid
        page.created = this.created
        page.modified = this.modified
        page.offsetX = this.offsetX
        page.offsetY = this.offsetY
        page.zoom = this.zoom
        page.fitMode = RepoAccess.PageEntry.FitMode.fromValue(this.fitMode)
        page.docHash = this.docHash

        return page
    }

    /**
     * Unlike getNoteEntry, this maps the row directly without the modified fallback, so modified
     * can be 0, and it leaves out notebooks, page ids and page count.
     */
    override fun getNote(noteId: String): Note? {
        return querySingleNote(noteId) { r0 ->
            Note(
                r0.uuid,
                r0.name ?: "",
                r0.created,
                r0.modified,
                r0.starred != 0,
                RepoAccess.NoteEntry.UiMode.fromValue(r0.uiMode),
                r0.currentPage,
                r0.password,
                r0.version
            )
        }
    }

    /**
     * Runs one association query and then one getNotebook query per link. Links whose notebook row
     * no longer exists are skipped because getNotebook returns null.
     */
    fun getNotebooksForNote(noteId: String): List<Notebook> {
        val cursor = queryTable(
            getDatabase(), "notebook_note_association", arrayOf("notebook_uuid"), "note_uuid=?",
            arrayOf(noteId)
        )
        cursor.use { c ->
            val notebooksList = mutableListOf<Notebook>()
            val row = NotebookNoteTable.mapRow(c)
            for (i in 0 until c.count) {
                if (c.moveToPosition(i)) {
                    getNotebook(row.notebookUuid)?.let { notebooksList.add(it) }
                }
            }
            return notebooksList
        }
    }

    /**
     * Pages come back ordered by page_num, so list index order follows page order.
     */
    private fun mapPagesForNote(noteId: String, mapper: (PageRow) -> Page): List<Page> {
        queryTable(getDatabase(), "pages", PageTable.columns, "note_uuid=?", arrayOf(noteId), orderBy = "page_num").use { c ->
            val pages = mutableListOf<Page>()
            val row = PageTable.mapRow(c)
            for (i in 0 until c.count) {
                if (c.moveToPosition(i)) {
                    pages.add(mapper(row))
                }
            }
            return pages
        }
    }

    /**
     * Writes every column from the portable Note, including its own uuid, so a note can be
     * restored with its original id.
     */
    private fun buildCreateNoteValues(note: Note): ContentValues {
        val values = ContentValues()
        values.put("uuid", note.id)
        values.put("name", note.name)
        values.put("created", note.created)
        values.put("modified", note.modified)
        // ContentValues stores Kotlin booleans as 1 or 0, which is what the starred=1 filter in
        // getStarredNotes compares against.
        values.put("starred", note.starred)
        values.put("ui_mode", note.uiMode.value)
        values.put("current_page", note.currentPage)
        values.put("password", note.password)
        values.put("version", note.version)

        return values
    }

    /**
     * Inserts with the page's own page_num and shifts no other pages; createPage is the one that
     * makes room first.
     */
    private fun buildCreatePageValues(page: Page): ContentValues {
        val values = ContentValues()
        values.put("uuid", page.pageId)
        values.put("note_uuid", page.noteId)
        values.put("created", page.created)
        values.put("modified", page.modified)
        values.put("page_num", page.pageNum)
        values.put("offset_x", page.offsetX)
        values.put("offset_y", page.offsetY)
        values.put("zoom", page.zoom)
        values.put("fit_mode", page.fitMode.value)
        values.put("doc_hash", page.docHash)

        return values
    }

    /**
     * Builds the row from the Document's hash, note id and password only; no other columns are
     * set.
     */
    private fun buildInsertDocumentValues(doc: Document): ContentValues {
        val values = ContentValues()
        values.put("hash", doc.hash)
        values.put("note_uuid", doc.noteId)
        values.put("password", doc.password)

        return values
    }

    /**
     * New image rows always start live, with to_delete 0.
     */
    private fun buildInsertImageValues(image: Image): ContentValues {
        val values = ContentValues()
        values.put("hash", image.hash)
        values.put("page_uuid", image.pageId)
        values.put("to_delete", 0)
        return values
    }

    /**
     * Parameter-based counterpart of buildCreatePageValues, used by createPage after it has
     * generated the uuid.
     */
    private fun buildCreatePageValues2(
        pageId: String,
        noteId: String,
        created: Long,
        modified: Long,
        pageNum: Int,
        offsetX: Float,
        offsetY: Float,
        zoom: Float,
        fitMode: RepoAccess.PageEntry.FitMode,
        docHash: String?
    ): ContentValues {
        val values = ContentValues()
        values.put("uuid", pageId)
        values.put("note_uuid", noteId)
        values.put("created", created)
        values.put("modified", modified)
        values.put("page_num", pageNum)
        values.put("offset_x", offsetX)
        values.put("offset_y", offsetY)
        values.put("zoom", zoom)
        values.put("fit_mode", fitMode.value)
        values.put("doc_hash", docHash)

        return values
    }

    /**
     * Supplies the uuid generated by createNotebook along with the caller's name and timestamps.
     */
    private fun buildCreateNotebookValues2(
        notebookId: String,
        name: String,
        created: Long,
        modified: Long
    ): ContentValues {
        val values = ContentValues()
        values.put("uuid", notebookId)
        values.put("name", name)
        values.put("created", created)
        values.put("modified", modified)
        return values
    }

    /**
     * Both ids together identify one link; addNoteToNotebook checks for an existing pair before
     * inserting.
     */
    private fun buildNoteRelationValues(noteId: String, notebookId: String): ContentValues {
        val values = ContentValues()
        values.put("notebook_uuid", notebookId)
        values.put("note_uuid", noteId)
        return values
    }

    /**
     * toDelete is stored as 1 or 0, matching the to_delete=0 and to_delete=1 filters used
     * elsewhere.
     */
    private fun buildInsertImageValues2(imageHash: String?, pageId: String, toDelete: Boolean): ContentValues {
        val values = ContentValues()
        values.put("hash", imageHash)
        values.put("page_uuid", pageId)
        values.put("to_delete", toDelete)
        return values
    }

    /**
     * Used only after insertDocumentRecord has checked that no row with this hash and note exists.
     */
    private fun buildDocumentValues(docHash: String, noteId: String, password: String?): ContentValues {
        val values = ContentValues()
        values.put("hash", docHash)
        values.put("note_uuid", noteId)
        values.put("password", password)
        return values
    }

    /**
     * Uses the same single-row pattern as the other mappers, so the mapper must copy values out at
     * each position.
     */
    private fun mapDocumentsForNote(noteId: String, mapper: (DocumentRow) -> Document): List<Document> {
        queryTable(
            getDatabase(),
            "documents",
            DocumentsTable.columns,
            "note_uuid=?",
            arrayOf(noteId)
        ).use { c ->
            val documents = mutableListOf<Document>()
            val row = DocumentsTable.mapRow(c)
            for (i in 0 until c.count) {
                if (c.moveToPosition(i)) {
                    documents.add(mapper(row))
                }
            }
            return documents
        }
    }

    /**
     * The id is a random UUID string generated here, and it is returned so the caller can link
     * notes to the notebook.
     */
    override fun createNotebook(name: String, created: Long, modified: Long): String {
        val notebookId = UUID.randomUUID().toString()
        insertOrThrow(
            getDatabase(),
            "notebooks",
            buildCreateNotebookValues2(
                notebookId, name, created, modified
            )
        )
        return notebookId
    }

    /**
     * Throws IllegalStateException if the insert fails, for example on a conflicting row.
     */
    override fun insertNote(note: Note) {
        insertOrThrow(
            getDatabase(),
            "notes",
            buildCreateNoteValues(note)
        )
    }

    /**
     * Removes only the notes row. Pages, images, documents and notebook links are cleared by their
     * own methods here, so callers run those as well. Returns true if at least one row matched.
     */
    override fun deleteNote(noteId: String): Boolean {
        return getDatabase().delete("notes", "uuid=?", arrayOf(noteId)) != 0
    }

    /**
     * A null trashed value writes SQL NULL, which restores the note to the untrashed lists; any
     * timestamp moves it to the trash.
     */
    override fun setNoteTrashed(noteId: String, trashed: Long?) {
        val values = ContentValues()
        if (trashed == null) {
            values.putNull("trashed")
        } else {
            values.put("trashed", trashed)
        }
        getDatabase().update(
            "notes", values,
            "uuid=?", arrayOf(noteId)
        )
    }

    /**
     * Sets only the notes row; passwords for the note's documents are set separately through
     * setDocumentPassword.
     */
    override fun setNotePassword(
        noteId: String,
        password: String?
    ) {
        val values = ContentValues()
        values.put("password", password)
        getDatabase().update(
            "notes", values,
            "uuid=?", arrayOf(noteId)
        )
    }

    /**
     * Creates a note with default state: not starred, EDIT mode, current page 0, no password and
     * version 1. It adds no pages.
     */
    override fun createNote(name: String, created: Long, modified: Long): String {
        val noteId = UUID.randomUUID().toString()
        val db = getDatabase()
        val values = ContentValues()
        values.put("uuid", noteId)
        values.put("name", name)
        values.put("created", created)
        values.put("modified", modified)
        values.put("starred", false)
        values.put("ui_mode", RepoAccess.NoteEntry.UiMode.EDIT.value)
        values.put("current_page", 0)
        // The cast picks the String overload of ContentValues.put, since a bare null matches
        // several overloads.
        values.put("password", null as String?)
        values.put("version", 1)
        insertOrThrow(db, "notes", values)
        return noteId
    }

    /**
     * Returns null both when the page is missing and when its note_uuid is null.
     */
    override fun getNoteIdForPage(pageId: String): String? {
        queryTable(getDatabase(), "pages", arrayOf("note_uuid"), "uuid=?", arrayOf(pageId)).use { c ->
            if (c.moveToFirst()) {
                return PageTable.mapRow(c).noteUuid
            }
        }
        return null
    }

    /**
     * Ids come back in page_num order; rows with a null uuid are left out.
     */
    override fun getPageIdsForNote(noteId: String): List<String> {
        queryTable(
            getDatabase(),
            "pages",
            PageTable.idColumns,
            "note_uuid=?",
            arrayOf(noteId),
            orderBy = "page_num"
        ).use { c ->
            val result = mutableListOf<String>()
            val row = PageTable.mapRow(c)
            for (i in 0 until c.count) {
                if (c.moveToPosition(i)) {
                    row.uuid?.let { result.add(it) }
                }
            }
            return result
        }
    }

    /**
     * Returns true without touching the database when nothing is dirty. Otherwise it returns true
     * only when exactly one row had this uuid, so an unknown id gives false.
     */
    override fun updateNote(noteEntry: RepoAccess.NoteEntry): Boolean {
        val values = buildNoteValues(noteEntry)
        if (values.size() <= 0) {
            return true // nothing to update
        }
        return getDatabase().update(
            "notes",
            values,
            "uuid=?",
            arrayOf(noteEntry.id)
        ) == 1
    }

    /**
     * Looks up one notebook by uuid and returns null when no row matches.
     */
    override fun getNotebook(notebookId: String): Notebook? {
        val cursor = queryTable(
            getDatabase(), "notebooks", NotebookTable.columns, "uuid=?",
            arrayOf(notebookId)
        )
        cursor.use { c ->
            return if (c.moveToFirst()) {
                toNotebookEntry(c)
            } else null
        }
    }

    /**
     * Loads every notebook with no SQL ordering, then sorts the list with
     * NotebookUtils.applyOrder.
     */
    override fun getNotebooks(order: Int): List<Notebook> {
        val cursor = queryTable(getDatabase(), "notebooks", NotebookTable.columns)
        cursor.use { c ->
            val notebookEntries = mutableListOf<Notebook>()
            val row = NotebookTable.mapRow(c)
            for (i in 0 until c.count) {
                if (c.moveToPosition(i)) {
                    notebookEntries.add(row.toNotebookEntry())
                }
            }
            return NotebookUtils.applyOrder(notebookEntries, order)
        }
    }

    /**
     * Links are removed only when exactly one notebook row was deleted; the notes themselves are
     * never deleted here.
     */
    override fun deleteNotebook(notebookId: String): Boolean {
        var success = false
        if (getDatabase().delete("notebooks", "uuid=?", arrayOf(notebookId)) == 1) {
            success = true
        }

        if (success) { // all went well - delete association notes with this notebook
            getDatabase().delete(
                "notebook_note_association",
                "notebook_uuid=?",
                arrayOf(notebookId)
            )
        }
        return success
    }

    /**
     * As in updateNote, this returns true without touching the database when no field is dirty,
     * since SQLiteDatabase.update rejects an empty value set with IllegalArgumentException. The
     * same applies to updatePage.
     */
    override fun updateNotebook(notebookEntry: Notebook): Boolean {
        val values = buildNotebookValues(notebookEntry)
        if (values.size() <= 0) {
            return true // nothing to update
        }
        return getDatabase().update(
            "notebooks", values,
            "uuid=?",
            arrayOf(notebookEntry.id)
        ) == 1
    }

    /**
     * Returns true only if a link between this note and notebook existed and was removed.
     */
    override fun removeNoteFromNotebook(noteId: String, notebookId: String): Boolean {
        return getDatabase().delete(
            "notebook_note_association", "notebook_uuid=? AND note_uuid=?",
            arrayOf(notebookId, noteId)
        ) != 0
    }

    /**
     * Detaches the note from every notebook. Returns false when it had no links.
     */
    override fun removeNotebookLinksForNote(noteId: String): Boolean {
        return getDatabase().delete(
            "notebook_note_association", "note_uuid=?",
            arrayOf(noteId)
        ) != 0
    }

    /**
     * Reads the first column of the first result row of countNotesSql, and gives 0 when there are
     * no rows.
     */
    override fun countNotesInNotebook(notebookId: String): Int {
        val db = getDatabase()
        db.rawQuery(NotebookNoteTable.countNotesSql, arrayOf(notebookId)).use { cur ->
            if (cur.moveToFirst()) {
                return cur.getInt(0)
            }
        }
        return 0
    }

    /**
     * Each matching row becomes a full NoteEntry through toNoteEntry, with the same extra per-note
     * queries.
     */
    override fun getNotesByDocHash(docHash: String): List<RepoAccess.NoteEntry> {
        val db = getDatabase()
        db.rawQuery(NoteTable.selectByHashSql, arrayOf(docHash)).use { cursor ->
            val notes = mutableListOf<RepoAccess.NoteEntry>()
            val row = NoteTable.mapRow(cursor)
            for (i in 0 until cursor.count) {
                if (cursor.moveToPosition(i)) {
                    notes.add(toNoteEntry(row))
                }
            }
            return notes
        }
    }

    /**
     * Calling this twice with the same pair adds one link, because the count check makes the
     * second call do nothing.
     */
    override fun addNoteToNotebook(noteId: String, notebookId: String) {
        if (DatabaseUtils.queryNumEntries(
                getDatabase(),
                "notebook_note_association",
                "note_uuid=? AND notebook_uuid=?", arrayOf(noteId, notebookId)
            ) == 0L) {
            insertOrThrow(
                getDatabase(), "notebook_note_association",
                buildNoteRelationValues(noteId, notebookId)
            )
        }
    }

    /**
     * Same note lookup as getNote, but the row goes through toNoteEntry, which adds the modified
     * fallback and the derived fields.
     */
    override fun getNoteEntry(noteId: String): RepoAccess.NoteEntry? {
        return querySingleNote(noteId) { r0 -> toNoteEntry(r0) }
    }

    override fun insertPage(page: Page) {
        insertOrThrow(
            getDatabase(),
            "pages",
            buildCreatePageValues(page)
        )
    }

    /**
     * Renumbers the remaining pages and marks this page's images to_delete before the row is
     * removed, since both statements are keyed by this page's uuid. Returns true if a page row was
     * deleted.
     */
    override fun deletePage(pageId: String): Boolean {
        getDatabase().execSQL(
            PageTable.movePagesDownFromSql,
            arrayOf(pageId, pageId)
        )
        getDatabase().execSQL(
            ImagesTable.markDeletedByPageSql,
            arrayOf(pageId)
        )

        return getDatabase().delete(
            "pages", "uuid=?",
            arrayOf(pageId)
        ) != 0
    }

    /**
     * Marks the note's images for deletion so deleteUnusedImages can collect their hashes later,
     * then deletes all of its pages. No renumbering is needed because no pages of the note remain.
     */
    override fun deletePagesForNote(noteId: String): Boolean {
        getDatabase().execSQL(
            ImagesTable.markDeletedByNoteSql,
            arrayOf(noteId)
        )

        return getDatabase().delete(
            "pages", "note_uuid=?",
            arrayOf(noteId)
        ) > 0
    }

    /**
     * Returns only live images (to_delete=0); rows with a null hash are left out.
     */
    override fun getImagesForPage(pageId: String): List<Image> {
        return mapImagesForPage(pageId) { row -> row.hash?.let { Image(it, pageId) } }
    }

    /**
     * Returns null when no page has that uuid.
     */
    override fun getPage(pageId: String): RepoAccess.PageEntry? {
        queryTable(getDatabase(), "pages", PageTable.columns, "uuid=?", arrayOf(pageId)).use { c ->
            return if (c.moveToFirst()) {
                toPageEntry(c)
            } else null
        }
    }

    /**
     * Returns false when the page is missing or already has that number, and in those cases
     * changes nothing. Otherwise it shifts the pages in between and then stores the new number;
     * moving from 5 to 2, for example, passes (pageId, "2", "5") to movePagesUpRangeSql.
     */
    override fun setPageNumber(pageId: String, pageNum: Int): Boolean {
        queryTable(getDatabase(), "pages", arrayOf("page_num"), "uuid=?", arrayOf(pageId)).use { c ->
            if (!c.moveToFirst()) {
                return false
            }

            val currentPageNum = PageTable.mapRow(c).pageNum

            if (pageNum < currentPageNum) { // moving to a lower page number
                getDatabase().execSQL(
                    PageTable.movePagesUpRangeSql,
                    arrayOf(pageId, pageNum.toString(), currentPageNum.toString())
                )
            } else if (pageNum > currentPageNum) { // higher
                // Moving from 2 to 5 passes (pageId, "2", "5") to movePagesDownRangeSql, with the
                // current number first and the target second.
                getDatabase().execSQL(
                    PageTable.movePagesDownRangeSql,
                    arrayOf(pageId, currentPageNum.toString(), pageNum.toString())
                )
            } else {
                // equal -- nothing to do
                return false
            }

            // then update the page
            val v = ContentValues()
            v.put("page_num", pageNum)
            getDatabase().update(
                "pages",
                v,
                "uuid=?",
                arrayOf(pageId)
            )

            return true
        }
    }

    /**
     * The new page takes pageNum after movePagesUpFromNoteSql has shifted this note's pages, and
     * its random uuid is returned.
     */
    override fun createPage(
        noteId: String,
        created: Long,
        modified: Long,
        pageNum: Int,
        offsetX: Float,
        offsetY: Float,
        zoom: Float,
        fitMode: RepoAccess.PageEntry.FitMode,
        docHash: String?
    ): String {
        val pageId = UUID.randomUUID().toString()

        getDatabase().execSQL(PageTable.movePagesUpFromNoteSql, arrayOf(noteId, pageNum.toString()))

        insertOrThrow(
            getDatabase(),
            "pages",
            buildCreatePageValues2(
                pageId,
                noteId,
                created,
                modified,
                pageNum,
                offsetX,
                offsetY,
                zoom,
                fitMode,
                docHash
            )
        )
        return pageId
    }

    /**
     * Same contract as updateNote: true when nothing is dirty, otherwise true only if exactly one
     * page row matched.
     */
    override fun updatePage(pageEntry: RepoAccess.PageEntry): Boolean {
        val values = buildPageValues(pageEntry)
        if (values.size() <= 0) {
            return true // nothing to update
        }
        return getDatabase().update(
            "pages",
            values,
            "uuid=?",
            arrayOf(pageEntry.pageId)
        ) == 1
    }

    /**
     * Adds a new live row on toPageId for each live image on fromPageId, leaving the source rows
     * unchanged. A hash already present on the target gets a second row, and an insert failure
     * throws partway through.
     */
    override fun copyImages(fromPageId: String, toPageId: String) {
        val selectCursor = queryTable(
            getDatabase(),
            "images",
            arrayOf("hash"),
            "page_uuid=? AND to_delete=0",
            arrayOf(fromPageId)
        )

        selectCursor.use {
            val image = ImagesTable.mapRow(selectCursor)
            for (i in 0 until it.count) {
                if (selectCursor.moveToPosition(i)) {
                    val stmt = buildInsertImageValues2(image.hash, toPageId, false)
                    insertOrThrow(getDatabase(), "images", stmt)
                }
            }
        }
    }

    /**
     * Lists the hashes of this note's document rows and leaves out null hashes.
     */
    override fun getDocumentHashesForNote(noteId: String): List<String> {
        val cursor = queryTable(
            getDatabase(),
            "documents",
            arrayOf("hash"),
            "note_uuid=?",
            arrayOf(noteId)
        )

        cursor.use {
            val result = mutableListOf<String>()
            val row = DocumentsTable.mapRow(cursor)
            for (i in 0 until it.count) {
                if (cursor.moveToPosition(i)) {
                    val hash = row.hash
                    if (hash != null) {
                        result.add(hash)
                    }
                }
            }
            return result
        }
    }

    /**
     * The selection ignores to_delete, so rows marked for deletion also count until
     * deleteUnusedImages removes them.
     */
    override fun hasImage(imageHash: String): Boolean {
        return DatabaseUtils.queryNumEntries(
            getDatabase(),
            "images",
            "hash=?", arrayOf(imageHash)
        ) > 0L
    }

    /**
     * Checks for the hash within one note only; hasDocumentHash checks across all notes.
     */
    override fun hasDocument(noteId: String, docHash: String): Boolean {
        return DatabaseUtils.queryNumEntries(
            getDatabase(),
            "documents",
            "hash=? AND note_uuid=?",
            arrayOf(docHash, noteId)
        ) > 0L
    }

    override fun hasDocumentHash(docHash: String): Boolean {
        return DatabaseUtils.queryNumEntries(
            getDatabase(),
            "documents",
            "hash=?",
            arrayOf(docHash)
        ) > 0L
    }

    /**
     * Runs NoteTable.sqlForUnassigned with no arguments and orders the result in memory.
     */
    override fun getNotesOrdered(order: Int): List<RepoAccess.NoteEntry> {
        return getNotesOrdered(
            getDatabase().rawQuery(NoteTable.sqlForUnassigned, arrayOf<String>()),
            order
        )
    }

    /**
     * Compares only the id; the other fields of the Note are not checked.
     */
    override fun hasNote(note: Note): Boolean {
        return DatabaseUtils.queryNumEntries(
            getDatabase(),
            "notes",
            "uuid=?",
            arrayOf(note.id)
        ) != 0L
    }

    /**
     * noteId is taken from the argument rather than from the row, since every row here already
     * matches it.
     */
    override fun getAllPagesInNote(noteId: String): List<Page> {
        return mapPagesForNote(noteId) { row ->
            Page(
                row.uuid,
                noteId,
                row.created,
                row.modified,
                row.pageNum,
                row.offsetX,
                row.offsetY,
                row.zoom,
                RepoAccess.PageEntry.FitMode.fromValue(row.fitMode),
                row.docHash
            )
        }
    }

    /**
     * Returns null when the note has no page at that number.
     */
    override fun getPageByNumber(
        noteId: String,
        pageNum: Int
    ): RepoAccess.PageEntry? {
        queryTable(getDatabase(), "pages", PageTable.columns, "note_uuid=? AND page_num=?", arrayOf(noteId, pageNum.toString())).use { cursor ->
            return if (cursor.moveToFirst()) {
                toPageEntry(cursor)
            } else null
        }
    }

    /**
     * Trashed notes are excluded even when starred.
     */
    override fun getStarredNotes(): List<RepoAccess.NoteEntry> {
        return queryNotes("starred=1 AND trashed IS NULL", null, null, null, null)
    }

    /**
     * Always inserts a new live row, even if this hash is already recorded for the page.
     */
    override fun insertImage(image: Image) {
        insertOrThrow(
            getDatabase(),
            "images",
            buildInsertImageValues(image)
        )
    }

    /**
     * Returns null both for a missing page and for a page with no document, so callers cannot tell
     * the two apart.
     */
    override fun getPageDocHash(pageId: String): String? {
        queryTable(getDatabase(), "pages", arrayOf("doc_hash"), "uuid=?", arrayOf(pageId)).use { c ->
            if (c.moveToFirst()) {
                return PageTable.mapRow(c).docHash
            }
        }
        return null
    }

    /**
     * Passing null clears the page's document link. The documents row itself stays until
     * removeDocumentIfUnused or deleteDocumentsForNote removes it.
     */
    override fun setPageDocHash(pageId: String, docHash: String?) {
        val values = ContentValues()
        values.put("doc_hash", docHash)
        getDatabase().update(
            "pages", values,
            "uuid=?", arrayOf(pageId)
        )
    }

    override fun getDocumentsForNote(noteId: String): List<Document> {
        return mapDocumentsForNote(noteId) { row -> Document(row.hash, noteId, row.password) }
    }

    /**
     * Returns null when there is no matching row or when the stored password is null.
     */
    override fun getDocumentPassword(
        docHash: String,
        noteId: String
    ): String? {
        queryTable(
            getDatabase(), "documents", arrayOf("password"),
            "hash=? AND note_uuid=?",
            arrayOf(docHash, noteId),
            limit = "1"
        ).use { cursor ->
            if (cursor.moveToFirst()) {
                return DocumentsTable.mapRow(cursor).password
            }
            return null
        }
    }

    /**
     * Lets the caller choose the to_delete state, unlike insertImage, which always writes a live
     * row.
     */
    override fun insertImageRecord(
        imageHash: String,
        pageId: String,
        toDelete: Boolean
    ) {
        insertOrThrow(
            getDatabase(),
            "images",
            buildInsertImageValues2(imageHash, pageId, toDelete)
        )
    }

    /**
     * Marks the image for the given page and hash through markDeletedByHashSql instead of deleting
     * it, so deleteUnusedImages can still collect the hash.
     */
    override fun markImageDeleted(imageHash: String, pageId: String) {
        getDatabase().execSQL(
            ImagesTable.markDeletedByHashSql,
            arrayOf(imageHash, pageId)
        )
    }

    /**
     * Gathers the hashes of marked rows into a set, so a hash marked on several pages appears
     * once, and then deletes every marked row. A returned hash can still have live rows elsewhere,
     * for example after copyImages. Since only live rows remain afterwards, hasImage tells whether
     * the hash is still in use.
     */
    override fun deleteUnusedImages(): Set<String> {
        val result = queryTable(
            getDatabase(), "images", arrayOf("hash"),
            "to_delete=1"
        ).use { cursor ->
            val hashes = mutableSetOf<String>()
            val row = ImagesTable.mapRow(cursor)
            for (i in 0 until cursor.count) {
                if (cursor.moveToPosition(i)) {
                    val hash = row.hash
                    if (hash != null) {
                        hashes.add(hash)
                    }
                }
            }
            hashes
        }

        // clear out the db in addition to returning hashes that we should delete
        getDatabase().delete("images", "to_delete=1", null)

        return result
    }

    /**
     * Deletes the note's document row only when none of that note's pages still names the hash;
     * pages in other notes are not checked.
     */
    override fun removeDocumentIfUnused(docHash: String, noteId: String) {
        if (DatabaseUtils.queryNumEntries(
                getDatabase(), "pages",
                "note_uuid=? AND doc_hash=?",
                arrayOf(noteId, docHash)
            ) == 0L) {
            getDatabase().delete(
                "documents",
                "note_uuid=? AND hash=?",
                arrayOf(noteId, docHash)
            )
        }
    }

    /**
     * Inserts without checking for an existing row; insertDocumentRecord is the form that checks
     * first.
     */
    override fun insertDocument(doc: Document) {
        insertOrThrow(
            getDatabase(),
            "documents",
            buildInsertDocumentValues(doc)
        )
    }

    /**
     * Inserting the same hash and note twice leaves one row, and the password of a row that
     * already exists is not changed.
     */
    override fun insertDocumentRecord(
        docHash: String,
        noteId: String,
        password: String?
    ) {
        if (DatabaseUtils.queryNumEntries(
            getDatabase(),
            "documents",
            "hash=? AND note_uuid=?",
            arrayOf(docHash, noteId)
        ) == 0L) {
            insertOrThrow(
                getDatabase(), "documents",
                buildDocumentValues(docHash, noteId, password)
            )
        }
    }

    /**
     * Removes every document row for the note; pages that still name those hashes are left as they
     * are.
     */
    override fun deleteDocumentsForNote(noteId: String) {
        getDatabase().delete(
            "documents",
            "note_uuid=?",
            arrayOf(noteId)
        )
    }

    /**
     * The first call here creates the database through the lazy delegate, and from then on isOpen
     * reports true.
     */
    fun getDatabase(): SQLiteDatabase = dbLazy.value
}
