/*
 * Shows a list dialog of destination notebooks for moving notes and posts a MoveNotesEvent with
 * the chosen id. The factory stores the current notebook id and note count as Args, which
 * saveState returns and onCreateDialog casts back. The lists of names and ids are filled in
 * parallel, leaving out the current location. That way, a tapped index maps straight to a
 * destination.
 */
package com.aldabex.take.notes.ui

import android.app.Dialog
import android.os.Bundle
import android.os.Parcelable
import android.view.View

import com.afollestad.materialdialogs.MaterialDialog
import com.aldabex.notes.data.NotebookUtils
import com.aldabex.take.notes.R
import com.aldabex.take.notes.application.getNotebookRepository
import com.aldabex.take.notes.ui.utils.StateSaver
import com.aldabex.take.notes.ui.utils.requireFragmentArgs
import com.aldabex.take.notes.utils.NotebookListNames

import events.MoveNotesEvent

import kotlinx.parcelize.Parcelize

import de.greenrobot.event.EventBus

class MoveNotesDialogFragment : BaseDialogFragment(), StateSaver {

    companion object {
        @JvmStatic
        fun newInstance(currentNotebookId: String, noteCount: Int): MoveNotesDialogFragment =
            MoveNotesDialogFragment().apply {
                arguments = Bundle().apply {
                    // The current notebook id decides which entries are left out of the list. The
                    // count selects the plural form of the title.
                    putParcelable("FRAGMENT_ARGS", Args(currentNotebookId, noteCount))
                }
            }
    }

    private fun moveNotes(
        notebookIds: List<String?>,
        dialog: MaterialDialog,
        view: View,
        index: Int,
        text: CharSequence
    ) {
        if (index < 0) {
            return
        }

        // A null id here stands for the unfiled-notes choice.
        EventBus.getDefault().post(MoveNotesEvent(notebookIds[index]))
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val notebooks = getNotebookRepository().getNotebooks().toMutableList()
        NotebookUtils.sortNotebooks(notebooks, NotebookSortDialogFragment.getNotebookSortOrder(requireContext()))

        val args = saveState() as Args
        // Whether the current location is a system list changes both filters below.
        val isSystem = NotebookListNames.isSystemNotebookKey(args.currentNotebookId)
        val notebookNames = ArrayList<String>(notebooks.size)
        val notebookIds = ArrayList<String?>(notebooks.size)
        // The unfiled option is left out only when the notes already sit in the system
        // "unfiled_notes" list. For a normal notebook, or any other system key, the unfiled option
        // is offered at index 0.
        if (!isSystem || "unfiled_notes" != args.currentNotebookId) {
            val unfiledNotesStr = getString(R.string.unfiled_notes)
            notebookNames.add(unfiledNotesStr)
            notebookIds.add(null)
        }

        for (notebook in notebooks) {
            // When the current id is a system key, no notebook is skipped. That is because no
            // regular notebook is the current one.
            if (!isSystem && notebook.id == args.currentNotebookId) {
                // Don't add current notebook to the list when notes are located in normal notebook.
                continue
            }
            notebookNames.add(notebook.name)
            notebookIds.add(notebook.id)
        }
        return MaterialDialog.Builder(requireContext())
            .title(
                resources.getQuantityString(
                    R.plurals.move_notes_dialog_title,
                    args.noteCount
                )
            )
            .items(*notebookNames.toTypedArray())
            .itemsCallback { dialog: MaterialDialog, view: View, index: Int, text: CharSequence ->
                moveNotes(
                    notebookIds,
                    dialog,
                    view,
                    index,
                    text
                )
            }
            .negativeText(R.string.cancel)
            .build()
    }

    @Parcelize
    private class Args(val currentNotebookId: String, val noteCount: Int) : Parcelable

    /**
     * The saved state is just the fragment arguments, which onCreateDialog casts to Args.
     */
    override fun saveState(): Parcelable = requireFragmentArgs()

}
