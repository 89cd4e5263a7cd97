/*
 * Shows a progress dialog that the user cannot cancel while it imports a note from a Uri into an
 * optional notebook. On first creation it starts importNote in lifecycleScope. importNote opens
 * the Uri on the IO dispatcher and passes the buffered source, display-name metadata and notebook
 * id to the view model. The view model's LiveData then sets the progress maximum and progress
 * value and reports a final state; handleImportState acts on that state and dismisses. Open
 * failures either toast and dismiss, or start a permission screen whose result in onActivityResult
 * retries the import.
 */
package com.aldabex.take.notes.ui

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.afollestad.materialdialogs.MaterialDialog
import com.aldabex.take.notes.R
import com.aldabex.take.notes.binding.viewmodel.ImportNoteDialogViewModel
import com.aldabex.take.notes.ui.utils.StateSaver
import com.aldabex.take.notes.ui.utils.getFragmentArgs
import com.aldabex.take.notes.utils.AnalyticsEvents
import com.aldabex.take.notes.utils.FileUtils
import java.io.File
import java.io.FileNotFoundException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okio.buffer
import okio.source

class ImportNoteDialogFragment : BaseDialogFragment(), StateSaver {

    private val viewModel by viewModels<ImportNoteDialogViewModel>()

    override fun onCreateDialog(savedInstanceState: Bundle?): MaterialDialog {
        val dialog = MaterialDialog.Builder(requireContext())
                .progress(false, 100, true)
                .content(R.string.importing)
                .negativeText(R.string.cancel)
                .build()

        // Back presses and outside touches cannot close the dialog, so it closes only through
        // dismiss calls in handleImportState, importNote's failure paths or onActivityResult.
        isCancelable = false

        // LiveData passes its latest value to each new observer, so after the dialog is recreated
        // the progress bar and any final state come back from the view model that outlived the old
        // dialog.
        viewModel.state.observe(this, Observer(this::handleImportState))
        viewModel.total.observe(this, Observer { dialog.setDialogMax(it) })
        viewModel.progress.observe(this, Observer { dialog.setDialogProgress(it) })

        // The import starts only on a fresh creation; after recreation the view model's running
        // import keeps feeding the new observers rather than a second import starting.
        if (savedInstanceState == null) {
            lifecycleScope.launch {
                importNote((saveState() as Args).noteUri)
            }
        }

        return dialog
    }

    private suspend fun importNote(uri: Uri) {
        var shouldDismiss = false

        try {
            // This call runs on lifecycleScope's main dispatcher; only opening the stream below is
            // moved to IO.
            val metadata = FileUtils.getDisplayName(requireContext(), uri)

            // openInputStream can block on disk or provider access; a null stream gives a null
            // noteSource, which is handled as an unsupported file.
            val noteSource = withContext(Dispatchers.IO) {
                requireContext().contentResolver.openInputStream(uri)?.source()?.buffer()
            }

            if (noteSource != null) {
                // The view model is given the open source; this method never closes it.
                viewModel.importNote(noteSource, metadata, (saveState() as Args).notebookId)
                return // the state observer dismisses the dialog once the import finishes
            } else {
                // unsupported or corrupt file
                showLongToast(R.string.unsupported_or_corrupt_file)
                shouldDismiss = true
            }
        } catch (e: Exception) {
            // Only FileNotFoundException and SecurityException get specific messages; any other
            // exception, including one from getDisplayName or the view model call, is logged and
            // the dialog is dismissed with no toast.
            when {
                // thrown by openInputStream
                e is FileNotFoundException || e is SecurityException -> {
                    // For a file Uri, readability decides the message. Example: an unreadable path
                    // with the permission granted shows "cannot read" and is logged if the file
                    // exists, or "not found" with no log if it does not. A readable file, or a
                    // null path, gives "not found" and is logged.
                    if (uri.scheme == "file") {
                        val path = uri.path
                        val file = if (path == null) null else File(path)
                        if (file != null && !file.canRead()) {
                            if (ContextCompat.checkSelfPermission(requireContext(), WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                if (file.exists()) { // exists but cannot be read
                                    showLongToast(R.string.file_error_cannot_read)
                                    AnalyticsEvents.logException(e)
                                } else {
                                    showLongToast(R.string.file_error_not_found)
                                }
                                shouldDismiss = true
                            } else {
                                // On API 23 and up the missing permission can be requested at
                                // runtime. shouldDismiss stays false, so the dialog stays open
                                // until onActivityResult handles request code 39. Below API 23 the
                                // failure is final.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    // we don't have write permission
                                    startActivityForResult(
                                            StoragePermissionDialogActivity.createIntent(requireContext(), null, false),
                                            39
                                    )
                                } else {
                                    showLongToast(R.string.file_error_cannot_read)
                                    AnalyticsEvents.logException(e)
                                    shouldDismiss = true
                                }
                            }
                        } else {
                            showLongToast(R.string.file_error_not_found)
                            AnalyticsEvents.logException(e)
                            shouldDismiss = true
                        }
                    } else {
                        // For other schemes, such as content Uris, only the permission check and
                        // the exception type choose the message.
                        if (ContextCompat.checkSelfPermission(requireContext(), WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            if (e is FileNotFoundException) {
                                showLongToast(R.string.file_error_not_found)
                            } else {
                                showLongToast(R.string.file_error_cannot_read)
                            }

                            AnalyticsEvents.logException(e)
                            shouldDismiss = true
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // we don't have write permission
                                startActivityForResult(
                                        StoragePermissionDialogActivity.createIntent(requireContext(), null, false),
                                        39
                                )
                            } else {
                                showLongToast(R.string.file_error_cannot_read)
                                AnalyticsEvents.logException(e)
                                shouldDismiss = true
                            }
                        }
                    }
                }
                else -> {
                    AnalyticsEvents.logException(e)
                    shouldDismiss = true
                }
            }
        }

        // Dismissal happens only for final failures; the success path returned early and the
        // permission path waits for the activity result.
        if (shouldDismiss) {
            dismiss()
        }
    }

