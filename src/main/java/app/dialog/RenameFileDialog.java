/*
 * Lets the user type a new name for a file and renames it within its current directory, reporting
 * the old and new file, or the failure, to the listener. The input starts with the current name
 * and its base part selected. As in the folder dialog, the fragment is its own text watcher: after
 * the dialog shows it stores the positive button and keeps it enabled only while the name is
 * non-empty.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.zennerix.materialfilepicker.ui.view.FloatLabelLayout;

import java.io.File;

import filepicker.PickerIds;
import filepicker.PickerLayouts;
import filepicker.PickerStrings;

public class RenameFileDialog
        extends BaseDialogFragment<RenameFileDialog.RenameListener>
        implements TextWatcher {

    /**
     * Assigned in onShow before the watcher is attached, so afterTextChanged never finds it unset.
     */
    private Button positiveButton;

    public interface RenameListener {
        void onFileRenamed(File oldFile, File newFile);

        void onRenameFailed(File file);
    }

    public static RenameFileDialog newInstance(File file) {
        return newInstance(file.getAbsolutePath());
    }

    public static RenameFileDialog newInstance(String path) {
        RenameFileDialog dialog = new RenameFileDialog();

        Bundle args = new Bundle();
        // This key holds the file's own path, not its parent; onCreateDialog reads it back under
        // the same key.
        args.putString("ARG_KEY_PARENT_PATH", path);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (TextUtils.isEmpty(editable)) {
            positiveButton.setEnabled(false);
        } else {
            positiveButton.setEnabled(true);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final File file = new File(requireArguments().getString("ARG_KEY_PARENT_PATH"));
        final String filename = file.getName();

        LayoutInflater inflater = LayoutInflater.from(requireActivity());

        FloatLabelLayout floatLayout = (FloatLabelLayout) inflater.inflate(PickerLayouts.rename_dialog, null);
        // The hint keeps the original name visible while the user edits the text.
        floatLayout.setHint(filename);

        final EditText input = (EditText) floatLayout.findViewById(PickerIds.name_input);
        input.setText(filename);

        // Selecting up to the last dot lets typing replace the base name while the extension
        // stays: "photo.jpg" has its dot at 5, so 0 to 5 ("photo") is selected.
        int dotIndex = filename.lastIndexOf('.');
        // A leading dot (".bashrc", index 0) or no dot (-1) selects the whole name.
        int selectEnd = dotIndex > 0 ? dotIndex : filename.length();
        input.setSelection(0, selectEnd);

        AlertDialog.Builder adb = new AlertDialog.Builder(requireActivity())
                .setTitle(PickerStrings.rename_title)
                .setView(floatLayout)
                .setPositiveButton(PickerStrings.rename_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A separate File for the old path is passed to onFileRenamed alongside
                        // the new one.
                        File oldFile = new File(file.getAbsolutePath());
                        File newFile = new File(file.getParentFile(), input.getText().toString());

                        // renameTo signals failure by returning false rather than throwing, and
                        // that case goes to onRenameFailed with the original file.
                        boolean success = file.renameTo(newFile);

                        if (success) {
                            getListener().onFileRenamed(oldFile, newFile);
                        } else {
                            getListener().onRenameFailed(file);
                        }
                    }
                })
                .setNegativeButton(PickerStrings.rename_negative, null);
        final AlertDialog dialog = adb.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

                // Add our own TextWatcher once the dialog is shown
                input.addTextChangedListener(RenameFileDialog.this);

                // Init the positive button state
                afterTextChanged(input.getEditableText());
            }
        });
        // Opens the soft keyboard with the dialog so the preselected name can be overwritten at
        // once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        return dialog;
    }

}
