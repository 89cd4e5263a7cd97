/*
 * Shows a progress dialog that can only be closed through its Cancel button, runs one export of a
 * note session through ExportDialogViewModel, and reports the result. newInstance packs the
 * session id, export config, target file and action into a Parcelable Args stored in the fragment
 * arguments. Every later read goes through saveState and a cast to Args. onCreateDialog builds the
 * dialog, observes the view model's progress and state flows, and then starts the export. Progress
 * changes the title and bar according to the action and config. A terminal state posts an
 * ExportFinishedEvent on success or shows a toast on failure, and then dismisses the dialog.
 */
package com.aldabex.take.notes.ui

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.fragment.app.viewModels
import androidx.lifecycle.asLiveData
import com.afollestad.materialdialogs.MaterialDialog
import com.aldabex.take.notes.R
import com.aldabex.take.notes.exporters.NoteExporter
import com.aldabex.take.notes.ui.bus.ExportFinishedEvent
import com.aldabex.take.notes.ui.utils.StateSaver
import com.aldabex.take.notes.ui.utils.getFragmentArgs
import com.aldabex.take.notes.utils.AnalyticsEvents
import com.aldabex.take.notes.utils.ZipMimeTypes
import com.aldabex.take.notes.exporters.NoteExporter.ExportException.ExportError
import kotlinx.coroutines.flow.filterNotNull
import java.io.File
import de.greenrobot.event.EventBus

class ExportDialogFragment : BaseDialogFragment(), StateSaver {

    /**
     * viewModels() scopes the view model to this fragment, so it outlives a recreation of the
     * dialog. Its own started flag then keeps a second onCreateDialog from starting the export
     * again.
     */
    private val viewModel: ExportDialogViewModel by viewModels()

    override fun onCreateDialog(savedInstanceState: Bundle?): MaterialDialog {
        // The builder sets up a determinate bar whose maximum starts at 0. The real maximum
        // arrives with the first page progress. The Cancel button only tells the view model to
        // cancel, and the dismiss happens when the resulting Cancelled state reaches the state
        // observer below.
        val dialog = MaterialDialog.Builder(requireContext())
            .progress(false, 0, true)
            .negativeText(R.string.cancel)
            .onNegative { _, _ ->
                viewModel.cancel()
            }
            .build()

        // With this off, a back press or an outside tap cannot close the dialog, so every close
        // passes through the state observer.
        isCancelable = false
        // Progress is null until the exporter reports anything, so that branch shows the preparing
        // or print title before any pages are counted.
        viewModel.progress.asLiveData().observe(this) { progress ->
            if (progress == null) {
                when ((saveState() as Args).action) {
                    ExportFinishedEvent.Action.SHARE -> {
                        dialog.setTitle(
                            R.string.export_progress_preparing_title
                        )
                    }
                    ExportFinishedEvent.Action.PRINT -> {
                        dialog.setTitle(
                            R.string.export_progress_exporting_print_title
                        )
                    }
                }
                return@observe
            } else if (progress is NoteExporter.ExportProgress.PageProgress) {
                when ((saveState() as Args).action) {
                    ExportFinishedEvent.Action.SHARE -> {
                        dialog.setTitle(
                            R.string.export_progress_exporting_title,
                            getFileTypeName((saveState() as Args).config)
                        )
                    }
                    ExportFinishedEvent.Action.PRINT -> {
                        dialog.setTitle(
                            R.string.export_progress_exporting_print_title
                        )
                    }
                }
                dialog.setProgress(progress.current)
                dialog.setMaxProgress(progress.total)
            } else if (progress is NoteExporter.ExportProgress.Completed) {
                when ((saveState() as Args).action) {
                    ExportFinishedEvent.Action.SHARE -> {
                        dialog.setTitle(
                            R.string.export_progress_saving_title
                        )
                    }
                    ExportFinishedEvent.Action.PRINT -> {
                        dialog.setTitle(
                            R.string.export_progress_saving_print_title
                        )
                    }
                }
                // Completion fills the bar, for example a maximum of 10 sets progress to 10, while
                // the title switches to the saving message.
                dialog.setProgress(dialog.getMaxProgress())
            }
        }

        // filterNotNull skips the initial null. Success, Failure and Cancelled all fall through to
        // dismiss(), so any non-null state closes the dialog. Cancelled takes neither branch and
        // shows nothing.
        viewModel.state.filterNotNull().asLiveData().observe(this) { state ->
            if (state is ExportDialogViewModel.ExportState.Success) {
                val args = saveState() as Args
                EventBus.getDefault().post(
                    ExportFinishedEvent(
                        files = state.files,
                        action = args.action,
                        mimeTypes = getMimeTypes(args.config)
                    )
                )
            } else if (state is ExportDialogViewModel.ExportState.Failure) {
                val error = state.error
                // A Failure without an error, as produced when the session cannot be found,
                // dismisses silently with no toast and no log.
                if (error != null) {
                    // Errors without a specific message fall back to the generic one
                    val handled = if (error is NoteExporter.ExportException) {
                        when (error.error) {
                            // Having nothing to export is reported to the user but not logged,
                            // unlike the write and save errors below.
                            ExportError.ERROR_NOTHING_TO_EXPORT -> {
                                when ((saveState() as Args).action) {
                                    ExportFinishedEvent.Action.SHARE -> showLongToast(R.string.export_error_nothing_to_export)
                                    ExportFinishedEvent.Action.PRINT -> showLongToast(
                                        R.string.export_error_nothing_to_print
                                    )
                                }
                                true
                            }
                            ExportError.ERROR_CANNOT_WRITE_TO_FILE -> {
                                showLongToast(R.string.export_error_cannot_write_to_file)
                                AnalyticsEvents.logException(error)
                                true
                            }
                            ExportError.ERROR_FAILED_TO_SAVE -> {
                                showLongToast(R.string.export_error_failed_to_save)
                                AnalyticsEvents.logException(error)
                                true
                            }
                            // Native exceptions get no specific message here, so they fall through
                            // to the generic toast and are logged there.
                            ExportError.ERROR_NATIVE_EXCEPTION -> {
                                false
                            }
                        }
                    } else {
                        false
                    }
                    if (!handled) {
                        showLongToast(R.string.export_error_unknown)
                        AnalyticsEvents.logException(error)
                    }
                }
            }
            dismiss()
        }

        val args = saveState() as Args
        viewModel.export(
            sessionId = args.sessionId,
            config = args.config,
            file = args.file
        )
        return dialog
    }

