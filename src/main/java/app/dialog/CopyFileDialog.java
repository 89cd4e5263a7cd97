/*
 * Copies one file to another on an AsyncTask behind a non-cancelable progress dialog, then reports
 * success or failure to the listener. The fragment is retained across activity recreation, so
 * copyTask survives while onCreateDialog runs again. A task is started only when copyTask is still
 * null. If the copy finished while no listener was reachable, onCreateDialog replays the stored
 * result when the dialog is rebuilt.
 */
package app.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;

import java.io.File;

import filepicker.PickerStrings;
import nb.FileUtils;

public class CopyFileDialog extends BaseDialogFragment<CopyFileDialog.CopyListener> {

    public interface CopyListener {
        void onCopyFinished(boolean success);
    }

    /**
     * done and result record the outcome so a rebuilt dialog can report a copy that completed in
     * between.
     */
    private class CopyTask extends AsyncTask<File, Void, Boolean> {
        boolean done = false;
        boolean result = false;

        @Override
        protected Boolean doInBackground(File... params) {
            // params[0] is the source and params[1] the destination, in the order onCreateDialog
            // passes them to execute.
            return FileUtils.copy(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            CopyListener listener = getListener();
            // A null listener is skipped, but done and result are still set below so
            // onCreateDialog can deliver the result later.
            if (listener != null) {
                listener.onCopyFinished(result);
            }
            done = true;
            this.result = result;
        }
    }

    public static CopyFileDialog newInstance(File src, File dest) {
        return newInstance(src.getAbsolutePath(), dest.getAbsolutePath());
    }

    public static CopyFileDialog newInstance(String srcPath, String destPath) {
        CopyFileDialog dialog = new CopyFileDialog();

        Bundle args = new Bundle();
        args.putString("ARG_KEY_SRC_PATH", srcPath);
        args.putString("ARG_KEY_DEST_PATH", destPath);
        dialog.setArguments(args);

        return dialog;
    }

    private CopyTask copyTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this instance, and with it copyTask, across configuration changes so the copy is
        // not started a second time.
        setRetainInstance(true);
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        if (dialog != null && getRetainInstance()) {
            // Clearing the dismiss message keeps destroying the view during recreation from
            // dismissing the retained dialog fragment.
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        File src = new File(requireArguments().getString("ARG_KEY_SRC_PATH"));
        File dest = new File(requireArguments().getString("ARG_KEY_DEST_PATH"));

        ProgressDialog dialog = new ProgressDialog(requireActivity());
        // The user cannot close the progress dialog while the copy runs.
        dialog.setCancelable(false);
        dialog.setMessage(getString(PickerStrings.copy_progress_message));

        if (copyTask == null) {
            copyTask = new CopyTask();
            copyTask.execute(src, dest);
        }

        // Notify listener if copy is already done
        if (copyTask.done) {
            getListener().onCopyFinished(copyTask.result);
        }

        return dialog;
    }

}
