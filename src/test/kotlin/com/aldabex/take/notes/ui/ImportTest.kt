/*
 * Robolectric tests of the document and image import screens, each reached the way a user or
 * another app would reach it. pdf writes a one-page PDF with PDFBox into the cache and returns its
 * file URI; started drains the intents an activity has started until one for the wanted class
 * turns up; choose taps a landing page import button, takes the first entry of the import_doc list
 * and answers the picker request with the chosen URI. Where a test needs a purchase it switches it
 * on through the purchase library's DEV store flag before the screen is built.
 */
package com.aldabex.take.notes.ui

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import androidx.databinding.DataBindingUtil
import app.databinding.LandingPageBinding
import android.widget.ListView
import com.afollestad.materialdialogs.MaterialDialog
import com.aldabex.take.notes.Screens
import com.aldabex.take.notes.application.AbstractApp
import com.aldabex.take.notes.application.getPurchaseLibrary
import com.aldabex.take.notes.billing.PurchaseLibrary
import com.aldabex.take.notes.exporters.NoteExporter
import com.aldabex.take.notes.ui.utils.PageConfigUtils
import com.aldabex.takenotes.data.DocRequest
import com.aldabex.takenotes.data.NoteDocument
import java.io.File
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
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
import org.robolectric.shadows.ShadowToast

/** Bringing things in: a PDF (behind its purchase), a PDF imported before, a file that is no document, storage access, a shared image, a note file. */
@RunWith(RobolectricTestRunner::class)
class ImportTest {
    private val app = RuntimeEnvironment.getApplication()
    private val repo = AbstractApp.getRepository()

    private fun pdf(): Uri {
        val file = File(app.cacheDir, "doc.pdf")
        // use closes the document after saving; the fixed name means every call overwrites the
        // same doc.pdf.
        PDDocument().use { it.addPage(PDPage()); it.save(file) }
        return Uri.fromFile(file)
    }

    /** The intent the activity started for cls (the test host keeps the newest first). */
    private fun started(activity: Activity, cls: Class<*>): Intent {
        var found: Intent? = null
        Screens.idleUntil({
            // Each nextStartedActivity call takes one intent off the activity's list and gives
            // null at the end, which stops the sequence; intents passed over here are gone for
            // later calls too.
            found = generateSequence { shadowOf(activity).nextStartedActivity }.firstOrNull { it.component?.className == cls.name }
            found != null
        }, 20000)
        return found!!
    }