    /**
     * The when has no else branch, so it must name every config type the compiler knows of. A new
     * config type has to be added here and in getMimeTypes.
     */
    private fun getFileTypeName(config: NoteExporter.Config): String {
        return when (config) {
            is NoteExporter.Config.Pdf -> {
                getString(R.string.file_type_name_pdf)
            }
            is NoteExporter.Config.Note -> {
                getString(R.string.file_type_name_note)
            }
            is NoteExporter.Config.Image.Png -> {
                getString(R.string.file_type_name_png)
            }
            is NoteExporter.Config.Image.Jpg -> {
                getString(R.string.file_type_name_jpeg)
            }
        }
    }

    /**
     * These types travel with the ExportFinishedEvent. Zipped PNG or JPG output reports
     * application/zip instead of the image type, while the Note format uses the list from
     * ZipMimeTypes.
     */
    private fun getMimeTypes(config: NoteExporter.Config): Array<String> {
        return when (config) {
            is NoteExporter.Config.Pdf -> {
                val mimeType = "application/pdf"
                arrayOf(mimeType)
            }
            is NoteExporter.Config.Note -> {
                ZipMimeTypes.zipMimeTypes
            }
            is NoteExporter.Config.Image.Png -> {
                if (!config.zipped) {
                    val mimeType = "image/png"
                    arrayOf(mimeType)
                } else {
                    arrayOf("application/zip")
                }
            }
            is NoteExporter.Config.Image.Jpg -> {
                if (!config.zipped) {
                    val mimeType = "image/jpeg"
                    arrayOf(mimeType)
                } else {
                    arrayOf("application/zip")
                }
            }
        }
    }

    // region State Saver

    private class Args(
        val sessionId: String,
        val config: NoteExporter.Config,
        val file: File,
        val action: ExportFinishedEvent.Action
    ) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Fields are written in the order string, parcelable, serializable, name string.
         * createFromParcel reads them back in exactly that order, so both methods must change
         * together.
         */
        override fun writeToParcel(
            out: Parcel,
            flags: Int
        ) {
            out.writeString(sessionId)
            out.writeParcelable(config, flags)
            out.writeSerializable(file)
            // The action is stored by its enum name and rebuilt with valueOf. Renaming a constant
            // makes an already saved parcel fail to restore.
            out.writeString(action.name)
        }

        companion object CREATOR : Parcelable.Creator<Args> {
            override fun createFromParcel(parcel: Parcel) =
                Args(
                    sessionId = parcel.readString()!!,
                    config = parcel.readParcelable(Args::class.java.classLoader)!!,
                    file = parcel.readSerializable() as File,
                    action = ExportFinishedEvent.Action.valueOf(parcel.readString()!!)
                )

            override fun newArray(size: Int) = arrayOfNulls<Args>(size)
        }
    }

    /**
     * Every caller in this fragment casts the result to Args, so the arguments must always hold
     * the Args that newInstance stored.
     */
    override fun saveState(): Parcelable {
        return getFragmentArgs()
    }

    companion object {

        @JvmStatic
        fun newInstance(
            sessionId: String,
            config: NoteExporter.Config,
            file: File,
            action: ExportFinishedEvent.Action
        ): ExportDialogFragment {
            val fragment = ExportDialogFragment()
            fragment.arguments = Bundle().apply {
                // The arguments hold the only copy of the export parameters, and they are read
                // back through getFragmentArgs.
                putParcelable("FRAGMENT_ARGS", Args(sessionId, config, file, action))
            }
            return fragment
        }
    }
    // endregion
}
