/*
 * Confirmation dialog for emptying the trash, built with MaterialDialog. Confirming posts an
 * event, and cancelling posts nothing.
 */
package com.aldabex.take.notes.ui

import android.app.Dialog
import android.os.Bundle
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.aldabex.take.notes.R
import events.EmptyTrashEvent
import de.greenrobot.event.EventBus

class EmptyTrashDialogFragment : BaseDialogFragment() {

    companion object {
        @JvmStatic
        fun newInstance(): EmptyTrashDialogFragment = EmptyTrashDialogFragment()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return MaterialDialog.Builder(requireContext())
                .title(R.string.empty_trash_dialog_title)
                .content(R.string.empty_trash_dialog_text)
                .positiveText(R.string.empty_trash)
                .negativeText(R.string.cancel)
                .onPositive(this::onEmptyTrashConfirmed)
                .build()
    }

    /**
     * Performs no deletion here; it only posts a new EmptyTrashEvent on the default EventBus for
     * its subscribers.
     */
    private fun onEmptyTrashConfirmed(dialog: MaterialDialog, which: DialogAction) {
        EventBus.getDefault().post(EmptyTrashEvent())
    }
}
