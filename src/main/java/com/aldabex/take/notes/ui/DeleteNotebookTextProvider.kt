/*
 * Turns the delete-notebook dialog's State into its message: a progress line while notes move to
 * trash, a refusal while the notebook still holds notes, and the confirmation text once it is
 * empty.
 */
package com.aldabex.take.notes.ui

import android.content.Context
import com.aldabex.take.notes.R
import com.aldabex.take.notes.ui.DeleteNotebookConfirmationDialogViewModel.State

class DeleteNotebookTextProvider(
    private val context: Context
) {
    fun getDeleteMessage(state: State): CharSequence {
        // Idle gives an empty message. For Emptying, state.count selects the plural form.
        val message = when (state) {
            is State.Idle -> ""
            is State.Emptying -> context.resources.getQuantityString(
                R.plurals.moving_notes_to_trash,
                state.count
            )
            is State.HasNotes -> context.getText(R.string.only_empty_notebooks_can_be_deleted)
            is State.Empty -> context.getText(R.string.delete_notebook_dialog_text)
        }
        return message
    }
}
