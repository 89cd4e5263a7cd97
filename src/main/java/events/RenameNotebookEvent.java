/*
 * Immutable message carrying the long-pressed notebook's new name exactly as typed.
 */
package events;

/**
 * The user entered a new name for the long-pressed notebook.
 */
public final class RenameNotebookEvent {

    public final String newName;

    public RenameNotebookEvent(String newName) {
        this.newName = newName;
    }

}
