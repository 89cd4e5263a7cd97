/*
 * Immutable message carrying the entries of the notes just restored from the trash.
 */
package events;

import com.aldabex.notes.data.RepoAccess.NoteEntry;

/**
 * Notes were restored from the trash.
 */
public final class NotesRestored {

    public final NoteEntry[] notes;

    public NotesRestored(NoteEntry[] notes) {
        this.notes = notes;
    }

}
