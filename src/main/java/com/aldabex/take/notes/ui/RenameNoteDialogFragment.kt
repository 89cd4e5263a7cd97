/*
 * Shows a rename dialog for a note with one text field, filled with the current name, and posts a
 * RenameNoteEvent on the EventBus when the user confirms a non-blank name. newInstance stores the
 * name as Args in the arguments bundle, and onCreateDialog reads it back through saveState() to
 * build the dialog. NoteNameWatcher keeps the OK button enabled only while the field has text, and
 * it clears any error left by a rejected confirm.
 */
package com.aldabex.take.notes.ui

import android.app.Dialog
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
import events.RenameNoteEvent
import kotlinx.parcelize.Parcelize

class RenameNoteDialogFragment : BaseDialogFragment(), StateSaver {
    @Parcelize
    private class Args(val name: String) : Parcelable

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // These are declared lateinit so the OK handler below can capture them before the view
        // exists. They are assigned after build(), and the handler only runs on a later click.
        lateinit var editText: TextInputEditText
        lateinit var textInputLayout: TextInputLayout
        val dialog: MaterialDialog = MaterialDialog.Builder(requireContext())
            .title(R.string.rename_note_dialog_title)
            .customView(R.layout.dialog_edit_text, false)
            .positiveText(R.string.ok)
            .negativeText(R.string.cancel)
            .onPositive { _, _ ->
                val name = editText.text?.toString()?.trim()
                // The check uses the trimmed text, so a field of only spaces passes the watcher's
                // enable check but ends up in the error branch here; "  Shopping " is posted as
                // "Shopping".
                if (!name.isNullOrEmpty()) {
                    EventBus.getDefault().post(RenameNoteEvent(name))
                    // dismiss() has to be called here because autoDismiss(false) keeps the dialog
                    // open after button clicks, which is also what lets the error branch leave it
                    // showing.
                    dismiss()
                } else {
                    textInputLayout.error = getString(R.string.rename_note_dialog_error_toast_text)
                }
            }
            .onNegative { _, _ -> dismiss() }
            .autoDismiss(false)
            .build()
        val view = dialog.customView!!
        val binding: DialogEditTextBinding = DialogEditTextBinding.bind(view)!!
        editText = binding.editText
        textInputLayout = binding.textInputLayout
        editText.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
        editText.setHint(R.string.untitled_note)
        editText.addTextChangedListener(NoteNameWatcher(textInputLayout, dialog))
        // The field is filled only on first creation. If the stored name is empty, the field stays
        // blank and shows the untitled hint, and OK starts disabled.
        if (savedInstanceState == null) {
            val isEmpty = (saveState() as Args).name.isEmpty()
            if (!isEmpty) {
                editText.setText((saveState() as Args).name)
                editText.setSelection((saveState() as Args).name.length)
            }
            dialog.getActionButton(DialogAction.POSITIVE).setEnabled(!isEmpty)
        }
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        return dialog
    }

    override fun saveState(): Parcelable {
        return getFragmentArgs(this)
    }

    private class NoteNameWatcher(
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
        @JvmStatic
        fun newInstance(name: String): RenameNoteDialogFragment {
            val args = Args(name)
            // Builds the fragment through its no-argument constructor and stores Args under the
            // "FRAGMENT_ARGS" key in its arguments.
            return RenameNoteDialogFragment::class.java.newInstance().apply {
                setArguments(Bundle().apply { putParcelable("FRAGMENT_ARGS", args) })
            }
        }
    }
}
