/*
 * Shows a list dialog for restoring trashed notes and posts a MoveNoteFromTrashEvent with the
 * destination the user picks. The companion factories store an Args value in the fragment
 * arguments. saveState hands those arguments back, and both onCreateDialog and moveToNotebook cast
 * them to Args. onCreateDialog builds two parallel lists, display names and notebook ids, in the
 * same order, so a tapped index maps straight to an id.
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

import events.MoveNoteFromTrashEvent

import kotlinx.parcelize.Parcelize

import de.greenrobot.event.EventBus

class MoveFromTrashDialogFragment : BaseDialogFragment(), StateSaver {

    companion object {
        @JvmStatic
        fun newInstanceForCount(noteCount: Int): MoveFromTrashDialogFragment =
            MoveFromTrashDialogFragment().apply {
                arguments = Bundle().apply {
                    // Only the count is set, so noteId stays null and the posted event carries no
                    // single note id.
                    putParcelable("FRAGMENT_ARGS", Args(noteCount = noteCount))
                }
            }

        @JvmStatic
        fun newInstanceForNote(noteId: String): MoveFromTrashDialogFragment =
            MoveFromTrashDialogFragment().apply {
                arguments = Bundle().apply {
                    // A count of 1 picks the quantity-one form of the plural title.
                    putParcelable("FRAGMENT_ARGS", Args(1, noteId))
                }
            }
    }

    private fun moveToNotebook(
        notebookIds: List<String?>,
        dialog: MoveFromTrashDialogFragment,
        materialDialog: MaterialDialog,
        view: View,
        index: Int,
        text: CharSequence
    ) {
        // A negative index is dropped, so no event is posted.
        if (index < 0) {
            return
        }

        // The index is looked up in the id list built alongside the names. Index 0 gives "", index
        // 1 gives null, and index 2 gives the first sorted notebook's id.
        EventBus.getDefault().post(MoveNoteFromTrashEvent(notebookIds[index], (dialog.saveState() as Args).noteId))
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val notebooks = getNotebookRepository().getNotebooks().toMutableList()
        // Sorting must happen before the lists are filled, because the dialog shows items in list
        // order and ids are matched by position.
        NotebookUtils.sortNotebooks(notebooks, NotebookSortDialogFragment.getNotebookSortOrder(requireContext()))

        val notebookNames = ArrayList<String>(notebooks.size)
        val notebookIds = ArrayList<String?>(notebooks.size)

        // An empty id stands for the original location, null for unfiled notes
        val keepInOriginalLocationString = getString(R.string.original_location)
        notebookNames.add(keepInOriginalLocationString)
        notebookIds.add("")

        val unfiledNotesString = getString(R.string.unfiled_notes)
        notebookNames.add(unfiledNotesString)
        notebookIds.add(null)
        for (notebook in notebooks) {
            notebookNames.add(notebook.name)
            notebookIds.add(notebook.id)
        }
        return MaterialDialog.Builder(requireContext())
            .title(resources.getQuantityString(R.plurals.restore_notes_dialog_title, (saveState() as Args).noteCount))
            .items(*notebookNames.toTypedArray())
            .itemsCallback { dialog: MaterialDialog, view: View, index: Int, text: CharSequence ->
                moveToNotebook(
                    notebookIds,
                    this,
                    dialog,
                    view,
                    index,
                    text
                )
            }
            .negativeText(R.string.cancel)
            .build()
    }

    /**
     * Returns the fragment arguments as the state, so the values set in the factories survive
     * recreation.
     */
    override fun saveState(): Parcelable = requireFragmentArgs()

    @Parcelize
    private class Args(
        val noteCount: Int,
        val noteId: String? = null,
    ) : Parcelable
}
