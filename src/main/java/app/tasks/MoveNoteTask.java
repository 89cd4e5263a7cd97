/*
 * Moves a note between notebooks in the background by adding it to the target notebook first and
 * then removing it from the source folder.
 */
package app.tasks;

import android.content.Context;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.application.AbstractApp;

public class MoveNoteTask extends DialogTask<Void, Void, Void> {
    protected String noteId;
    protected String folderId;
    protected String targetId;

    public MoveNoteTask(String id, String fid, String tid) {
        // With no context, no dialog and no callback, the task runs silently and
        // getProgressMessage is never reached.
        super(null, false, null);

        this.noteId = id;
        this.folderId = fid;
        this.targetId = tid;
    }

    @Override
    protected String getProgressMessage(Context context) {
        return context.getString(R.string.task_msg_move_note);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Either id may be null: a null target only removes the note, and a null folder only adds
        // it.
        if (targetId != null) {
            AbstractApp.getRepo().addNoteToNotebook(noteId, targetId);
        }

        if (folderId != null) {
            AbstractApp.getRepo().removeNoteFromNotebook(noteId, folderId);
        }

        return null;
    }
}
