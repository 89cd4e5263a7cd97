/*
 * Wraps repository note queries as lazy RxJava Observables: each query runs only when subscribed,
 * on the subscriber's chosen scheduler, emits one list and completes, or errors if the repository
 * call throws. Each observe method delegates to a private fetch helper that calls one repository
 * method, except observeUnfiledNotes, which filters in place. The helpers return raw List values,
 * which reach the typed Observables through unchecked conversion.
 */
package com.aldabex.take.notes.database;

import com.aldabex.notes.data.RepoAccess;
import com.aldabex.take.notes.application.AbstractApp;

import rx.Observable;

import java.util.List;

/**
 * Each observe method wraps one repository query in an Observable. The fetch methods return raw lists,
 * which are returned here as NoteEntry lists.
 */
public class NoteQueries {
    public static Observable<List<RepoAccess.NoteEntry>> observeAllNotes() {
        return Observable.fromCallable(() -> {
            return fetchAllNotes();
        });
    }

    /**
     * The search text is passed as the argument of the repository's listNotesInFolder.
     */
    public static Observable<List<RepoAccess.NoteEntry>> observeNotesMatching(String searchText) {
        return Observable.fromCallable(() -> {
            return fetchNotesMatching(searchText);
        });
    }

    public static Observable<List<RepoAccess.NoteEntry>> observeRecentNotes() {
        return Observable.fromCallable(() -> {
            return fetchRecentNotes();
        });
    }

    public static Observable<List<RepoAccess.NoteEntry>> observeStarredNotes() {
        return Observable.fromCallable(() -> {
            return fetchStarredNotes();
        });
    }

    public static Observable<List<RepoAccess.NoteEntry>> observeArchivedNotes() {
        return Observable.fromCallable(() -> {
            return fetchArchivedNotes();
        });
    }

    /** Notes outside the trash that belong to no notebook. */
    public static Observable<List<RepoAccess.NoteEntry>> observeUnfiledNotes() {
        // Filters in memory over listNotes(false), so the full list is read on every subscription.
        return Observable.fromCallable(() -> {
            List<RepoAccess.NoteEntry> unfiled = new java.util.ArrayList<>();
            for (RepoAccess.NoteEntry note : AbstractApp.getRepo().listNotes(false)) {
                if (note.isUnfiled()) unfiled.add(note);
            }
            return unfiled;
        });
    }

    /**
     * Raw List return, so the element type is not checked until a subscriber reads the entries.
     */
    private static List fetchAllNotes() {
        return AbstractApp.getRepo().getAllNotes();
    }

    private static List fetchNotesMatching(String query) {
        return AbstractApp.getRepo().listNotesInFolder(query);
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
