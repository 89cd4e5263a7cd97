/*
 * Shows a progress dialog that the user cannot cancel while a note is duplicated by the view
 * model. newInstance stores the note and notebook ids as Args under "FRAGMENT_ARGS".
 * onCreateDialog reads them back through saveState, starts the duplication and observes the view
 * model's state. The first result that arrives shows a toast if the duplication failed and
 * dismisses the dialog in both cases.
 */
package com.aldabex.take.notes.ui

import android.os.Bundle
import android.os.Parcelable
import com.afollestad.materialdialogs.MaterialDialog
import com.aldabex.take.notes.R
import com.aldabex.take.notes.binding.viewmodel.DuplicateNoteDialogViewModel
import com.aldabex.take.notes.ui.utils.StateSaver
import com.aldabex.take.notes.ui.utils.getFragmentArgs
import com.aldabex.take.notes.ui.utils.viewModel
import kotlinx.parcelize.Parcelize

class DuplicateNoteDialogFragment : BaseDialogFragment(), StateSaver {

    private val vm: DuplicateNoteDialogViewModel by viewModel {
        // The view model gets getDuplicateNoteName as a function reference, not a ready-made
        // value.
        DuplicateNoteDialogViewModel(::getDuplicateNoteName)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): MaterialDialog {
        val dialog = MaterialDialog.Builder(requireContext())
                .progress(true, 0)
                .content(R.string.duplicate_note_progress_dialog_title)
                .negativeText(R.string.cancel)
                .build()

        // This keeps back presses and outside taps from closing the dialog while the duplication
        // runs.
        isCancelable = false

        // The observer is bound to this fragment's lifecycle and is registered before
        // duplicateNote starts.
        vm.state.observe(this, ::handleDuplicateResult)

        (saveState() as Args).let { vm.duplicateNote(it.noteId, it.notebookId) }

        return dialog
    }

    /**
     * Both outcomes end in dismiss, and only Failure gives the user feedback.
     */
    private fun handleDuplicateResult(state: DuplicateNoteDialogViewModel.DuplicateNoteState) {
        when (state) {
            DuplicateNoteDialogViewModel.DuplicateNoteState.Success -> {
                // Nothing to report
            }
            DuplicateNoteDialogViewModel.DuplicateNoteState.Failure -> {
                showLongToast(R.string.duplicate_note_failed)
            }
        }

        dismiss()
    }

    override fun saveState(): Parcelable {
        // This is the Args that newInstance stored, which is why onCreateDialog can cast it to
        // Args.
        return getFragmentArgs(this)
    }

    @Parcelize
    private class Args(
            val noteId: String,
            val notebookId: String?
    ) : Parcelable

    companion object {
        /**
         * The note id is required, but notebookId may be null and is passed through unchanged.
         */
        @JvmStatic
        fun newInstance(noteId: String, notebookId: String?): DuplicateNoteDialogFragment {
            val args = Args(noteId, notebookId)
            val fragment = DuplicateNoteDialogFragment()
            val fragmentArgs = Bundle()

            fragmentArgs.putParcelable("FRAGMENT_ARGS", args)
            fragment.arguments = fragmentArgs

            return fragment
        }
    }
}
