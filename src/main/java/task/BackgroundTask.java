/*
 * Runs a task's work off the main thread and reports its start and finish to the TaskHost it is
 * attached to. The result is kept in a field, so the host can deliver it at once or replay it
 * later when an activity returns.
 */
package task;

import android.app.Activity;
import android.os.AsyncTask;

public abstract class BackgroundTask<Result> {

    private TaskHost host;
    private Result result;

    protected abstract Result runInBackground();

    protected abstract void dismiss();

    protected abstract void onResult(Result result);

    protected abstract void show(Activity activity);

    protected void deliverResult() {
        onResult(result);
    }

    /**
     * attach must be called first, because onPreExecute and onPostExecute run on the main thread
     * and call the host directly.
     */
    protected void execute2() {
        new AsyncTask<Void, Void, Result>() {

            @Override
            protected Result doInBackground(Void... params) {
                return runInBackground();
            }

            @Override
            protected void onPostExecute(Result result) {
                BackgroundTask.this.result = result;
                host.onTaskFinished(BackgroundTask.this);
            }

            @Override
            protected void onPreExecute() {
                host.onTaskStarted(BackgroundTask.this);
            }
        }.execute();
    }

    protected void attach(TaskHost host) {
        this.host = host;
    }

}
