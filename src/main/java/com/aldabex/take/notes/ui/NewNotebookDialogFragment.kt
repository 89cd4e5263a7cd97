/*
 * Shows a dialog that asks for a notebook name and announces a valid name by posting a
 * NewNotebookEvent on the default EventBus. onCreateDialog builds the MaterialDialog and then
 * binds its custom view to reach the text field. On each edit, NameTextWatcher keeps the OK
 * button's enabled state in step with the text and clears any shown error. The positive handler
 * trims the text, then either posts and dismisses or shows an error and leaves the dialog open.
 */
package com.aldabex.take.notes.ui

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.WindowManager
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.aldabex.take.notes.R
import app.databinding.DialogEditTextBinding
import events.NewNotebookEvent
import de.greenrobot.event.EventBus

class NewNotebookDialogFragment : BaseDialogFragment() {

    companion object {
        fun newInstance(): NewNotebookDialogFragment {
            return NewNotebookDialogFragment()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // These are declared before the builder because the button handlers capture them. They are
        // assigned after build(), so they are set before any click can run a handler.
        lateinit var editText: TextInputEditText
        lateinit var textInputLayout: TextInputLayout

        val dialog = MaterialDialog.Builder(requireContext()).title(R.string.new_notebook_dialog_title)
            .customView(R.layout.dialog_edit_text, false)
            .positiveText(R.string.ok)
            .negativeText(R.string.cancel)
            .onPositive { _, _ ->
                val text = editText.text?.toString()?.trim()

                // A name made only of spaces enables OK, because the watcher checks the raw text.
                // Here it trims to empty, so the error is shown instead.
                if (!text.isNullOrEmpty()) {
                    EventBus.getDefault().post(NewNotebookEvent(text))
                    dismiss()
                } else {
                    textInputLayout.error = getString(R.string.error_msg_notebook_name_empty)
                }
            }
            .onNegative { _, _ ->
                dismiss()
            }
            .autoDismiss(false)
            .build()

        val view = dialog.customView!!
        val binding = DialogEditTextBinding.bind(view)!!

        editText = binding.editText
        textInputLayout = binding.textInputLayout

        editText.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
        editText.setHint(R.string.notebook_dialog_hint_text)

        editText.addTextChangedListener(NameTextWatcher(textInputLayout, dialog))

        // The OK button stays disabled until a name has been typed
        if (savedInstanceState == null) {
            dialog.getActionButton(DialogAction.POSITIVE).isEnabled = false
        }

        // Asks for the soft keyboard to open together with the dialog, so the name can be typed at
        // once.
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)

        return dialog
    }

    private class NameTextWatcher(private val textInputLayout: TextInputLayout,
                                  private val dialog: MaterialDialog
    ) : TextWatcher {

        override fun afterTextChanged(s: Editable?) {
            textInputLayout.error = null
            dialog.getActionButton(DialogAction.POSITIVE).isEnabled = !(s.isNullOrEmpty())
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }
}
