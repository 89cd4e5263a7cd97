/*
 * Deletes one or more notebooks by id in the background. It then posts a NotebooksDeletedEvent
 * that pairs the notebooks with the outcome for each one.
 */
package task;

import android.content.Context;

import com.aldabex.notes.data.Note;
import com.aldabex.notes.data.Notebook;
import com.aldabex.take.notes.R;
import com.aldabex.take.notes.application.AbstractApp;

import de.greenrobot.event.EventBus;
import events.NotebooksDeletedEvent;

public class NotebookDeleteTask extends DialogTask<Boolean[]> {

    private final Notebook[] notebooks;

    public NotebookDeleteTask(Notebook... notebooks) {
        this.notebooks = notebooks;
    }

    @Override
    protected String getMessage(Context context) {
        // The plural form of the message is chosen by the number of notebooks.
        return context.getResources().getQuantityString(R.plurals.task_msg_delete_notebook, notebooks.length);
    }

    @Override
    protected Boolean[] runInBackground() {
        // The repository's write lock is held across the whole batch and released in finally, even
        // if a delete throws. result[i] holds the outcome for notebooks[i]. An empty array yields
        // an empty result and still posts the event.
        AbstractApp.getRepo().getWriteLock().lock();
        Boolean[] result;
        try {
            result = new Boolean[notebooks.length];
            for (int i = 0; i < notebooks.length; i++) {
                Note n = notebooks[i];
                result[i] = AbstractApp.getRepo().deleteNotebook(n.getId());
            }
        } finally {
            AbstractApp.getRepo().getWriteLock().unlock();
        }
        return result;
    }

    @Override
    protected void onResult(Boolean[] result) {
        EventBus.getDefault().post(new NotebooksDeletedEvent(notebooks, result));
    }
}
