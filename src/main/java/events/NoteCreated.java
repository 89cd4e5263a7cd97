/*
 * Immutable message carrying the new note's entry so the note list can select it.
 */
package events;

import com.aldabex.notes.data.RepoAccess.NoteEntry;

/**
 * A note was added; the note list selects it.
 */
public final class NoteCreated {

    public final NoteEntry note;

    public NoteCreated(NoteEntry note) {
        this.note = note;
    }

}
