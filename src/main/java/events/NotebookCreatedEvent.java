/*
 * Immutable message carrying the created notebook; receivers must treat a null notebook as
 * failure.
 */
package events;

import com.aldabex.notes.data.Notebook;

/**
 * A notebook was created; null when creating it failed.
 */
public final class NotebookCreatedEvent {

    public final Notebook notebook;

    public NotebookCreatedEvent(Notebook notebook) {
        this.notebook = notebook;
    }

}
