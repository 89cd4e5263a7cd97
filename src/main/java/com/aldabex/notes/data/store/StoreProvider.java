package com.aldabex.notes.data.store;

import model.Note;

/**
 * Hands out separate repositories for notes, pages and trash.
 */
public interface StoreProvider {
    boolean isAvailable(String accountId);

    NoteRepository getNotes();

    NoteRepository getPages();

    NoteRepository getTrash();

    Note findNoteById(String guid);
}
