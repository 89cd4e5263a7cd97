/*
 * Immutable message; a non-null noteId names one note, null means the current selection.
 */
package events;

/**
 * The user confirmed deleting a note, or the selected notes when noteId is null.
 */
public final class DeleteNotesEvent {

    public final String noteId;

    public DeleteNotesEvent(String noteId) {
        this.noteId = noteId;
    }

}
