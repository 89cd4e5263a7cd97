/*
 * Makes dialogs confirm on the Enter key. onStart attaches keyListener to the fragment's dialog,
 * and the listener forwards each key to handleKey. An Enter key-down calls clickPositiveButton,
 * which finds the positive button of a MaterialDialog, an AndroidX AlertDialog or a platform
 * AlertDialog and clicks it only when it is showing. Subclasses can call clickPositiveButton
 * directly or reuse keyListener.
 */
package com.aldabex.take.notes.preferences;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.aldabex.take.notes.ui.utils.StateSaver;

// Base dialog fragment that clicks the positive button when the enter key
// is pressed, and calls saveState() if the dialog is a StateSaver.
public class EnterKeyDialogFragment extends DialogFragment {

    /**
     * Kept as a field so the same listener instance is attached each time onStart runs.
     */
    protected DialogInterface.OnKeyListener keyListener = (dialogInterface, keyCode, event) -> handleKey(dialogInterface,keyCode,event);

    private boolean handleKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        // Only ACTION_DOWN counts, so one press clicks once rather than again on key-up. Any other
        // key returns false and the dialog's normal key handling goes on.
        if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
            return clickPositiveButton();
        }

        return false;
    }

    protected boolean clickPositiveButton() {
        Dialog dialog = getDialog();
        if (dialog == null) return false;

        if (dialog instanceof MaterialDialog) {
            MaterialDialog materialDialog = (MaterialDialog) dialog;
            TextView button = materialDialog.getActionButton(DialogAction.POSITIVE);

            // A MaterialDialog button must also have non-empty text. A visible but unlabeled
            // button is left unclicked, and the method returns false.
            if (button.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(button.getText())) {
                return button.performClick();
            }

        } else if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            Button button = ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);

            if (button.getVisibility() == View.VISIBLE) {
                return button.performClick();
            }

        } else if (dialog instanceof AlertDialog) {
            Button button = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);

            if (button.getVisibility() == View.VISIBLE) {
                return button.performClick();
            }
        }

        // Reached for a hidden button or any other dialog class, so the Enter event is not
        // consumed.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (this instanceof StateSaver) {
            ((StateSaver) this).saveState();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // getDialog() can be null here, and in that case no key listener is set.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setOnKeyListener(keyListener);
        }
    }

}
