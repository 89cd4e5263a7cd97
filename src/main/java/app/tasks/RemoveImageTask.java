/*
 * Removes one image path from a note through the repository on a background thread. It can show a
 * progress dialog with the remove-image message, then passes a null result to the callback.
 */
package app.tasks;

import android.content.Context;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.application.AbstractApp;

public class RemoveImageTask extends DialogTask<Void, Void, Void> {
    protected String noteId;
    protected String imagePath;

    public RemoveImageTask(Context context, String id, String path, boolean needsDialog, ResultCallback<Void> callback) {
        super(context, needsDialog, callback);

        this.noteId = id;
        this.imagePath = path;
    }

    @Override
    protected String getProgressMessage(Context context) {
        return context.getString(R.string.task_msg_remove_image);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Unlike the add task there is no copy flag; only the note id and the path are passed.
        AbstractApp.getRepo().removeImage(noteId, imagePath);
        return null;
    }
}
