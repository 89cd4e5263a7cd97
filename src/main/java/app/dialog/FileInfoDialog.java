/*
 * Shows a prompt naming a file and, if the user accepts, hands the file to the listener's
 * onShowInfo; the dialog itself shows only the file's name. The path travels through the arguments
 * so it survives fragment recreation.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import java.io.File;

import filepicker.PickerStrings;

public class FileInfoDialog extends BaseDialogFragment<FileInfoDialog.InfoListener> {

    public interface InfoListener {
        void onShowInfo(File file);
    }

    public static FileInfoDialog newInstance(File file) {
        return newInstance(file.getAbsolutePath());
    }

    public static FileInfoDialog newInstance(String path) {
        FileInfoDialog dialog = new FileInfoDialog();

        Bundle args = new Bundle();
        args.putString("ARG_KEY_PATH", path);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final File file = new File(requireArguments().getString("ARG_KEY_PATH"));

        AlertDialog.Builder adb = new AlertDialog.Builder(requireActivity())
                .setTitle(getString(PickerStrings.file_info_title))
                .setMessage(getString(PickerStrings.file_info_message, file.getName()))
                .setPositiveButton(PickerStrings.file_info_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button reaches the listener; the negative button just
                        // dismisses.
                        getListener().onShowInfo(file);
                    }
                })
                .setNegativeButton(PickerStrings.file_info_negative, null);

        return adb.create();
    }

}
