/*
 * Runs a Computation either on the calling thread through executeSync or in the background through
 * executeAsync, which hands the result to a Callback.
 */
package gartario;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

public class AsyncRunner<R extends TaskResult> {
    private Computation<R> task;
    private Executor executor;

    public AsyncRunner(Computation<R> task) {
        this(task, null);
    }

    public AsyncRunner(Computation<R> task, Executor executor) {
        this.task = task;
        this.executor = executor;
    }

    public R executeSync() {
        return task.compute();
    }

    public void executeAsync(Callback<R> callback) {
        AsyncTask<Void, Void, R> asyncTask = new AsyncTask<Void, Void, R>() {
            @Override
            protected R doInBackground(Void... voids) {
                return task.compute();
            }

            @Override
            protected void onPostExecute(R r) {
                // AsyncTask calls onPostExecute on the main thread, so the callback runs there.
                callback.onResult(r);
            }
        };
        // A null executor, as set by the one-argument constructor, falls back to
        // AsyncTask.THREAD_POOL_EXECUTOR.
        asyncTask.executeOnExecutor(executor == null ? AsyncTask.THREAD_POOL_EXECUTOR :
                executor);
    }
}
