/*
 * Two-step confirmation for deleting a notebook, driven by view model states. onCreateDialog
 * builds a dialog with blank title and button text, observes the state and, only on first
 * creation, starts the view model with the notebook id. Each state then sets title, buttons and
 * cancelability: a notebook with notes offers to move them to trash, emptying locks the dialog,
 * and an empty notebook offers permanent delete, which posts NotebookDeleteConfirmedEvent. Any
 * other dismissal posts ClearLongPressEvent.
 */
package com.aldabex.take.notes.ui

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.fragment.app.viewModels
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.aldabex.take.notes.R
import com.aldabex.take.notes.ui.utils.StateSaver
import com.aldabex.take.notes.ui.utils.getFragmentArgs
import app.databinding.DeleteNotebookDialogBinding
import events.ClearLongPressEvent
import events.NotebookDeleteConfirmedEvent
import kotlinx.parcelize.Parcelize
import de.greenrobot.event.EventBus

class DeleteNotebookConfirmationDialogFragment : BaseDialogFragment(), StateSaver {

    companion object Factory {
        fun create(notebookId: String): DeleteNotebookConfirmationDialogFragment {
            val args = Args(notebookId)
            return DeleteNotebookConfirmationDialogFragment::class.java.newInstance().also {
                it.arguments = Bundle().apply { putParcelable("FRAGMENT_ARGS", args) }
            }
        }
    }

    @Parcelize
    private class Args(val notebookId: String) : Parcelable

    /**
     * Fragment-scoped view model that outlives configuration changes, so its state and work carry
     * across recreation.
     */
    private val viewModel by viewModels<DeleteNotebookConfirmationDialogViewModel>()
    /**
     * Not saved in state: a recreated fragment starts with false again.
     */
    private var confirmed = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialogBuilder = MaterialDialog.Builder(requireContext())

        val binding = DeleteNotebookDialogBinding.inflate(
                layoutInflater, null, false
        ).apply {
            // Without a lifecycle owner the binding would not follow LiveData changes in the view
            // model.
            lifecycleOwner = this@DeleteNotebookConfirmationDialogFragment
            deleteNotebookViewModel = viewModel
            confirmationViewModel = DeleteNotebookTextProvider(requireContext())
        }

        // Title and positive text are blank placeholders; onStateChanged fills them per state.
        val dialog = dialogBuilder
                .customView(binding.root, false)
                .title("")
                .negativeText(R.string.cancel)
                .positiveText("")
                .build()

        // Observing with the fragment as owner sends the current state right away, so a recreated
        // dialog shows the state the view model kept.
        viewModel.state.observe(this) { state -> onStateChanged(dialog, state) }
        // init runs only on first creation; after recreation the kept view model already holds its
        // state.
        if (savedInstanceState == null) {
            viewModel.init((saveState() as Args).notebookId)
        }

        return dialog
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // A cancel event is posted only when the final delete was not confirmed and isAdded() holds.
        if (!confirmed && isAdded()) {
            EventBus.getDefault().post(ClearLongPressEvent())
        }
    }

    private fun onStateChanged(dialog: MaterialDialog, state: DeleteNotebookConfirmationDialogViewModel.State) {
        when (state) {
            is DeleteNotebookConfirmationDialogViewModel.State.Idle -> {
                // Idle hides both buttons and shows a wait title until the view model reports a
                // state.
                setCancelable(true)
                dialog.getActionButton(DialogAction.POSITIVE).visibility = View.GONE
                dialog.getActionButton(DialogAction.NEGATIVE).visibility = View.GONE
                dialog.setTitle(R.string.please_wait)
            }
            is DeleteNotebookConfirmationDialogViewModel.State.HasNotes -> {
                setCancelable(true)
                dialog.apply {
                    getActionButton(DialogAction.POSITIVE).visibility = View.VISIBLE
                    getActionButton(DialogAction.NEGATIVE).visibility = View.VISIBLE
                    // Plural picked by count, e.g. count 3 chooses the matching plural form and
                    // fills in 3.
                    setTitle(resources.getQuantityString(
                            R.plurals.move_notebook_notes_to_trash_dialog_title,
                            state.count, state.count))
                    setActionButton(DialogAction.POSITIVE, R.string.move_to_trash)
                    with(getActionButton(DialogAction.POSITIVE)) {
                        // Setting a listener on the button replaces the dialog's own click
                        // handling, so the dialog stays open while the view model empties the
                        // notebook.
                        setOnClickListener {
                            viewModel.emptyNotebook((saveState() as Args).notebookId)
                        }
                    }
                }
            }
            is DeleteNotebookConfirmationDialogViewModel.State.Emptying -> {
                // Back and outside taps cannot dismiss while emptying; the next state makes the
                // dialog cancelable again.
                setCancelable(false)
                dialog.getActionButton(DialogAction.POSITIVE).visibility = View.GONE
                dialog.getActionButton(DialogAction.NEGATIVE).visibility = View.GONE
                dialog.setTitle("")
            }
            is DeleteNotebookConfirmationDialogViewModel.State.Empty -> {
                setCancelable(true)
                dialog.apply {
                    getActionButton(DialogAction.POSITIVE).visibility = View.VISIBLE
                    getActionButton(DialogAction.NEGATIVE).visibility = View.VISIBLE
                    setTitle(getText(R.string.delete_permanently_dialog_title))
                    setActionButton(DialogAction.POSITIVE, R.string.btn_delete)
                    with(getActionButton(DialogAction.POSITIVE)) {
                        // The event is posted and confirmed is set before dismiss(). If onDismiss runs
                        // from there, it then posts no cancel event.
                        setOnClickListener {
                            EventBus.getDefault().post(NotebookDeleteConfirmedEvent())
                            confirmed = true
                            dismiss()
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the Args stored by create(), the only source of the notebook id.
     */
    override fun saveState(): Parcelable {
        return getFragmentArgs()
    }
}