    /** Taps the main screen's import button, picks the in-app file picker, which returns file. */
    private fun choose(main: LandingPageActivity, file: Uri, button: (LandingPageBinding) -> android.view.View) {
        val content = main.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0)
        button(DataBindingUtil.getBinding(content)!!).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val picker = main.supportFragmentManager.findFragmentByTag("import_doc") as ImportDocFragment
        val list = (picker.dialog as MaterialDialog).listView!!
        list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
        val pick = shadowOf(main).nextStartedActivityForResult
        // Answers the picker request with RESULT_OK and the file URI as its data.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(file))
    }

    @Test
    fun aPdfFromAnotherAppNeedsThePdfImportPurchase() {
        val view = Intent(Intent.ACTION_VIEW).setDataAndType(pdf(), "application/pdf")
        val activity = Robolectric.buildActivity(ImportDocumentActivity::class.java, view).setup().get()

        // Without the pdf_import flag the importer is expected to open the premium item info
        // screen for pdf_import and finish itself.
        val next = started(activity, PremiumItemInfoDialogActivity::class.java)
        assertEquals("pdf_import", next.getStringExtra("premium_item"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aPdfChosenOnTheMainScreenBecomesANewNoteAndLaterOffersTheNoteMadeFromIt() {
        // Marks pdf_import as owned for this test, so the importer goes on to the editor instead
        // of the premium screen.
        getPurchaseLibrary().updateStoreFlags("pdf_import", PurchaseLibrary.Store.DEV, true)
        val main = Robolectric.buildActivity(LandingPageActivity::class.java).setup().get()
        choose(main, pdf()) { it.importPdfButton }
        val import = started(main, ImportDocumentActivity::class.java)

        val first = Robolectric.buildActivity(ImportDocumentActivity::class.java, import).setup().get()
        val editor = started(first, NoteEditorActivity::class.java)
        val request = editor.getParcelableExtra<DocRequest<*>>("doc_request")!!
        // The editor is never run; the test records by hand a note holding the request's source,
        // so the same PDF now counts as imported before.
        val note = repo.createNote("doc", null)
        repo.insertDocument(request.source, note.id, null)

        // The same import intent again: with a note already made from that source, a
        // NoteChooserDialog is expected.
        val second = Robolectric.buildActivity(ImportDocumentActivity::class.java, import).setup().get()
        Screens.idleUntil({ second.supportFragmentManager.findFragmentByTag(NoteChooserDialog::class.java.name) != null }, 20000)
        val chooser = second.supportFragmentManager.findFragmentByTag(NoteChooserDialog::class.java.name) as NoteChooserDialog
        val list = (chooser.dialog as MaterialDialog).customView as ListView
        list.performItemClick(list.adapter.getView(1, null, list), 1, 1) // row 0 is "import as a new note"

        // Choosing the existing note is expected to open the editor on that note's id.
        assertEquals(note.id, started(second, NoteEditorActivity::class.java).getStringExtra("note_id"))
    }

    @Test
    fun aFileThatIsNotADocumentIsRefused() {
        val text = File(app.cacheDir, "list.txt").apply { writeText("milk") }
        // A plain text file URI is wrapped by createImportIntent; the importer is expected to
        // finish with the incompatible-file-type toast.
        val import = ImportDocumentActivity.createImportIntent(app, Intent().setData(Uri.fromFile(text)), null)
        val activity = Robolectric.buildActivity(ImportDocumentActivity::class.java, import).setup().get()

        Screens.idleUntil({ activity.isFinishing }, 20000)
        assertEquals(app.getString(com.aldabex.take.notes.R.string.incompatible_file_type), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun storageAccessIsAskedForAndTheImportThenGoesOn() {
        val target = Intent(app, ImportDocumentActivity::class.java)
        val ask = Robolectric.buildActivity(StoragePermissionDialogActivity::class.java,
            StoragePermissionDialogActivity.createIntent(app, target, true)).setup().get()
        // The storage permission is expected to be requested as soon as the activity is set up.
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(ask).lastRequestedPermission.requestedPermissions[0])

        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        // The grant is recorded in the application shadow, then the answer is delivered by hand
        // with code 42 and PERMISSION_GRANTED.
        ask.onRequestPermissionsResult(42, arrayOf(WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_GRANTED))

        val forwarded = started(ask, ImportDocumentActivity::class.java)
        // FLAG_ACTIVITY_FORWARD_RESULT makes the target's result go to whoever started this
        // screen, which then finishes.
        assertTrue(forwarded.flags and Intent.FLAG_ACTIVITY_FORWARD_RESULT != 0)
        assertTrue(ask.isFinishing)
    }

    @Test
    fun aSharedImageBecomesANewUnfiledNote() {
        // The test only checks that this content URI is passed on to the editor under
        // import_image, not that it can be read.
        val image = Uri.parse("content://media/external/images/1")
        val send = Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, image)
        val activity = Robolectric.buildActivity(ImportImageActivity::class.java, send).setup().get()

        val editor = started(activity, NoteEditorActivity::class.java)
        assertEquals(image, editor.getParcelableExtra<Uri>("import_image"))
        // With no notebook given, the new note is expected to go to unfiled_notes.
        assertEquals("unfiled_notes", editor.getStringExtra("notebook_id"))
    }

    @Test
    fun aNoteFileChosenFromTheMainScreenIsImportedAndOpened() {
        val note = NoteDocument.createWithBlankPage("trip", null, PageConfigUtils.getDefaultPageConfig())
        val file = NoteExporter.resolveOutputFile(app, NoteExporter.Config.Note, note)
        // runBlocking with toList runs the export flow to its end, so the note file exists before
        // the landing page picks it.
        runBlocking { NoteExporter.export(NoteExporter.Config.Note, note, file).toList() }

        val main = Robolectric.buildActivity(LandingPageActivity::class.java).setup().get()
        choose(main, Uri.fromFile(file)) { it.importNoteButton }

        val opened = started(main, NoteEditorActivity::class.java).getStringExtra("note_id")!!
        assertEquals("trip.snowynote", repo.getNote(opened)!!.title) // named after the file
    }
}
