package com.aldabex.takenotes.data

import android.graphics.Color
import annotation.TextItem
import com.aldabex.notes.NoteOpenException
import com.aldabex.take.notes.database.NoteSessions
import com.aldabex.take.notes.ui.utils.PageConfig
import com.aldabex.take.notes.utils.CryptoUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** A note session: created, its pages cached, edited, saved, and opened again. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NoteSessionTest {
    private val config = PageConfig(PageConfig.NativeType.BLANK, Background.Options(21f, 29.7f))

    @Test
    fun aNewNoteIsEditedSavedAndReopenedWithItsPages() {
        val doc = NoteSessions.getSession(NoteSessions.newNoteObservable("s", null, config).toBlocking().single().getToken())!!
        val page = doc.getPage(0, true)
        assertSame(page, doc.getPage(0, true))
        assertNotSame(page, doc.getPage(0, false))
        page.layer.appendItem(TextItem.create("Hi", Color.BLUE, 40f, 2f, 20f))
        doc.addBlankPage(1, config)
        doc.hasChanges()
        doc.movePage(0, 1)

        val reopened = NoteSessions.openNoteObservable(doc.noteEntry.id, null).toBlocking().single().getSession()!!
        assertEquals(listOf(doc.getPageId(0), page.entryId), reopened.copyPageIds())
        assertEquals(1, reopened.getPage(1, false).layer.items.size)
    }

    @Test
    fun aProtectedNoteOpensOnlyWithItsPassword() {
        val doc = NoteDocument.createWithBlankPage("locked", null, config)
        doc.noteEntry.passwordHash = CryptoUtils.sha1("pw")
        doc.hasChanges()
        val e = assertThrows(NoteOpenException::class.java) { NoteDocument.openNote(doc.noteEntry.id, null) }
        assertEquals(NoteOpenException.Reason.INVALID_PASSWORD, e.reason)
        assertEquals("pw", NoteDocument.openNote(doc.noteEntry.id, "pw").getTitle())
    }
}
