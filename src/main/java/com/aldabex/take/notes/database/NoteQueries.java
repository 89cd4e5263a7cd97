package com.aldabex.take.notes.database;

import com.aldabex.notes.data.RepoAccess;
import com.aldabex.take.notes.application.AbstractApp;

import ef.d_2;

import java.util.List;

/**
 * Each observe method wraps one repository query in a d_2. The fetch methods return raw lists,
 * which are returned here as NoteEntry lists.
 */
public class NoteQueries {
    public static d_2<List<RepoAccess.NoteEntry>> observeAllNotes() {
        return d_2.r(() -> {
            return fetchAllNotes();
        });
    }

    /**
     * The search text is passed to the repository unchanged.
     */
    public static d_2<List<RepoAccess.NoteEntry>> observeNotesMatching(String searchText) {
        return d_2.r(() -> {
            return fetchNotesMatching(searchText);
        });
    }

    public static d_2<List<RepoAccess.NoteEntry>> observeRecentNotes() {
        return d_2.r(() -> {
            return fetchRecentNotes();
        });
    }

    public static d_2<List<RepoAccess.NoteEntry>> observeStarredNotes() {
        return d_2.r(() -> {
            return fetchStarredNotes();
        });
    }

    public static d_2<List<RepoAccess.NoteEntry>> observeArchivedNotes() {
        return d_2.r(() -> {
            return fetchArchivedNotes();
        });
    }

    private static List fetchAllNotes() {
        return AbstractApp.getRepo().getAllNotes();
    }

    private static List fetchNotesMatching(String query) {
        return AbstractApp.getRepo().searchNotes(query);
    }

    private static List fetchRecentNotes() {
        return AbstractApp.getRepo().getRecentNotes();
    }

    private static List fetchStarredNotes() {
        return AbstractApp.getRepo().getStarredNotes();
    }

    private static List fetchArchivedNotes() {
        return AbstractApp.getRepo().getArchivedNotes();
    }
}
