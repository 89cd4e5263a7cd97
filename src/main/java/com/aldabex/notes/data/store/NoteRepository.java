package com.aldabex.notes.data.store;

import okio.Source;

/**
 * Looks up notes by guid; exists2 and findNote take that key.
 */
public interface NoteRepository {
    boolean exists2(String guid);

    Source findNote(String guid);
}
