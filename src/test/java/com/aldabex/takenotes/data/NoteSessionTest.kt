/*
 * Runs note sessions against a Robolectric app: create a note, fetch and edit its pages, rearrange
 * them, then open it again by its entry id and check what was kept. Sessions come from
 * NoteSessions observables, taken with toBlocking().single(), or from NoteDocument directly. The
 * protection tests set or import a password and expect opening without it to throw
 * NoteOpenException.
 */
package com.aldabex.takenotes.data

import android.graphics.Color
import annotation.TextItem
import app.progressdialogs.InsertPagesDialog
import com.aldabex.take.notes.application.AbstractApp
import com.radaee.pdf.Document
import java.io.File
import okio.source
import com.aldabex.notes.NoteOpenException
import com.aldabex.take.notes.database.NoteSessions
import com.aldabex.take.notes.ui.utils.PageConfig
import com.aldabex.take.notes.utils.CryptoUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/** A note session: created, its pages cached, edited, saved, and opened again. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NoteSessionTest {
    /**
     * Every note here starts from a blank page type with Background.Options of 21 by 29.7.
     */
    private val config = PageConfig(PageConfig.NativeType.BLANK, Background.Options(21f, 29.7f))

    @Test
    fun aNewNoteIsEditedSavedAndReopenedWithItsPages() {
        val doc = NoteSessions.getSession(NoteSessions.newNoteObservable("s", null, config).toBlocking().single().getToken())!!
        // The flag decides whether the page instance is reused: true returns the same object
        // again, false gives a different one.
        val page = doc.getPage(0, true)
        assertSame(page, doc.getPage(0, true))
        assertNotSame(page, doc.getPage(0, false))
        // The text item added here is the one item each reopened page is expected to hold.
        page.layer.appendItem(TextItem.create("Hi", Color.BLUE, 40f, 2f, 20f))
        doc.setPageConfig(page, PageConfig.NativeType.GRAPH_4X4, config.options)
        // The assertions below expect two pages after all edits: first the edited page (same entry
        // id, graph background), then a second page that also holds one item. For example,
        // [edited, blank] becomes [blank, edited], then a copy of the edited page is added after
        // it, and deleting the blank leaves [edited, copy].
        doc.addBlankPage(1, config)
        doc.hasChanges()
        doc.movePage(0, 1)
        doc.duplicatePage(1, 2)
        doc.deletePage(0)

        val reopened = NoteSessions.openNoteObservable(doc.noteEntry.id, null).toBlocking().single().getSession()!!
        assertEquals(page.entryId, reopened.getPageId(0))
        assertTrue(reopened.getPage(0, false).background is QuadPaperBackground)
        assertEquals(listOf(1, 1), (0..1).map { reopened.getPage(it, false).layer.items.size })
    }

    @Test
    fun aProtectedNoteOpensOnlyWithItsPassword() {
        val doc = NoteDocument.createWithBlankPage("locked", null, config)
        // Stores the SHA-1 of "pw" as the note's hash. Opening with a null password then fails
        // with INVALID_PASSWORD, and opening with "pw" succeeds.
        doc.noteEntry.passwordHash = CryptoUtils.sha1("pw")
        doc.hasChanges()
        val e = assertThrows(NoteOpenException::class.java) { NoteDocument.openNote(doc.noteEntry.id, null) }
        assertEquals(NoteOpenException.Reason.INVALID_PASSWORD, e.reason)
        assertEquals("pw", NoteDocument.openNote(doc.noteEntry.id, "pw").getTitle())
    }

    @Test
    fun aProtectedPdfIsImportedAsANoteLockedWithItsPassword() {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "in.pdf")
        Document().apply { b(file.path); m(0, 200f, 300f); m(1, 200f, 300f); c(file.path, "pw", "owner", -4, 4, null); a() }
        // The written PDF is stored in the repository and wrapped in a request together with its
        // password, so the import can open it.
        val request = PdfRequest(AbstractApp.repo.storeDocument(file.source()), "pw")
        val ref = NoteSessions.createDocumentObservable("pdf", null, request, InsertPagesDialog()).toBlocking().single()
        // The import turns the PDF's two pages into two note pages.
        assertEquals(2, ref.getSession()!!.pageCount)

        val id = ref.getSession()!!.noteEntry.id
        assertThrows(NoteOpenException::class.java) { NoteDocument.openNote(id, null) }
        // Page 1 of the note is backed by PDF page number 1, so note pages and PDF pages share the
        // same zero-based index.
        assertEquals(1, NoteDocument.openNote(id, "pw").getPage(1, false).background.let { (it as annotation.PdfBackground).pageNumber })
    }
}
