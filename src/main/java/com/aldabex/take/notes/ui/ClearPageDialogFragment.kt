/*
 * Confirmation dialog for clearing one page. create() stores the page id as parcelable arguments
 * under "FRAGMENT_ARGS", and saveState() reads them back, so the id survives recreation. The
 * positive button logs an analytics event and posts a ClearPageEvent with that id on the default
 * EventBus, where subscribers do the clearing. No handler is set for the negative button.
 */
package com.aldabex.take.notes.ui

import android.app.Dialog
import android.os.Bundle
import android.os.Parcelable
import com.afollestad.materialdialogs.MaterialDialog
import com.aldabex.take.notes.R
import com.aldabex.take.notes.ui.utils.StateSaver
import com.aldabex.take.notes.ui.utils.getFragmentArgs
import com.aldabex.take.notes.utils.AnalyticsEvents
import events.ClearPageEvent
import kotlinx.parcelize.Parcelize
import de.greenrobot.event.EventBus

class ClearPageDialogFragment : BaseDialogFragment(), StateSaver {

    companion object Factory {
        fun create(pageId: Int): ClearPageDialogFragment {
            val args = Args(pageId)
            // Built through the no-argument constructor, with all input held in arguments, so the
            // framework can recreate it the same way.
            return ClearPageDialogFragment::class.java.newInstance().also {
                it.arguments = Bundle().apply { putParcelable("FRAGMENT_ARGS", args) }
            }
        }
    }

    @Parcelize
    private class Args(val pageId: Int) : Parcelable

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return MaterialDialog.Builder(requireContext())
                .content(R.string.clear_page_dialog_text)
                .positiveText(R.string.btn_clear)
                .negativeText(R.string.cancel)
                .onPositive { _, _ ->
                    AnalyticsEvents.logEventParam("Note Editor", "Clear page", "clear")

                    // The cast expects the arguments stored by create(); a fragment built another
                    // way fails here.
                    EventBus.getDefault().post(ClearPageEvent((saveState() as Args).pageId))
                }
                .build()
    }

    override fun saveState(): Parcelable = getFragmentArgs()
}
