/*
 * Robolectric tests of importing while the landing page shows a notebook: every activity is built
 * with an intent carrying landing action 0 and the id of a notebook created when the test instance
 * is made. choose walks the path a user takes: it taps a button found on the landing page's
 * binding, picks the first entry of the import_doc list dialog, and answers the
 * activity-for-result that entry starts with whatever picked returns. By default picked hands back
 * the file as a file URI; the Papyr test instead runs the real file picker through pickInApp, so
 * the result comes back in the picker's own form.
 */
package com.aldabex.take.notes.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import app.databinding.LandingPageBinding
import app.dialog.FileInfoDialog
import com.afollestad.materialdialogs.MaterialDialog
import com.aldabex.notes.data.store.FileDataStore
import com.aldabex.take.notes.Screens
import com.aldabex.take.notes.application.AbstractApp
import com.aldabex.take.notes.database.portable.NoteInfo
import com.aldabex.take.notes.database.portable.encodeNoteInfo
import com.aldabex.take.notes.database.portable.writeNoteArchive
import com.aldabex.take.notes.exporters.NoteExporter
import com.aldabex.take.notes.ui.utils.PageConfigUtils
import com.aldabex.takenotes.data.DocRequest
import com.aldabex.takenotes.data.NoteDocument
import com.aldabex.takenotes.data.PapyrRequest
import com.zennerix.materialfilepicker.internal.FilePickerActivity
import filepicker.FilePickerFragment
import filepicker.MaterialFilePicker
import filepicker.PickerIds
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Files chosen on the main screen while a notebook is open: a note file lands in it, a newer note file is refused, a Papyr file picked in the in-app picker opens on its paper. */
@RunWith(RobolectricTestRunner::class)
class ImportIntoNotebookTest {
    private val app = RuntimeEnvironment.getApplication()
    private val repo = AbstractApp.getRepository()
    /**
     * Created as the instance is built, before any activity exists, so main() can put its id into
     * the start intent.
     */
    private val notebook = repo.createNotebook("Trips").id

    private fun main(): LandingPageActivity = Robolectric.buildActivity(LandingPageActivity::class.java,
        Intent(app, LandingPageActivity::class.java).putExtra("landing_action", 0).putExtra("landing_notebook_id", notebook)).setup().get()

