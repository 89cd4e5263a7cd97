/*
 * Base for background jobs that can show a non-cancelable, indeterminate progress dialog. The
 * constructor builds the dialog. onPreExecute sets the subclass's message and shows it before
 * doInBackground runs. onPostExecute hands the result to the callback and then dismisses the
 * dialog.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;

public abstract class DialogTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    protected Context context;
    protected MaterialDialog dialog;
    protected ResultCallback<Result> callback;

    public DialogTask (Context context, boolean needsDialog, ResultCallback<Result> callback) {
        this.context = context;

        // A dialog exists only when there is both a context and needsDialog. When the dialog is
        // null, the pre and post hooks skip all dialog work.
        if (context != null && needsDialog) {
            dialog = new MaterialDialog.Builder(context)
                    .progress(true, 0)
                    .cancelable(false)
                    .build();
        }

        this.callback = callback;
    }

    @Override
    protected void onPostExecute(Result result) {
        if (callback != null) {
            // The callback runs while the dialog is still showing, before it is dismissed.
            callback.onResult(result);
        }

        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onPreExecute() {
        if (context != null) {
            if (dialog != null) {
                dialog.setContent(getProgressMessage(context));
                dialog.show();
            }
        }
    }

    protected abstract String getProgressMessage(Context context);

    public interface ResultCallback<Result> {
        void onResult(Result result);
    }
}
