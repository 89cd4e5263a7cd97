/*
 * Asks for confirmation and then deletes a file or a whole directory tree, reporting the outcome
 * to the listener. newInstance rejects a path that does not exist. On confirmation
 * deleteRecursively walks the tree depth-first, and isSymlink keeps the walk from following a
 * linked directory into its target.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.IOException;

import filepicker.PickerStrings;

public class DeleteFileDialog extends BaseDialogFragment<DeleteFileDialog.DeleteListener> {

    public interface DeleteListener {
        void onDeleted(File file);

        void onDeleteFailed(File file);
    }

    /**
     * Children go before their parent because File.delete fails on a non-empty directory; the
     * first failure stops the walk and leaves the remaining entries in place.
     */
    private boolean deleteRecursively(File file) {
        boolean success = true;

        // A symlinked directory is removed as a link only, without descending into the files it
        // points to.
        if (file.isDirectory() && !isSymlink(file)) {
            File[] children = file.listFiles();
            // listFiles returns null when the directory cannot be read, which counts as a failed
            // delete.
            if (children == null) {
                return false;
            }
            for (File f : children) {
                success = deleteRecursively(f);
                if (!success) {
                    break;
                }
            }
        }

        // The file itself is only deleted when all children were deleted
        return success && file.delete();
    }

    /**
     * Canonicalizes only the parent, then compares the entry's canonical and absolute forms, so
     * only the last path element decides. For /a/link pointing to /b the canonical /b differs from
     * /a/link and true is returned.
     */
    private static boolean isSymlink(File file) {
        try {
            File parent = file.getAbsoluteFile().getParentFile();
            // A root path has no parent and is never treated as a link.
            if (parent == null) {
                return false;
            }
            File inCanonicalDir = new File(parent.getCanonicalFile(), file.getName());
            return !inCanonicalDir.getCanonicalFile().equals(inCanonicalDir.getAbsoluteFile());
        } catch (IOException e) {
            // A path that cannot be resolved is treated as a link, so the walk does not descend
            // into it.
            return true;
        }
    }

    public static DeleteFileDialog newInstance(File file) {
        return newInstance(file.getAbsolutePath());
    }

    public static DeleteFileDialog newInstance(String path) {

        File file = new File(path);

        if (!file.exists()) {
            throw new IllegalArgumentException("The path must exist. Filepath: " + file.toString());
        }

        DeleteFileDialog dialog = new DeleteFileDialog();

        Bundle args = new Bundle();
        args.putString("ARG_KEY_PATH", path);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        File file = new File(requireArguments().getString("ARG_KEY_PATH"));
        String filename = file.getName();

        AlertDialog.Builder adb = new AlertDialog.Builder(requireActivity())
                .setTitle(getString(PickerStrings.delete_title, filename))
                .setMessage(getString(PickerStrings.delete_message, filename))
                .setPositiveButton(PickerStrings.delete_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (deleteRecursively(file)) {
                            getListener().onDeleted(file);
                        } else {
                            getListener().onDeleteFailed(file);
                        }
                    }
                })
                .setNegativeButton(PickerStrings.delete_negative, null);

        return adb.create();
    }

}
