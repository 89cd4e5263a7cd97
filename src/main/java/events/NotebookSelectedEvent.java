/*
 * Immutable message carrying the chosen notebook, and isUserAction telling whether a user's choice
 * or the code made the selection.
 */
package events;

import com.aldabex.notes.data.Notebook;

/**
 * The drawer selected a notebook.
 */
public final class NotebookSelectedEvent {

    public final Notebook notebook;
    public final boolean isUserAction;

    public NotebookSelectedEvent(Notebook notebook, boolean isUserAction) {
        this.notebook = notebook;
        this.isUserAction = isUserAction;
    }

}
