/*
 * Immutable message; a null noteId means every selected trashed note moves to notebookId.
 */
package events;

/**
 * Moves a note, or the selected notes when noteId is null, out of the trash into a notebook.
 */
public final class MoveNoteFromTrashEvent {

    public final String notebookId;
    public final String noteId;

    public MoveNoteFromTrashEvent(String notebookId, String noteId) {
        this.notebookId = notebookId;
        this.noteId = noteId;
    }

}
