/*
 * Takes a document from a system view/share intent or an in-app intent, imports it through
 * DocumentManager and sends the user to the note editor. onCreate picks the URI and display name
 * and gates system-shared PDFs behind the "pdf_import" purchase before calling
 * importDocumentAsync. The companion's onImportResult forwards a result to handleImportResult.
 * That method either shows an error toast or launches openOrCreateNote, which offers existing
 * notes for the same source or test-opens the document before creating a new note. The routing
 * branches end in clearFromRecentsAndFinish rather than a plain finish.
 */
package com.aldabex.take.notes.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.lifecycle.lifecycleScope
import com.aldabex.notes.DocOpenException
import com.aldabex.notes.data.RepoAccess.NoteEntry
import com.aldabex.take.notes.R
import com.aldabex.take.notes.application.database
import com.aldabex.take.notes.application.isReady
import com.aldabex.take.notes.application.getPurchaseLibrary
import com.aldabex.take.notes.database.DocumentManager
import com.aldabex.take.notes.database.DocumentManager.DocImportResult.Error
import com.aldabex.take.notes.utils.AnalyticsEvents
import com.aldabex.take.notes.utils.FileUtils
import com.aldabex.takenotes.data.DocRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ImportDocumentActivity : BaseActivity() {
    /**
     * Set only on the in-app path from the "notebook_id" extra; stays null for system PDF intents
     * and is passed as-is to createNewNoteIntent.
     */
    private var notebookId: String? = null
    /**
     * Display name of the input URI from FileUtils, handed to the editor when a new note is
     * created.
     */
    private var docPath: String? = null

    /**
     * FLAG_ACTIVITY_CLEAR_TOP clears anything above an editor already in the task instead of
     * stacking another editor on top.
     */
    private fun openNoteEditor(request: DocRequest<*>) {
        val intent = NoteEditorActivity.createNewNoteIntent(
            this, docPath, notebookId, request
        )
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        clearFromRecentsAndFinish()
    }

    private fun openNoteEditorById(id: String) {
        val intent = NoteEditorActivity.createOpenIntent(this, id)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        clearFromRecentsAndFinish()
    }

    /**
     * Runs on Main because it shows a dialog and starts activities; only the database lookup and
     * the trial document open are moved to IO.
     */
    private suspend fun openOrCreateNote(request: DocRequest<*>) {
        withContext(Dispatchers.Main) {
            // INVALID_PASSWORD maps to 0, so it shows no toast and still opens the editor. Any
            // other error shows its message, deletes the stored source and finishes. For example,
            // CORRUPT_FILE shows doc_password_error_corrupt_file, then deleteImage(request.source)
            // runs.
            fun onOpenError(e: DocOpenException) {
                @StringRes val message = when (e.error) {
                    DocOpenException.DocOpenError.INVALID_PASSWORD -> 0
                    DocOpenException.DocOpenError.CORRUPT_FILE -> R.string.doc_password_error_corrupt_file
                    DocOpenException.DocOpenError.FILE_NOT_FOUND -> R.string.doc_password_error_file_note_found
                    DocOpenException.DocOpenError.UNKNOWN_ENCRYPTION -> R.string.doc_password_error_unknown_encryption
                    else -> R.string.doc_password_error_unknown
                }

                if (message != 0) {
                    showShortToast(message)
                    database().deleteImage(request.source)
                    clearFromRecentsAndFinish()
                } else {
                    openNoteEditor(request)
                }
            }

            val noteEntries = withContext(Dispatchers.IO) {
                database().listNoteEntriesForDoc(request.source)
            }

            // If notes already use this source, the user chooses. A non-null entry reopens that
            // note by id, a null entry creates a new note, and cancel finishes without opening
            // anything.
            if (noteEntries.isNotEmpty()) {
                val dialog = NoteChooserDialog.newInstance(noteEntries)
                dialog.setCallback(object : NoteChooserDialog.NoteChooserCallback {
                    override fun onNoteSelected(note: NoteEntry?) {
                        if (note != null) {
                            openNoteEditorById(note.id)
                        } else {
                            openNoteEditor(request)
                        }
                    }

                    override fun onCancel() {
                        clearFromRecentsAndFinish()
                    }
                })
                dialog.show(supportFragmentManager, NoteChooserDialog::class.java.name)
                // Stops here; the dialog callbacks take over the routing.
                return@withContext
            }

            // The document is opened and closed at once only to check that it can be read, so open
            // errors are reported before a note is created.
            try {
                withContext(Dispatchers.IO) {
                    DocumentManager.openDoc(request).close()
                }
            } catch (e: DocOpenException) {
                onOpenError(e)
                return@withContext
            }

            try {
                openNoteEditor(request)
            } catch (e: DocOpenException) {
                onOpenError(e)
            }
        }
    }

    /**
     * A result with a request continues in lifecycleScope, so the coroutine is cancelled if the
     * activity is destroyed. Any other result maps its error to a toast and then finishes.
     */
    private fun handleImportResult(result: DocumentManager.DocImportResult) {
        if (result.hasRequest()) {
            lifecycleScope.launch {
                openOrCreateNote(result.request)
            }
        } else {
            when (result.error) {
                // No request and no error code gives the generic toast and is also logged as an
                // analytics error.
                null -> {
                    showShortToast(R.string.import_doc_error_doc_not_there)
                    AnalyticsEvents.logError("Import document failed")
                }

                Error.NO_STORAGE_PERMISSION -> {
                    // Runtime storage permission exists only from M on, so only then is the
                    // permission dialog started with the original intent. Earlier versions just
                    // get the cannot-read toast.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        startActivity(
                            StoragePermissionDialogActivity.createIntent(
                                this, intent, true
                            )
                        )
                    } else {
                        showShortToast(R.string.file_error_cannot_read)
                        AnalyticsEvents.logError("No storage permission on pre-M")
                    }
                }

                Error.FILE_NOT_FOUND -> {
                    showShortToast(R.string.file_error_not_found)
                }

                Error.CANNOT_READ -> {
                    showShortToast(R.string.file_error_cannot_read)
                }

                Error.UNSUPPORTED_FILE_TYPE -> {
                    showShortToast(R.string.incompatible_file_type)
                }

                Error.EXCEPTION, Error.NULL_URI -> {
                    showShortToast(R.string.import_doc_error_doc_not_there)
                }

                else -> {}
            }

            // Reached after every error branch, including after starting the permission dialog.
            clearFromRecentsAndFinish()
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("")
        setContentView(R.layout.indeterminate_progress_center)

        // A recreated instance finishes instead of importing the same intent a second time.
        if (savedInstanceState != null) {
            clearFromRecentsAndFinish()
            return
        }

        val intent = intent

        if (!isReady(this)) {
            clearFromRecentsAndFinish()
            return
        }
        var input: Uri? = null
        // Only VIEW or SEND with type "application/pdf" counts as a system PDF. VIEW carries the
        // URI in data and SEND carries it in EXTRA_STREAM. Any other intent goes to the in-app
        // branch below.
        if ((Intent.ACTION_VIEW == intent.action || Intent.ACTION_SEND == intent.action)
            && "application/pdf" == intent.type
        ) {
            input = if (Intent.ACTION_VIEW == intent.action) {
                intent.data
            } else {
                intent.getParcelableExtra(Intent.EXTRA_STREAM)
            }
            // A null URI skips the purchase check and is caught by the null test after this block.
            if (input != null) {
                docPath = FileUtils.getDisplayName(this, input)
                // The purchase gate applies only on the system path. The original intent is passed
                // as the target, and the current instance finishes.
                if (!getPurchaseLibrary().isPurchased("pdf_import")) {
                    AnalyticsEvents.logEventParam(
                        "Show purchase PDF Import dialog",
                        "method",
                        "system intent"
                    )
                    val purchaseIntent = PremiumItemInfoDialogActivity.createIntentWithTarget(
                        this,
                        "pdf_import",
                        intent
                    )
                    purchaseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(purchaseIntent)
                    clearFromRecentsAndFinish()
                    return
                } else {
                    AnalyticsEvents.logEventParam("Import PDF", "method", "system intent")
                }
            }
        } else {
            input = intent.data
            notebookId = intent.getStringExtra("notebook_id")
            docPath = FileUtils.getDisplayName(this, input)
        }

        if (input == null) {
            clearFromRecentsAndFinish()
            return
        }

        DocumentManager.importDocumentAsync(this, input, ImportDocumentResultCallback(this))
    }

    companion object {
        /**
         * Static entry point that delivers an import result to a given activity instance.
         */
        @JvmStatic
        fun onImportResult(activity: ImportDocumentActivity, result: DocumentManager.DocImportResult) =
            activity.handleImportResult(result)

        @JvmStatic
        fun createImportIntent(context: Context, data: Intent, notebookId: String?): Intent {
            // Copies action, type, data and extras from the given intent and only changes the
            // target class. A copied VIEW/SEND intent with a PDF type is therefore treated as a
            // system PDF in onCreate.
            val i = Intent(data)
            i.setClass(context, ImportDocumentActivity::class.java)
            if (notebookId != null) {
                i.putExtra("notebook_id", notebookId)
            }
            return i
        }
    }


    private fun clearFromRecentsAndFinish() {

        // Starts a helper activity in a new task excluded from recents, then finishes this one.
        val finishIntent = Intent(this, ClearImportDocumentActivityFromRecentsActivity::class.java)
        // NEW_TASK with CLEAR_TASK gives the helper a fresh task, and EXCLUDE_FROM_RECENTS keeps
        // that task out of the recents list.
        finishIntent.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS or
                    Intent.FLAG_ACTIVITY_CLEAR_TASK
        )

        startActivity(finishIntent)
        finish()
    }
}
