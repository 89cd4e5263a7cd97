/*
 * Immutable message carrying the notes the note list should mark as selected.
 */
package events;

import com.aldabex.notes.data.Note;

/**
 * Notes to select in the note list.
 */
public final class NotesSelected {

    public final Note[] notes;

    public NotesSelected(Note[] notes) {
        this.notes = notes;
    }

}
