/*
 * Shows a yes/no alert about a path and passes that path to the listener's onPathConfirmed only
 * when the positive button is pressed. newInstance stores the path in the fragment arguments, so
 * onCreateDialog can read it back even after the fragment is recreated.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import filepicker.PickerStrings;

public class ConfirmPathDialog extends BaseDialogFragment<ConfirmPathDialog.PathConfirmListener> {

    public interface PathConfirmListener {
        void onPathConfirmed(String path);
    }

    public static ConfirmPathDialog newInstance(String path) {
        ConfirmPathDialog dialog = new ConfirmPathDialog();

        Bundle args = new Bundle();
        args.putString("ARG_KEY_PATH", path);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String path = requireArguments().getString("ARG_KEY_PATH");

        AlertDialog.Builder adb = new AlertDialog.Builder(requireActivity())
                .setTitle(getString(PickerStrings.confirm_path_title))
                .setMessage(getString(PickerStrings.confirm_path_message, path))
                .setPositiveButton(PickerStrings.confirm_path_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The path captured from the arguments is handed back unchanged; the
                        // negative button has no handler, so cancelling only closes the dialog and
                        // the listener hears nothing.
                        getListener().onPathConfirmed(path);
                    }
                })
                .setNegativeButton(PickerStrings.confirm_path_negative, null);

        return adb.create();
    }

}
