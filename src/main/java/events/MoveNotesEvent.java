/*
 * Immutable message carrying the id of the notebook the selected notes move into.
 */
package events;

/**
 * Moves the selected notes into a notebook.
 */
public final class MoveNotesEvent {

    public final String notebookId;

    public MoveNotesEvent(String notebookId) {
        this.notebookId = notebookId;
    }

}
