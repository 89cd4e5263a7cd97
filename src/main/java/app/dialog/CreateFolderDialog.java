/*
 * Asks for a folder name and tries to create that folder inside a given parent directory,
 * reporting success or failure to the listener. newInstance rejects a parent that does not exist
 * or is not a directory, then passes its path through the arguments. The fragment is its own text
 * watcher: once the dialog is shown it stores the positive button, attaches itself to the input
 * and keeps the button enabled only while the name is non-empty.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import java.io.File;

import filepicker.PickerIds;
import filepicker.PickerLayouts;
import filepicker.PickerStrings;

public class CreateFolderDialog
        extends BaseDialogFragment<CreateFolderDialog.FolderListener>
        implements TextWatcher {

    /**
     * Assigned in onShow before the watcher is attached, so afterTextChanged always finds it set.
     */
    private Button positiveButton;

    public interface FolderListener {
        void onFolderCreated(File folder);

        void onFolderCreateFailed(File folder);
    }

    public static CreateFolderDialog newInstance(File parentDir) {
        return newInstance(parentDir.getAbsolutePath());
    }

    public static CreateFolderDialog newInstance(String parentPath) {

        File parentDir = new File(parentPath);
        // Checked only when the dialog is created; if the directory is gone by the time the button
        // is pressed, mkdir fails and onFolderCreateFailed is called.
        if (!parentDir.exists() || !parentDir.isDirectory()) {
            throw new IllegalArgumentException("The parent directory must exist and be a directory. ParentDir: " + parentDir.toString());
        }

        CreateFolderDialog dialog = new CreateFolderDialog();

        Bundle args = new Bundle();
        args.putString("ARG_KEY_PARENT_PATH", parentPath);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // isEmpty treats null and zero length alike; a name made only of spaces still counts as
        // non-empty and enables the button.
        if (TextUtils.isEmpty(s)) {
            positiveButton.setEnabled(false);
        } else {
            positiveButton.setEnabled(true);
        }
    }

    /**
     * Required by TextWatcher; only the final text in afterTextChanged matters.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final File parentDir = new File(requireArguments().getString("ARG_KEY_PARENT_PATH"));

        LayoutInflater inflater = LayoutInflater.from(requireActivity());
        // Inflated without a parent because the AlertDialog supplies the container through
        // setView.
        View dialogView = inflater.inflate(PickerLayouts.create_folder_dialog, null);

        final AppCompatEditText input = (AppCompatEditText) dialogView.findViewById(PickerIds.name_input);

        AlertDialog.Builder adb = new AlertDialog.Builder(requireActivity())
                .setTitle(PickerStrings.create_folder_title)
                .setView(dialogView)
                .setPositiveButton(PickerStrings.create_folder_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The typed name is used as given: parent /sdcard and name "photos" gives
                        // /sdcard/photos.
                        File folder = new File(parentDir, input.getText().toString());
                        // mkdir returns false when the folder already exists or cannot be created,
                        // so both cases end in onFolderCreateFailed.
                        boolean success = folder.mkdir();

                        if (success) {
                            getListener().onFolderCreated(folder);
                        } else {
                            getListener().onFolderCreateFailed(folder);
                        }
                    }
                })
                .setNegativeButton(PickerStrings.create_folder_negative, null);
        final AlertDialog dialog = adb.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The AlertDialog's buttons can only be fetched once it is shown, which is why
                // this lookup lives in onShow.
                positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

                // Add our own TextWatcher once the dialog is shown
                input.addTextChangedListener(CreateFolderDialog.this);

                // Init the positive button state
                afterTextChanged(input.getEditableText());
            }
        });
        // Opens the soft keyboard together with the dialog so the name can be typed right away.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        return dialog;
    }

}
