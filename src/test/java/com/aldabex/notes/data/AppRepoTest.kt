/*
 * Exercises AppRepo against a real FileDataStore and database in the Robolectric application. It
 * covers notebooks, notes and their listing orders, the trash, page ordering, and how pages share
 * images and PDFs. JUnit builds a new instance, and so a new repository, for every test.
 */
package com.aldabex.notes.data

import com.aldabex.notes.data.RepoAccess.PageEntry.FitMode
import com.aldabex.notes.data.proto.BackgroundProto
import com.aldabex.notes.data.proto.LayerProto
import com.aldabex.notes.data.proto.PageProto
import com.aldabex.notes.data.store.FileDataStore
import com.aldabex.take.notes.database.DatabaseHelper
import com.aldabex.take.notes.utils.CryptoUtils
import kotlinx.coroutines.runBlocking
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The repository as the app wires it: files under filesDir, the papyrus.db database. */
@RunWith(RobolectricTestRunner::class)
class AppRepoTest {
    private val context = RuntimeEnvironment.getApplication()
    private val files = FileDataStore(context.filesDir, context.cacheDir)
    /**
     * The repository and the database helper share one file store, so both see the same files.
     */
    private val repo = AppRepo(files, DatabaseHelper(context, files).dao)

    /**
     * Reduces a note list to its names so orders compare as plain lists.
     */
    private fun names(list: List<Note>) = list.map { it.name }

    @Test
    fun notebooksAreCreatedRenamedListedInOrderAndDeleted() {
        val b = repo.createNotebook("b")
        repo.createNotebook("a")
        b.name = "c"
        assertTrue(repo.updateNotebook(b))
        // After "b" is renamed to "c", order 5 lists names ascending and order 6 descending.
        assertEquals(listOf("a", "c"), names(repo.listNotebooks(5)))
        assertEquals(listOf("c", "a"), names(repo.listNotebooks(6)))
        assertTrue(repo.deleteNotebook(b.id))
        assertEquals(listOf("a"), names(repo.getNotebooks()))
    }

    @Test
    fun aNotebookOrPageSavedAgainWithoutChangesStaysSaved() {
        val b = repo.createNotebook("b")
        b.name = "c"
        val page = repo.insertPageProto(repo.createNote("n", null).id, 0, 0f, 0f, 1f, FitMode.NONE, null, null)
        page.zoom = 2f
        // The second pass saves values already stored, and both passes must still report true.
        for (i in 1..2) {
            assertTrue(repo.updateNotebook(b))
            assertTrue(repo.savePage(page))
        }
        assertEquals("c", repo.getNotebook(b.id)!!.name)
        assertEquals(2f, repo.getPage(page.id)!!.zoom)
    }

    @Test
    fun notesAreListedByViewAndMoveThroughTheTrash() {
        val nb = repo.createNotebook("nb")
        val filed = repo.createNote("filed", nb.id)
        val loose = repo.createNote("loose", null)
        loose.starred = true
        loose.name = "starred"
        repo.updateNote(loose)

        assertEquals(listOf("filed"), names(repo.listNotesInFolder(nb.id)))
        // Status 0 and the starred list both expect only the loose starred note, not the one filed
        // in the notebook.
        assertEquals(listOf("starred"), names(repo.listNotesByStatus(0)))
        assertEquals(listOf("starred"), names(repo.getStarredNotes()))

        repo.removeNoteFromNotebook(filed.id, nb.id)
        // Trashing hides the note from getAllNotes and puts it in the archived list until
        // restoreNote brings it back.
        repo.trashNote(filed.id)
        assertEquals(listOf("filed"), names(repo.getArchivedNotes()))
        assertEquals(listOf("starred"), names(repo.getAllNotes()))
        repo.restoreNote(filed.id)
        assertEquals(2, repo.getAllNotes().size)

        repo.deleteNote(filed.id)
        assertNull(repo.getNote(filed.id))
    }

    @Test
    fun notesAreListedInEachSortOrder() {
        val nb = repo.createNotebook("nb")
        val b = repo.createNote("b", nb.id)
        // The sleeps give each creation and the later modification distinct millisecond times: b
        // is created first, a second, and b modified last.
        Thread.sleep(5)
        val a = repo.createNote("a", nb.id)
        Thread.sleep(5)
        b.modified = System.currentTimeMillis()
        repo.updateNote(b)
        val orders = (1..6).map { order -> repo.listNotesPaged(nb.id, order).joinToString("") { it.name } }
        assertEquals(listOf("ba", "ab", "ab", "ba", "ab", "ba"), orders)
        repo.trashNote(b.id)
        Thread.sleep(5)
        repo.trashNote(a.id)
        // a was trashed 5 ms after b, and order 7 is expected to list a first.
        assertEquals(listOf("a", "b"), names(NotebookUtils.applyOrder(repo.getArchivedNotes(), 7)))
    }

