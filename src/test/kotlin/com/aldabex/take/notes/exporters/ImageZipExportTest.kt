/*
 * Exports a two-page A4 note as JPG. NoteExporter.resolveOutputFile picks the target file from the
 * config and the note. export emits a flow of outcomes that toList collects, so the export has
 * finished when runBlocking returns. With pages 0 and 1 the output is trip.zip holding two .jpg
 * entries. With only page 1, even though the same zip flag is set, the last outcome is a success
 * listing just the plain .jpg file.
 */
package com.aldabex.take.notes.exporters

import com.aldabex.take.notes.exporters.NoteExporter.Config
import com.aldabex.take.notes.ui.utils.PageConfig
import com.aldabex.takenotes.data.Background
import com.aldabex.takenotes.data.NoteDocument
import java.util.zip.ZipFile
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Pages as JPG: several pages zipped, one page asked zipped still a plain image. */
@RunWith(RobolectricTestRunner::class)
class ImageZipExportTest {
    @Test
    fun severalPagesGoIntoOneZipAndASinglePageStaysAnImage() {
        val context = RuntimeEnvironment.getApplication()
        val a4 = PageConfig(PageConfig.NativeType.BLANK, Background.Options(21f, 29.7f))
        val note = NoteDocument.createWithBlankPage("trip", null, a4).apply { addBlankPage(1, a4) }

        val all = Config.Image.Jpg(intArrayOf(0, 1), true)
        val zip = NoteExporter.resolveOutputFile(context, all, note)
        runBlocking { NoteExporter.export(all, note, zip).toList() }
        assertEquals("trip.zip", zip.name)
        // takeLast(4) keeps only each entry's extension, so the check holds whatever the entries
        // are called.
        ZipFile(zip).use { entries -> assertEquals(listOf(".jpg", ".jpg"), entries.entries().toList().map { it.name.takeLast(4) }) }

        val one = Config.Image.Jpg(intArrayOf(1), true)
        val page = NoteExporter.resolveOutputFile(context, one, note)
        val result = runBlocking { NoteExporter.export(one, note, page).toList() }.last() as outcome.OutcomeSuccess
        assertEquals(listOf(page), result.value.files)
        assertEquals(".jpg", page.name.takeLast(4))
    }
}
