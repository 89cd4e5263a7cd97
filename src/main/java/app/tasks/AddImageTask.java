/*
 * Adds one image path to a note through the repository on a background thread. It can show a
 * progress dialog with the add-image message, then passes a null result to the callback.
 */
package app.tasks;

import android.content.Context;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.application.AbstractApp;

public class AddImageTask extends DialogTask<Void, Void, Void> {
    protected String noteId, imagePath;
    protected boolean copy;

    public AddImageTask(Context context, String id, String path, boolean copy, boolean needsDialog, ResultCallback<Void> callback) {
        super(context, needsDialog, callback);

        this.noteId = id;
        this.imagePath = path;
        // The copy flag is stored unchanged and passed to the repository call with the note id and
        // path.
        this.copy = copy;
    }

    @Override
    protected String getProgressMessage(Context context) {
        return context.getString(R.string.task_msg_add_image);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        AbstractApp.getRepo().addImage(noteId, imagePath, copy);
        return null;
    }
}
