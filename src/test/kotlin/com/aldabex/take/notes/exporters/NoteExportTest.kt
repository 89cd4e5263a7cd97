/*
 * Exports a one-page A4 note named trip with NoteExporter and checks each output with an
 * independent reader: PDFBox for page count and text, BitmapFactory for the PNG. export resolves
 * the output file, collects the outcome flow and rethrows the error of a final failure, so a
 * failed export fails the test with its own cause. import feeds a file to
 * ImportNoteDialogViewModel and polls its state. The note file must import back as a note named
 * copy, and a hand-built archive of another version must be refused as an unsupported format.
 * Native graphics mode lets the renderers produce real bitmaps.
 */
package com.aldabex.take.notes.exporters

import android.graphics.BitmapFactory
import android.os.Looper
import com.aldabex.take.notes.application.noteRepository
import com.aldabex.take.notes.binding.viewmodel.ImportNoteDialogViewModel
import com.aldabex.take.notes.binding.viewmodel.ImportNoteDialogViewModel.ImportState
import com.aldabex.take.notes.database.portable.NoteInfo
import com.aldabex.take.notes.database.portable.encodeNoteInfo
import com.aldabex.take.notes.database.portable.writeNoteArchive
import com.aldabex.take.notes.exporters.NoteExporter.Config
import com.aldabex.take.notes.ui.utils.PageConfig
import com.aldabex.notes.data.store.FileDataStore
import com.aldabex.takenotes.data.Background
import com.aldabex.takenotes.data.NoteDocument
import java.io.File
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import okio.buffer
import okio.source
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.text.PDFTextStripper
import annotation.TextItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import outcome.OutcomeSuccess

/** A note exported as PDF, as an image and as the app's note file, and the note file imported back. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NoteExportTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance for each test, so each test starts with its own fresh one-page
     * note.
     */
    private val note = NoteDocument.createWithBlankPage("trip", null, PageConfig(PageConfig.NativeType.BLANK, Background.Options(21f, 29.7f)))

    private fun export(config: Config): File {
        val file = NoteExporter.resolveOutputFile(context, config, note)
        val outcomes = runBlocking { NoteExporter.export(config, note, file).toList() }
        (outcomes.last() as? outcome.OutcomeFailure)?.error?.let { throw it }
        return file
    }

    @Test
    fun pdfHasTheNotesPage() {
        PDDocument.load(export(Config.Pdf(intArrayOf(0), false))).use { assertEquals(1, it.numberOfPages) }
    }

    @Test
    fun pdfTextHasNoGlyphForAHardLineBreak() {
        // save writes the page back so the export sees the new text item; the line break inside
        // the text must come out as a line break in the extracted text, not as a glyph.
        note.getPage(0, false).apply { layer.appendItem(TextItem("ab\ncd", 0xff000000.toInt(), 14f, 2f, 2f, 8f)); save() }
        PDDocument.load(export(Config.Pdf(intArrayOf(0), false))).use { assertEquals("ab\ncd", PDFTextStripper().getText(it).trim()) }
    }

    @Test
    fun pngDecodesAsAnImage() {
        val file = export(Config.Image.Png(intArrayOf(0), false))
        assertEquals("trip.png", file.name)
        val bytes = file.readBytes()
        assertNotNull(BitmapFactory.decodeByteArray(bytes, 0, bytes.size))
    }

    private fun import(file: File): ImportState {
        val model = ImportNoteDialogViewModel()
        model.importNote(file.source().buffer(), "copy", null)
        // Polls up to 500 times with 10 ms sleeps, about five seconds, idling the main looper each
        // round so posted updates reach state; the first non-null state is returned, whether
        // success or error.
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            model.state.value?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("import did not finish")
    }

    @Test
    fun noteFileIsImportedAsANewNote() {
        val state = import(export(Config.Note)) as ImportState.Success
        assertEquals("copy", noteRepository().getNote(state.noteId)!!.name)
    }

    @Test
    fun noteFileOfAnotherVersionIsRefused() {
        // The archive is built by hand from the encoded info, an empty database file and a file
        // data store rooted in two cache folders, and written as new.note.
        val info = File(context.cacheDir, "note.json").also { NoteInfo("id", "new", 0L, 2).encodeNoteInfo(it) }
        val db = File(context.cacheDir, "note.db").apply { writeText("") }
        val zip = File(context.cacheDir, "new.note")
        writeNoteArchive(zip, info, db, FileDataStore(File(context.cacheDir, "f"), File(context.cacheDir, "m")))
        assertEquals(ImportState.Error.UnsupportedFormat, import(zip))
    }
}
