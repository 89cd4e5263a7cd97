/*
 * Runs the app's background tasks inside a Robolectric activity and checks both their effect on
 * the repository and the events they post. Host collects every event it receives from the default
 * EventBus into a list. setUp makes paused AsyncTasks run on the calling thread, builds the host
 * and registers it. submit hands a task to TaskManager with the host, idles the main looper so
 * results are delivered, and returns the last collected event for the test to check its type. Some
 * tasks are run directly through execute or manager helpers, with the looper idled the same way.
 */
package task

import android.net.Uri
import android.os.Bundle
import android.os.Looper
import annotation.ImageItem
import app.progressdialogs.InsertPagesDialog
import app.tasks.ImageCleanupTask
import app.tasks.MoveNoteTask
import com.aldabex.notes.data.Notebook
import com.aldabex.take.notes.application.AbstractApp
import com.aldabex.take.notes.database.DocumentManager
import com.aldabex.take.notes.database.ImageManager
import com.aldabex.take.notes.database.NoteSessions
import com.aldabex.take.notes.ui.BaseActivity
import com.aldabex.takenotes.data.NoteDocument
import com.aldabex.takenotes.data.PapyrBackground
import de.greenrobot.event.EventBus
import events.NotebookCreatedEvent
import events.NotebooksDeletedEvent
import events.NotesRestored
import events.NotesTrashed
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import okio.Buffer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPausedAsyncTask

/** The note, notebook and image jobs the screens run as tasks, and the events they post. */
@RunWith(RobolectricTestRunner::class)
class TasksTest {
    /**
     * EventBus finds subscribers by their onEvent methods, so these four overloads decide which
     * event types the tests can see; any other event is not collected.
     */
    class Host : BaseActivity() {
        val events = ArrayList<Any>()
        override fun onCreate(savedInstanceState: Bundle?) {
            // The AppCompat theme is set before super.onCreate so it is in place when the
            // activity's window is created.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light)
            super.onCreate(savedInstanceState)
        }
        fun onEvent(e: NotesTrashed) { events.add(e) }
        fun onEvent(e: NotesRestored) { events.add(e) }
        fun onEvent(e: NotebookCreatedEvent) { events.add(e) }
        fun onEvent(e: NotebooksDeletedEvent) { events.add(e) }
    }

    /**
     * The repository is shared application state, so each test creates its own notebooks and notes
     * and checks them by the ids it got back.
     */
    private val repo = AbstractApp.repo
    /**
     * The controller is kept so a test can move the host through pause, stop and start.
     */
    private val screen = Robolectric.buildActivity(Host::class.java)
    private lateinit var host: Host

    @Before
    fun setUp() {
        // Every AsyncTask now runs at once on the thread that starts it, so background work
        // finishes inside submit or execute and only its main-thread delivery waits for the
        // looper.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        host = screen.setup().get()
        EventBus.getDefault().register(host)
    }

    private fun submit(task: BackgroundTask<*>): Any? {
        TaskManager.getInstance().submit(host, task)
        shadowOf(Looper.getMainLooper()).idle()
        // Null when no event was posted, which the stopped-screen test relies on.
        return host.events.lastOrNull()
    }

    /**
     * Wraps the one note looked up by id; the !! fails the test if the note is missing.
     */
    private fun operate(id: String, op: NoteOperationTask.Operation) =
        submit(NoteOperationTask(arrayOf(repo.getNote(id)!!), op))

    @Test
    fun noteOperationsTrashRestoreMoveAndDelete() {
        val nb = repo.createNotebook("to")
        val id = repo.createNote("n", null).id
        assertTrue(operate(id, NoteOperationTask.Operation.Trash) is NotesTrashed)
        assertNotNull(repo.getNote(id)!!.trashed)
        assertTrue(operate(id, NoteOperationTask.Operation.Restore) is NotesRestored)
        assertNull(repo.getNote(id)!!.trashed)
        // Trashed again so that the move below starts from a trashed note.
        operate(id, NoteOperationTask.Operation.Trash)
        operate(id, NoteOperationTask.Operation.MoveTo(nb.id)) // out of the trash: restored too
        assertNull(repo.getNote(id)!!.trashed)
        assertEquals(listOf(id), repo.listNotesInFolder(nb.id).map { it.id })
        operate(id, NoteOperationTask.Operation.Delete)
        assertNull(repo.getNote(id))
    }

