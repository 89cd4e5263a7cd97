/*
 * Creates a notebook with the given title off the main thread. When the host delivers the result,
 * it posts a NotebookCreatedEvent carrying the returned notebook on the default EventBus.
 */
package task;

import android.content.Context;

import com.aldabex.notes.data.Notebook;
import com.aldabex.take.notes.R;
import com.aldabex.take.notes.application.AbstractApp;

import de.greenrobot.event.EventBus;
import events.NotebookCreatedEvent;

public class NotebookCreateTask extends DialogTask<Notebook> {

    /**
     * Set at construction and read only by runInBackground.
     */
    private String notebookTitle;

    public NotebookCreateTask(String notebookTitle) {
        this.notebookTitle = notebookTitle;
    }

    @Override
    protected String getMessage(Context context) {
        return context.getString(R.string.task_msg_create_notebook);
    }

    @Override
    protected Notebook runInBackground() {
        return AbstractApp.getRepo().createNotebook(notebookTitle);
    }

    @Override
    protected void onResult(Notebook notebook) {
        EventBus.getDefault().post(new NotebookCreatedEvent(notebook));
    }
}
