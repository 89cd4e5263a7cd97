package com.aldabex.notes.data.store;

import okio.Source;

/**
 * Read access to a byte store: whether an entry exists, and its bytes.
 */
public interface NoteRepository {
    boolean exists2(String guid);

    Source findNote(String guid);
}