    @Test
    fun pagesKeepTheirOrderAndTheirItemsAcrossInsertMoveCopyAndDelete() {
        val note = repo.createNote("n", null)
        val proto = PageProto(BackgroundProto.Builder().type(BackgroundProto.Type.Blank).build(), LayerProto(emptyList(), null))
        // Both pages are inserted at index 0, so the later one is listed first.
        val first = repo.insertPageProto(note.id, 0, 0f, 0f, 1f, FitMode.WIDTH, null, proto)
        val second = repo.insertPageProto(note.id, 0, 0f, 0f, 1f, FitMode.NONE, null, null)
        assertEquals(listOf(second.id, first.id), repo.listPageUuids(note.id))

        // Moving second to index 1 puts it after first, which keeps its stored proto.
        repo.movePage(second.id, 1)
        assertEquals(listOf(first.id, second.id), repo.listPageUuids(note.id))
        assertEquals(proto, repo.getPageProto(repo.getPageByIndex(note.id, 0)!!.id))

        // The copy goes to index 2, the end of the two-page note, and carries the source page's
        // proto.
        val copy = repo.copyPage(first.id, note.id, null, note.id, null, 2, 0f, 0f, 1f, FitMode.WIDTH)
        assertEquals(proto, repo.getPageProto(copy.id))

        repo.deletePage(first.id)
        // Deleting first closes the gap and removes its proto too.
        assertEquals(listOf(second.id, copy.id), repo.listPageUuids(note.id))
        assertNull(repo.getPageProto(first.id))
    }

    @Test
    fun anImageIsStoredByHashAndRemovedOnceNoPageUsesIt() {
        val page = repo.insertPageProto(repo.createNote("n", null).id, 0, 0f, 0f, 1f, FitMode.NONE, null, null)
        val hash = repo.storeImage(Buffer().writeUtf8("png bytes"))
        // The stored image's name is the SHA-1 of its bytes.
        assertEquals(CryptoUtils.sha1("png bytes"), hash)
        repo.addImage(hash, page.id, false)

        repo.removeImage(hash, page.id)
        // cleanupImages deletes the file once the last page link has been removed.
        repo.cleanupImages()
        assertFalse(files.getImageFile(hash).exists())
    }

    @Test
    fun aPdfIsKeptWhileAPageUsesItAndDeletedWithTheLast() {
        // The same stored PDF is linked to a page in each of two notes.
        val doc = repo.storeDocument(Buffer().writeUtf8("%PDF-1.4 shared"))
        val pages = listOf("a", "b").map { name ->
            val id = repo.createNote(name, null).id
            repo.insertDocument(doc, id, null)
            repo.insertPageProto(id, 0, 0f, 0f, 1f, FitMode.NONE, doc, null)
        }
        repo.deletePage(pages[0].id)
        // The document survives while one page still uses it.
        assertTrue(repo.hasDocument(doc))
        repo.deletePage(pages[1].id)
        assertFalse(repo.hasDocument(doc))
    }

    @Test
    fun aFailedPageCopyLeavesNoPageBehind() {
        val note = repo.createNote("n", null)
        // Copying from a page id that doesn't exist throws, and the target note must count no
        // pages afterwards, so no half-made page stays.
        assertThrows(IllegalArgumentException::class.java) {
            repo.copyPage("missing", note.id, null, note.id, null, 0, 0f, 0f, 1f, FitMode.NONE)
        }
        assertEquals(0L, repo.countPages(note.id))
    }

    @Test
    fun aProtectedPdfPageCopiedToAnOpenNoteLocksThatNoteWithThePdfPassword() {
        val locked = repo.createNote("locked", null)
        val open = repo.createNote("open", null)
        val doc = repo.storeDocument(Buffer().writeUtf8("%PDF-1.4"))
        val page = repo.insertPageProto(locked.id, 0, 0f, 0f, 1f, FitMode.NONE, doc, PageProto(null, null))
        // The PDF password "pdf" is stored for the locked note, encrypted with that note's
        // password "note".
        repo.insertDocument(doc, locked.id, CryptoUtils.encrypt("pdf", "note"))

        // The source note's password "note" is passed so the copy can read the PDF password; the
        // target note has none.
        repo.copyPage(page.id, locked.id, "note", open.id, null, 0, 0f, 0f, 1f, FitMode.NONE)

        // After the copy, the open note's password checks against "pdf" and its own document
        // password decrypts with "pdf"; the source note keeps its entry.
        assertTrue(CryptoUtils.checkSha1("pdf", repo.getNote(open.id)!!.password))
        assertEquals("pdf", CryptoUtils.decrypt(repo.getDocumentPassword(doc, open.id), "pdf"))
        assertNotEquals(null, repo.getDocumentPassword(doc, locked.id))
    }

    @Test
    fun aNoteIsDuplicatedWithItsPages() {
        val note = repo.createNote("n", null)
        repo.insertPageProto(note.id, 0, 0f, 0f, 1f, FitMode.NONE, null, PageProto(null, null))
        // duplicateNote suspends, so runBlocking waits for it on the test thread.
        val copyId = runBlocking { repo.duplicateNote(note.id, null) }
        assertNotEquals(note.id, copyId)
        assertEquals(1L, repo.countPages(copyId))
    }
}