    /**
     * Every state ends in dismiss(), so no state leaves the dialog open.
     */
    private fun handleImportState(importState: ImportNoteDialogViewModel.ImportState) {
        when (importState) {
            is ImportNoteDialogViewModel.ImportState.Success -> {
                startActivity(NoteEditorActivity.createOpenIntent(requireContext(), importState.noteId))
            }
            ImportNoteDialogViewModel.ImportState.Error.UnsupportedFormat -> {
                UnsupportedVersionDialogFragment().show(parentFragmentManager, null)
            }
            ImportNoteDialogViewModel.ImportState.Error.ImportFailure -> {
                showLongToast(R.string.unsupported_or_corrupt_file)
            }
        }

        dismiss()
    }

    /**
     * Thin wrappers over MaterialDialog's progress setters, used by the total and progress
     * observers.
     */
    private fun MaterialDialog.setDialogProgress(progress: Int) = setProgress(progress)

    private fun MaterialDialog.setDialogMax(maxProgress: Int) = setMaxProgress(maxProgress)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            // 39 matches the request code passed to startActivityForResult in importNote. The
            // import is retried from the stored Uri only if the result is OK and the permission is
            // now granted; otherwise the dialog closes.
            39 -> {
                if (resultCode == Activity.RESULT_OK && ContextCompat.checkSelfPermission(requireContext(), WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    lifecycleScope.launch {
                        importNote((saveState() as Args).noteUri)
                    }
                } else {
                    dismiss()
                }
            }
        }
    }

    /**
     * Every caller casts this result to Args to get the Uri and notebook id.
     */
    override fun saveState(): Parcelable = getFragmentArgs<Args>()

    /**
     * createFromParcel must read in the same order writeToParcel writes: the Uri, then the target
     * notebook id. The notebook id may be null.
     */
    private class Args(val noteUri: Uri, val notebookId: String?) : Parcelable {
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(noteUri, flags)
            dest.writeString(notebookId)
        }

        override fun describeContents() = 0

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Args> {
                // The !! holds because writeToParcel always writes the non-null noteUri first.
                override fun createFromParcel(source: Parcel) = Args(source.readParcelable(
                        Args::class.java.classLoader
                )!!, source.readString())
                override fun newArray(size: Int) = arrayOfNulls<Args?>(size)
            }
        }
    }

    companion object {
        @JvmStatic
        fun create(noteUri: Uri, notebookId: String?): ImportNoteDialogFragment {
            // The fragment is built through reflection, which needs a public no-argument
            // constructor. The Uri and notebook id are stored in the arguments bundle under
            // FRAGMENT_ARGS, so they outlive recreation.
            val fragment = ImportNoteDialogFragment::class.java.newInstance()
            val args = ImportNoteDialogFragment.Args(noteUri, notebookId)
            fragment.arguments = Bundle().apply { putParcelable("FRAGMENT_ARGS", args) }
            return fragment
        }
    }
}
