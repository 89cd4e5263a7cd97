/*
 * Shows a rename dialog for a notebook, filled with the current name, and posts
 * RenameNotebookEvent on the EventBus when a non-blank trimmed name is confirmed. create() packs
 * the name into the arguments bundle, and onCreateDialog reads it back via saveState() and wires
 * the OK and Cancel buttons. NotebookNameWatcher turns OK on or off and clears errors as the text
 * changes. The renamed flag links the OK handler to onDismiss: it is set only on a confirmed
 * rename, and any other close while the fragment is attached posts ClearLongPressEvent.
 */
package com.aldabex.take.notes.ui

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.WindowManager
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.aldabex.take.notes.R
import com.aldabex.take.notes.ui.utils.StateSaver
import com.aldabex.take.notes.ui.utils.getFragmentArgs
import app.databinding.DialogEditTextBinding
import de.greenrobot.event.EventBus
import events.ClearLongPressEvent
import events.RenameNotebookEvent
import kotlinx.parcelize.Parcelize

/**
 * Like the note rename dialog, but also posts ClearLongPressEvent when it closes without
 * a rename.
 */
class RenameNotebookDialogFragment : BaseDialogFragment(), StateSaver {
    @Parcelize
    private class Args(val name: String) : Parcelable

    /**
     * Starts false for each instance, and onDismiss reads it to tell a confirmed rename from a
     * cancel.
     */
    private var renamed = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        lateinit var editText:TextInputEditText
        lateinit var textInputLayout:TextInputLayout
        val dialog = MaterialDialog.Builder(requireContext())
            .title(R.string.rename_notebook_dialog_title)
            .customView(R.layout.dialog_edit_text, false)
            .positiveText(R.string.ok)
            .negativeText(R.string.cancel)
            .onPositive { _, _ ->
                val name: String? = editText.getText()?.toString()?.trim()
                // Whitespace-only input is rejected here even though the watcher enabled OK for
                // it, because the watcher checks the untrimmed text.
                if (!name.isNullOrEmpty()) {
                    EventBus.getDefault().post(RenameNotebookEvent(name))
                    // Set before dismiss() so that onDismiss, whenever it runs, does not also post the
                    // cancelled event.
                    renamed = true
                    // dismiss() has to be called here because autoDismiss(false) keeps the dialog
                    // open after button clicks, which is what lets the error branch keep it on
                    // screen.
                    dismiss()
                } else {
                    textInputLayout.setError(getString(R.string.error_msg_notebook_name_empty))
                }
            }
            .onNegative { _, _ -> dismiss() }
            .autoDismiss(false)
            .build()
        val view = dialog.customView!!
        val binding = DialogEditTextBinding.bind(view)!!
        editText = binding.editText
        textInputLayout = binding.textInputLayout
        editText.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
        editText.setHint(R.string.notebook_dialog_hint_text)
        editText.addTextChangedListener(NotebookNameWatcher(textInputLayout, dialog))
        // Unlike the note dialog, this sets the text even when it is empty. An empty name leaves
        // OK disabled until something is typed.
        if (savedInstanceState == null) {
            editText.setText((saveState() as Args).name)
            editText.setSelection((saveState() as Args).name.length)
            dialog.getActionButton(DialogAction.POSITIVE).setEnabled((saveState() as Args).name.length > 0)
        }
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        return dialog
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        // Let subscribers know the dialog was closed without renaming.
        if (!renamed && isAdded()) {
            // The isAdded() check stops the event from being posted once the fragment is no longer
            // attached to its activity.
            EventBus.getDefault().post(ClearLongPressEvent())
        }
    }

    override fun saveState(): Parcelable {
        return getFragmentArgs(this)
    }

    private class NotebookNameWatcher(
        private val textInputLayout: TextInputLayout,
        private val dialog: MaterialDialog
    ) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            textInputLayout.setError(null)
            dialog.getActionButton(DialogAction.POSITIVE).setEnabled(!s.isNullOrEmpty())
        }
    }

    companion object {
        fun create(name: String): RenameNotebookDialogFragment {
            val args = Args(name)
            // Creates the fragment through its no-argument constructor and stores Args under the
            // "FRAGMENT_ARGS" key in the arguments bundle.
            return RenameNotebookDialogFragment::class.java.newInstance().apply {
                setArguments(Bundle().apply { putParcelable("FRAGMENT_ARGS", args) })
            }
        }
    }
}
