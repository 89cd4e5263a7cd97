/*
 * Shows a confirmation dialog for permanently deleting notes and, on confirmation, posts a
 * DeleteNotesEvent on the default EventBus. Each factory stores an Args parcel under the
 * FRAGMENT_ARGS key of the fragment arguments. saveState returns that parcel through
 * getFragmentArgs, and both the dialog text and the confirm handler read the count and note id
 * from it. createWithCount carries only a count, so its event holds a null note id. createForNote
 * fixes the count at 1 and carries the id.
 */
package com.aldabex.take.notes.ui

import android.app.Dialog
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.aldabex.take.notes.R
import com.aldabex.take.notes.ui.utils.StateSaver
import com.aldabex.take.notes.ui.utils.getFragmentArgs
import events.DeleteNotesEvent
import de.greenrobot.event.EventBus

class DeleteNotesConfirmationDialogFragment : BaseDialogFragment(), StateSaver {

    companion object Factory {

        @JvmStatic
        fun createWithCount(count : Int) : DeleteNotesConfirmationDialogFragment {
            val bundle = Bundle()
            val args = Args(count)
            bundle.putParcelable("FRAGMENT_ARGS", args)
            val dialog = DeleteNotesConfirmationDialogFragment()
            dialog.arguments = bundle
            return dialog
        }

        @JvmStatic
        fun createForNote(noteId : String) : DeleteNotesConfirmationDialogFragment {
            val bundle = Bundle()
            val args = Args(1, noteId)
            bundle.putParcelable("FRAGMENT_ARGS", args)
            val dialog = DeleteNotesConfirmationDialogFragment()
            dialog.arguments = bundle
            return dialog
        }

        // Asks the listeners to delete the note(s) named in the fragment's arguments
        private fun onDeleteConfirmed(dialog: DeleteNotesConfirmationDialogFragment, materialDialog: MaterialDialog,
                                      dialogAction: DialogAction) {
            // The cast holds because saveState returns the Args stored by a factory; only noteId
            // is forwarded, while the count serves just the dialog text.
            val state = dialog.saveState() as Args
            val bus = EventBus.getDefault()
            bus.post(DeleteNotesEvent(state.noteId))
        }

    }

    /**
     * Fields are written and read in the same order, count then noteId; writeString and readString
     * keep a null noteId as null.
     */
    private class Args(val count : Int, val noteId: String? = null) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(count)
            out.writeString(noteId)
        }

        companion object CREATOR : Parcelable.Creator<Args> {
            override fun createFromParcel(parcel: Parcel): Args = Args(parcel.readInt(), parcel.readString())
            override fun newArray(size: Int): Array<Args?> = arrayOfNulls(size)
        }
    }

    /**
     * The count is passed both as the quantity that picks the plural form and as its format
     * argument, so counts of 1 and 5 can get different wordings, each showing its number.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog
            = MaterialDialog.Builder(requireContext())
        .title(getString(R.string.delete_permanently_dialog_title))
        .content(resources.getQuantityString(R.plurals.delete_notes_dialog_text, (saveState() as Args).count, (saveState() as Args).count))
        .positiveText(R.string.btn_delete)
        .negativeText(R.string.cancel)
        .onPositive { dialog, which -> onDeleteConfirmed(this, dialog, which) }
        .build()

    override fun saveState(): Parcelable = getFragmentArgs(this)
}
