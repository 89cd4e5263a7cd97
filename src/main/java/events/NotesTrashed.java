/*
 * Immutable message carrying the entries of the notes just moved to the trash.
 */
package events;

import com.aldabex.notes.data.RepoAccess.NoteEntry;

/**
 * Notes were moved to the trash.
 */
public final class NotesTrashed {

    public final NoteEntry[] notes;

    public NotesTrashed(NoteEntry[] notes) {
        this.notes = notes;
    }

}
