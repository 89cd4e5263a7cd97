/*
 * Robolectric test of a PDF shared from another app with ACTION_SEND while pdf_import is marked
 * owned through the DEV store flag. It first checks which activity the package manager resolves
 * the send intent to, then runs ImportDocumentActivity with that same intent and drains its
 * started intents until the editor appears.
 */
package com.aldabex.take.notes.ui

import android.content.Intent
import android.net.Uri
import com.aldabex.take.notes.Screens
import com.aldabex.take.notes.application.getPurchaseLibrary
import com.aldabex.take.notes.billing.PurchaseLibrary
import com.aldabex.takenotes.data.DocRequest
import com.aldabex.takenotes.data.PdfRequest
import java.io.File
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A PDF sent from another app reaches the import through its public alias and, once bought, opens as a new note. */
@RunWith(RobolectricTestRunner::class)
class SharedPdfImportTest {
    @Test
    fun aSentPdfGoesThroughTheAliasAndOpensInTheEditor() {
        val app = RuntimeEnvironment.getApplication()
        getPurchaseLibrary().updateStoreFlags("pdf_import", PurchaseLibrary.Store.DEV, true)
        val file = File(app.cacheDir, "sent.pdf")
        PDDocument().use { it.addPage(PDPage()); it.save(file) }
        val send = Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))

        // resolveActivity with no flags answers from the app's manifest; the !! fails the test if
        // nothing accepts a PDF send.
        val alias = app.packageManager.resolveActivity(send, 0)!!.activityInfo
        assertEquals("com.aldabex.take.notes.activity.public.ImportPdfActivity", alias.name)
        val importer = Robolectric.buildActivity(ImportDocumentActivity::class.java, send).setup().get()
        var editor: Intent? = null
        Screens.idleUntil({
            editor = generateSequence { shadowOf(importer).nextStartedActivity }
                .firstOrNull { it.component?.className == NoteEditorActivity::class.java.name }
            editor != null
        }, 20000)
        // The editor is expected to receive a PdfRequest under doc_request.
        assertTrue(editor!!.getParcelableExtra<DocRequest<*>>("doc_request") is PdfRequest)
    }
}
