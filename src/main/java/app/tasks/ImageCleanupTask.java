/*
 * Runs the repository's image cleanup in the background. It can show a progress dialog with the
 * cleanup message and passes null to the callback when done.
 */
package app.tasks;

import android.content.Context;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.application.AbstractApp;

public class ImageCleanupTask extends DialogTask<Void, Void, Void> {
    /**
     * The task takes no note or path, so the repository call has no arguments.
     */
    public ImageCleanupTask(Context context, boolean needsDialog, ResultCallback<Void> callback) {
        super(context, needsDialog, callback);
    }

    @Override
    protected String getProgressMessage(Context context) {
        return context.getString(R.string.task_msg_image_cleanup);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        AbstractApp.getRepo().cleanupImages();
        return null;
    }
}
