/*
 * Immutable message carrying the name, exactly as typed, for the new notebook.
 */
package events;

/**
 * The user asked for a new notebook with this name.
 */
public final class NewNotebookEvent {

    public final String notebookName;

    public NewNotebookEvent(String notebookName) {
        this.notebookName = notebookName;
    }

}