    @Test
    fun notebooksAreCreatedAndDeletedByTasks() {
        val created = (submit(NotebookCreateTask("tasks")) as NotebookCreatedEvent).notebook
        assertEquals("tasks", repo.getNotebook(created.id)!!.name)
        // The second notebook carries an id that is not in the repository, so the results array
        // reports true for the real notebook and false for that one, in argument order.
        val deleted = submit(NotebookDeleteTask(created, Notebook().apply { id = "gone" })) as NotebooksDeletedEvent
        assertArrayEquals(arrayOf(true, false), deleted.results)
        assertNull(repo.getNotebook(created.id))
    }

    @Test
    fun aResultThatArrivesWhileTheScreenIsStoppedIsDeliveredWhenItStartsAgain() {
        screen.pause().stop()
        // While the host is stopped the task still runs but its event is held back, so submit
        // returns null; starting the host again delivers exactly one event.
        assertNull(submit(NotebookCreateTask("later")))
        screen.start()
        assertEquals("later", (host.events.single() as NotebookCreatedEvent).notebook.name)
    }

    @Test
    fun aNoteIsMovedBetweenNotebooksByATask() {
        val from = repo.createNotebook("from")
        val to = repo.createNotebook("to")
        val id = repo.createNote("n", from.id).id
        // Run directly rather than through TaskManager, so no event is collected and the check
        // reads the note's notebooks instead.
        MoveNoteTask(id, from.id, to.id).execute()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(to.id), repo.getNote(id)!!.notebooks.map { it.id })
    }

    @Test
    fun anImageRecordIsAddedRemovedAndItsFileCleanedUpByTasks() {
        val note = repo.createNote("n", null)
        // The page gives the image record something to belong to; only its id is used afterwards.
        val page = repo.insertPageProto(note.id, 0, 0f, 0f, 1f, com.aldabex.notes.data.RepoAccess.PageEntry.FitMode.NONE, null, null)
        // storeImage returns the hash that keys the stored bytes, and that hash is what the record
        // and the data file are found by.
        val hash = repo.storeImage(Buffer().writeUtf8("jpeg"))
        val image = ImageItem(hash, 1, 1)
        ImageManager.saveRecordAsync(image, page.id)
        shadowOf(Looper.getMainLooper()).idle()
        // The page's stored items must list exactly the one record, identified by the image hash.
        assertEquals(listOf(hash), repo.getPortableSource().listStrokes(page.id).map { it.hash })

        ImageManager.saveRecordTask(image, page.id)
        var cleaned = false
        // The cleanup reports completion through its callback, so cleaned shows that it ran to the
        // end before the image file is checked.
        ImageCleanupTask(host, false) { cleaned = true }.execute()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(cleaned)
        assertFalse(AbstractApp.dataFiles.getImageFile(hash).exists())
    }

    @Test
    fun aPapyrFileImportedFromAUriBecomesANoteOnThatPaper() {
        // The .papyr file is a zip whose spec.json entry describes the paper; it is written to the
        // cache folder so Uri.fromFile can point at it.
        val file = File(host.cacheDir, "grid.papyr")
        ZipOutputStream(file.outputStream()).use {
            it.putNextEntry(ZipEntry("spec.json"))
            it.write("""{"name":"grid","pageWidth":960,"pageHeight":480,"backgroundColor":"#ffff00","layers":[]}""".toByteArray())
        }
        var result: DocumentManager.DocImportResult? = null
        DocumentManager.importDocumentAsync(host, Uri.fromFile(file)) { result = it }
        shadowOf(Looper.getMainLooper()).idle()

        // toBlocking().single() waits for the observable and fails unless it emits exactly one
        // reference.
        val ref = NoteSessions.createDocumentObservable("grid", null, result!!.request, InsertPagesDialog()).toBlocking().single()
        val background = NoteDocument.openNote(ref.getSession()!!.noteEntry.id, null).getPage(0, false).background
        assertTrue(background is PapyrBackground)
        // A page width of 960 px at 96 px an inch is 10 inches, which is 25.4 in the centimetre
        // units the A4 options elsewhere use (21 by 29.7).
        assertEquals(25.4f, background.width, 0.01f) // 96 px an inch
    }
}