    /** Taps an import button and picks the in-app file picker, which returns file (or what picked gives back). */
    private fun choose(main: LandingPageActivity, file: File, picked: (Intent) -> Intent = { Intent().setData(Uri.fromFile(file)) },
                       button: (LandingPageBinding) -> View) {
        // The first child of android.R.id.content is the root of the layout the activity set, so
        // its binding is the LandingPageBinding that button expects.
        val content = main.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0)
        button(DataBindingUtil.getBinding(content)!!).performClick()
        // Idling the main looper lets the click's work run, so the import_doc dialog fragment is
        // there to be looked up.
        shadowOf(Looper.getMainLooper()).idle()
        val list = ((main.supportFragmentManager.findFragmentByTag("import_doc") as ImportDocFragment).dialog as MaterialDialog).listView!!
        // performItemClick needs a row view, so the adapter builds the one for position 0; that
        // entry is expected to start a picker for result.
        list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
        val pick = shadowOf(main).nextStartedActivityForResult
        // Delivers RESULT_OK with picked's intent to the request just started, as if that activity
        // had returned.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, picked(pick.intent))
    }

    /** Runs the in-app file picker as it was started, takes the named file of its folder, confirms it and gives back its result. */
    private fun pickInApp(pick: Intent, name: String): Intent {
        // The picker gets the very intent the landing page started, re-pointed at
        // FilePickerActivity so its extras still arrive.
        val picker = Robolectric.buildActivity(FilePickerActivity::class.java, Intent(pick).setClass(app, FilePickerActivity::class.java)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val folder = File(MaterialFilePicker.getDefaultPath()).absoluteFile
        // Of the picker's fragments, the one listing the absolute default folder is taken, since
        // that is where the Papyr file was written.
        val list = picker.supportFragmentManager.fragments.filterIsInstance<FilePickerFragment>().first { it.currentDir == folder }.view as RecyclerView
        // Measuring and laying out at 480 by 800 creates the row view holders; without it
        // findViewHolderForAdapterPosition gives null and the !! throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
            .first { it.findViewById<TextView>(android.R.id.text1).text == name }.performClick() // its name goes into the name field
        picker.findViewById<View>(PickerIds.confirmButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The confirm brings up a FileInfoDialog under its class name; pressing its positive
        // button is what lets the picker set the result read below.
        val existing = picker.supportFragmentManager.findFragmentByTag(FileInfoDialog::class.java.name) as FileInfoDialog
        (existing.dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(picker).resultIntent
    }

    @Test
    fun aNoteFileLandsInTheOpenNotebookAndANewerOneIsRefusedWithItsDialog() {
        val note = NoteDocument.createWithBlankPage("trip", null, PageConfigUtils.getDefaultPageConfig())
        val file = NoteExporter.resolveOutputFile(app, NoteExporter.Config.Note, note)
        // toList collects the export flow to its end inside runBlocking, so the note file is
        // complete before the landing page is built.
        runBlocking { NoteExporter.export(NoteExporter.Config.Note, note, file).toList() }
        val main = main()

        choose(main, file) { it.importNoteButton }
        // named after the file once the import is done
        Screens.idleUntil({ repo.listNotesInFolder(notebook).map { it.title } == listOf("trip.snowynote") }, 20000)

        // The second archive is assembled by hand from a note info, an empty note.db and an empty
        // file store, under the name newer.snowynote.
        val info = File(app.cacheDir, "note.json").also { NoteInfo("id", "new", 0L, 2).encodeNoteInfo(it) }
        val newer = File(app.cacheDir, "newer.snowynote")
        writeNoteArchive(newer, info, File(app.cacheDir, "note.db").apply { writeText("") },
            FileDataStore(File(app.cacheDir, "f"), File(app.cacheDir, "m")))
        choose(main, newer) { it.importNoteButton }
        Screens.idleUntil({ main.supportFragmentManager.fragments.any { it is UnsupportedVersionDialogFragment } }, 20000)
        // Still one note: the refused archive added nothing to the notebook.
        assertEquals(1, repo.listNotesInFolder(notebook).size)
    }

    @Test
    fun aPapyrFileOpensInTheEditorOnItsPaperInTheOpenNotebook() {
        val file = File(MaterialFilePicker.getDefaultPath(), "Dots.papyr") // where the in-app picker opens
        // The Papyr file is a zip with a single spec.json entry describing a 960 by 480 paper with
        // no layers; use closes the stream so the entry is finished before the picker lists the
        // folder.
        ZipOutputStream(file.outputStream()).use {
            it.putNextEntry(ZipEntry("spec.json"))
            it.write("""{"name":"grid","pageWidth":960,"pageHeight":480,"backgroundColor":"#ffff00","layers":[]}""".toByteArray())
        }
        val main = main()
        choose(main, file, { pickInApp(it, "Dots.papyr") }) { it.importPapyrButton }
        // The landing page is expected to hand the chosen file on to ImportDocumentActivity, which
        // is then run with that same intent.
        val import = shadowOf(main).nextStartedActivity
        assertEquals(ImportDocumentActivity::class.java.name, import.component!!.className)

        val importer = Robolectric.buildActivity(ImportDocumentActivity::class.java, import).setup().get()
        var editor: Intent? = null
        Screens.idleUntil({
            // nextStartedActivity takes one intent off the list per call and gives null when none
            // are left, which ends the sequence; intents other than the editor's are dropped.
            editor = generateSequence { shadowOf(importer).nextStartedActivity }
                .firstOrNull { it.component?.className == NoteEditorActivity::class.java.name }
            editor != null
        }, 20000)
        assertTrue(editor!!.getParcelableExtra<DocRequest<*>>("doc_request") is PapyrRequest)
        // The editor is expected to open in the notebook the landing page was showing.
        assertEquals(notebook, editor!!.getStringExtra("notebook_id"))
    }
}
