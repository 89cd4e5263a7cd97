/*
 * Shows a dialog listing device names and broadcasts the one the user taps. A caller builds the
 * fragment through newInstance, which stores the names in a parcelable Args under the fragment's
 * arguments. When the dialog is created, saveState reads those arguments back and the names become
 * the list items. Tapping an item posts a DeviceSelectedEvent carrying the item text on the
 * default EventBus, so listeners never get a direct reference to this fragment.
 */
package com.aldabex.take.notes.preferences

import android.app.Dialog
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.afollestad.materialdialogs.MaterialDialog
import com.aldabex.take.notes.R
import com.aldabex.take.notes.ui.utils.StateSaver
import com.aldabex.take.notes.ui.utils.getFragmentArgs
import events.DeviceSelectedEvent
import de.greenrobot.event.EventBus

class CloudDeviceListDialogFragment : EnterKeyDialogFragment(), StateSaver {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The cast assumes the fragment was built by newInstance, so that the arguments read by
        // saveState hold an Args.
        val args = saveState() as Args

        return MaterialDialog.Builder(activity)
                .title(R.string.pref_restore_device_dialog_title)
                .items(*args.devices)
                .itemsCallback { _, _, _, text ->
                    val event = DeviceSelectedEvent(text.toString())
                    EventBus.getDefault().post(event)
                }
                .negativeText(R.string.cancel)
                .build()
    }

    /**
     * Carries the device names through the fragment arguments bundle.
     */
    private class Args(val devices: Array<String>) : Parcelable {
        @Suppress("UNUSED_PARAMETER")
        override fun writeToParcel(
            out: Parcel,
            flags: Int
        ) {
            // createFromParcel must read back exactly what is written here: one string array.
            out.writeStringArray(devices)
        }

        override fun describeContents() = 0

        /**
         * Android finds this creator through its CREATOR name when it rebuilds Args from a parcel.
         */
        companion object CREATOR: Parcelable.Creator<Args> {
            override fun createFromParcel(parcel: Parcel)
                    = Args(parcel.createStringArray())
            override fun newArray(size: Int): Array<Args?> = arrayOfNulls(size)
        }

    }

    companion object {
        @JvmStatic
        fun newInstance(devices: Array<String>): CloudDeviceListDialogFragment {
            val args = Args(devices)
            // Reflection needs the no-argument constructor.
            return CloudDeviceListDialogFragment::class.java.newInstance().apply {
                arguments = Bundle().apply { putParcelable("FRAGMENT_ARGS", args) }
            }
        }
    }

    override fun saveState(): Parcelable = getFragmentArgs(this)
}
