/*
 * A dialog with one text field for editing the device name. On first creation the field is filled
 * from the default shared preferences, falling back to CloudObjectFactory.DEVICE_NAME. On OK, the
 * trimmed input is posted as a DeviceNameChangedEvent on the default EventBus. The dialog writes
 * nothing to preferences itself; whatever subscribes to the event handles the change.
 */
package com.aldabex.take.notes.preferences

import android.app.Dialog
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.InputType
import android.view.WindowManager
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.textfield.TextInputEditText
import com.aldabex.take.notes.R
import com.aldabex.take.notes.cloud.CloudObjectFactory
import app.databinding.DialogEditTextBinding
import events.DeviceNameChangedEvent
import de.greenrobot.event.EventBus

class DeviceNameDialogFragment : EnterKeyDialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // This is lateinit because the positive-button callback is built before the custom view is
        // bound. It is assigned right after build, before any click can reach it.
        lateinit var editText: TextInputEditText
        val materialDialog = MaterialDialog.Builder(activity)
            .title(getString(R.string.pref_device_name_title))
            .customView(R.layout.dialog_edit_text, false)
            .positiveText(R.string.ok)
            .negativeText(R.string.cancel)
            .onPositive { dialog, action ->
                saveDeviceName(editText, dialog, action)
            }
            .build()

        val deviceNameDialogBinding = DialogEditTextBinding.bind(materialDialog.customView!!)!!
        editText = deviceNameDialogBinding.editText

        editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS
        val deviceName = CloudObjectFactory.DEVICE_NAME
        editText.hint = deviceName
        // The field is filled only when not recreating from saved state, and the cursor is placed
        // after the last character.
        if (savedInstanceState == null) {
            val saved = PreferenceManager.getDefaultSharedPreferences(activity)
                .getString(
                    getString(R.string.pref_key_device_name),
                    deviceName
                )!!
            editText.setText(saved)
            editText.setSelection(saved.length)
        }

        // Opens the soft keyboard together with the dialog.
        materialDialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        return materialDialog
    }

    private fun saveDeviceName(editText: TextInputEditText, dialog: MaterialDialog, action: DialogAction) {
        // Blank or whitespace-only input falls back to the default name. For example, "  " becomes
        // DEVICE_NAME and " Tab " becomes "Tab".
        val text = editText.text?.toString()?.trim() ?: ""
        val name = if (text.isEmpty()) CloudObjectFactory.DEVICE_NAME else text
        EventBus.getDefault().post(DeviceNameChangedEvent(name))
    }

    companion object {
        @JvmStatic
        fun create(): DeviceNameDialogFragment {
            return DeviceNameDialogFragment()
        }
    }
}
