/*
 * Shows a dialog saying a note's version is not supported, and offers to open the app's store page
 * through AppUtils.openStorePage.
 */
package com.aldabex.take.notes.ui

import android.os.Bundle
import com.afollestad.materialdialogs.MaterialDialog
import com.aldabex.take.notes.R
import com.aldabex.take.notes.utils.AppUtils

class UnsupportedVersionDialogFragment : BaseDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): MaterialDialog {
        // With autoDismiss left at its default, either button also closes the dialog, so the
        // cancel button needs no handler.
        val dialog = MaterialDialog.Builder(requireContext()).title(R.string.unsupported_note_version)
            .content(R.string.novel_note_update_and_try_again)
            .positiveText(R.string.check_for_update)
            .negativeText(R.string.cancel)
            .onPositive { _, _ ->
                AppUtils.openStorePage(requireContext())
            }
            .build()

        return dialog
    }
}
