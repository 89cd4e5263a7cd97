package com.aldabex.notes.data.store;

import model.Note;

/**
 * Looks up notes by guid; exists2 and findNote take that key.
 */
public interface NoteRepository {
    boolean exists2(String guid);

    Note findNote(String guid);
}
