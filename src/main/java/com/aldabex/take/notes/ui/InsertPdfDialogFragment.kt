/*
 * Builds a three-button dialog. Two of the buttons log an analytics event and post an event
 * carrying an index and a PdfRequest on the default EventBus; the neutral button has no handler.
 * create parcels the position and request into the fragment arguments, and both click handlers
 * read them back through saveState.
 */
package com.aldabex.take.notes.ui

import android.app.Dialog
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.afollestad.materialdialogs.MaterialDialog
import com.aldabex.take.notes.R
import com.aldabex.take.notes.ui.utils.StateSaver
import com.aldabex.take.notes.ui.utils.getFragmentArgs
import com.aldabex.take.notes.utils.AnalyticsEvents
import com.aldabex.takenotes.data.PdfRequest
import events.InsertPageEvent2
import de.greenrobot.event.EventBus

/**
 * Asks whether the pdf pages go after or before the page at position, then posts an
 * InsertPageEvent2 with the resulting index.
 */
class InsertPdfDialogFragment : BaseDialogFragment(), StateSaver {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return MaterialDialog.Builder(requireContext())
                .content(R.string.insert_pdf_dialog_text)
                .positiveText(R.string.insert_page_dialog_btn_after)
                .negativeText(R.string.insert_page_dialog_btn_before)
                .neutralText(R.string.cancel)
                .onPositive { dialog, _ -> onInsertAfterClicked(dialog) }
                .onNegative { dialog, _ -> onInsertBeforeClicked(dialog) }
                .build()
    }

    private fun onInsertAfterClicked(dialog: MaterialDialog) {
        AnalyticsEvents.logEventParam("Note Editor", "Insert pdf", "after")
        // Choosing "after" shifts the index by one: with position 3, the event carries 4.
        EventBus.getDefault().post(InsertPageEvent2((saveState() as Args).position + 1, (saveState() as Args).request))
    }

    private fun onInsertBeforeClicked(dialog: MaterialDialog) {
        AnalyticsEvents.logEventParam("Note Editor", "Insert pdf", "before")
        // Choosing "before" keeps the position itself: with position 3, the event carries 3.
        EventBus.getDefault().post(InsertPageEvent2((saveState() as Args).position, (saveState() as Args).request))
    }

    override fun saveState(): Parcelable = getFragmentArgs<Args>()

    /**
     * createFromParcel must read the int position first and then the request, in the same order
     * writeToParcel writes them.
     */
    private class Args(val position: Int, val request: PdfRequest) : Parcelable {
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(position)
            dest.writeParcelable(request, flags)
        }

        override fun describeContents() = 0

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Args> {
                override fun createFromParcel(source: Parcel) = Args(
                        source.readInt(),
                        source.readParcelable<PdfRequest>(Args::class.java.classLoader)!!
                )

                override fun newArray(size: Int) = arrayOfNulls<Args?>(size)
            }
        }
    }

    companion object {
        @JvmStatic
        fun create(position: Int, request: PdfRequest): InsertPdfDialogFragment {
            // The fragment is created through reflection with the public no-argument constructor.
            // The arguments bundle keeps the position and request across recreation under
            // FRAGMENT_ARGS.
            val fragment = InsertPdfDialogFragment::class.java.newInstance()
            val args = Args(position, request)
            fragment.arguments = Bundle().apply { putParcelable("FRAGMENT_ARGS", args) }
            return fragment
        }
    }
}
