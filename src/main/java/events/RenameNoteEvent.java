/*
 * Immutable message carrying the note's new name exactly as typed.
 */
package events;

/**
 * The user entered a new name for the note.
 */
public final class RenameNoteEvent {

    public final String name;

    public RenameNoteEvent(String name) {
        this.name = name;
    }

}
