package com.aldabex.notes.data.store;

import okio.Source;

/**
 * Hands out separate repositories for notes, pages and trash.
 */
public interface StoreProvider {
    boolean isAvailable(String accountId);

    NoteRepository getNotes();

    NoteRepository getPages();

    NoteRepository getTrash();

    Source findNoteById(String guid);
}
