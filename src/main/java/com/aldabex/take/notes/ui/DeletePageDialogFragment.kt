/*
 * Shows a confirmation dialog for permanently deleting a single page. On confirmation it logs an
 * analytics event and posts a DeletePageEvent with the page id on the default EventBus.
 * createForPage stores the id in an Args parcel under the FRAGMENT_ARGS key of the fragment
 * arguments. saveState returns that parcel through getFragmentArgs for the confirm handler.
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
import com.aldabex.take.notes.utils.AnalyticsEvents
import events.DeletePageEvent
import de.greenrobot.event.EventBus

class DeletePageDialogFragment : BaseDialogFragment(), StateSaver {

    companion object Factory {

        /**
         * This factory has no JvmStatic, unlike the notes dialog's, so Java callers reach it
         * through Factory.
         */
        fun createForPage(pageId : Int) : DeletePageDialogFragment {
            val bundle = Bundle()
            val args = Args(pageId)
            bundle.putParcelable("FRAGMENT_ARGS", args)
            val dialog = DeletePageDialogFragment()
            dialog.arguments = bundle
            return dialog
        }

        // Logs the action and asks the listeners to delete the page named in the fragment's arguments
        private fun onDeleteConfirmed(dialog: DeletePageDialogFragment, materialDialog: MaterialDialog,
                                      dialogAction: DialogAction) {
            AnalyticsEvents.logEventParam("Note Editor", "Delete page", "delete")
            // The cast holds because createForPage stored the arguments as Args.
            val state = dialog.saveState() as Args
            val bus = EventBus.getDefault()
            bus.post(DeletePageEvent(state.pageId))
        }

    }

    /**
     * The page id is the only field, written and read back as a single int.
     */
    private class Args(val pageId : Int) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(pageId)
        }

        companion object CREATOR : Parcelable.Creator<Args> {
            override fun createFromParcel(parcel: Parcel): Args = Args(parcel.readInt())
            override fun newArray(size: Int): Array<Args?> = arrayOfNulls(size)
        }
    }

    /**
     * The quantity is fixed at 1 and no format arguments are passed, so the text always takes the
     * single-page form and shows no number.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = MaterialDialog.Builder(requireContext())
        .title(R.string.delete_permanently_dialog_title)
        .content(resources.getQuantityString(R.plurals.delete_pages_dialog_text, 1))
        .positiveText(R.string.btn_delete)
        .negativeText(R.string.cancel)
        .onPositive { dialog, which -> onDeleteConfirmed(this, dialog, which) }
        .build()

    override fun saveState(): Parcelable = getFragmentArgs(this)
}
