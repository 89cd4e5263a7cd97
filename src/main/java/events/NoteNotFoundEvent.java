/*
 * Immutable message carrying the id of the notebook that could not be found.
 */
package events;

/**
 * A new note named a notebook that does not exist.
 */
public final class NoteNotFoundEvent {

    public final String notebookId;

    public NoteNotFoundEvent(String notebookId) {
        this.notebookId = notebookId;
    }

}
