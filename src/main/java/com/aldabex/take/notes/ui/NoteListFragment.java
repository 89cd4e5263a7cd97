/*
 * Queries a note list chosen by sort order on the io scheduler, then hands each result to the
 * current listener on the main thread. It keeps the last list and an in-flight flag in fields, so
 * a listener that attaches later immediately receives either onLoading or the stored notes.
 * Callers use needsLoad to decide whether load must be started, and attach and detach their
 * listener around their own lifecycle.
 */
package com.aldabex.take.notes.ui;

import android.os.Bundle;

import com.aldabex.notes.data.RepoAccess;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import com.aldabex.take.notes.database.NoteQueries;

import java.util.List;

/**
 * A non-UI fragment that loads the list of notes asynchronously and
 * retains the list across orientation changes.
 */
public class NoteListFragment extends BaseFragment {

    private NoteListListener listener;

    private Subscription loadSubscription;

    private List<RepoAccess.NoteEntry> notes;

    private boolean loading;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps notes, loading and the live subscription intact when the
        // host activity is recreated, so a reattached listener gets the existing result instead of
        // triggering a new query.
        setRetainInstance(true);
    }

    /**
     * Each call replaces loadSubscription and notifies the listener. loading stays true until a
     * result or failure arrives; a failure is otherwise only logged.
     */
    public void load(int sortOrder, String title) {
        // Dropping the previous subscription stops an older query's results from overwriting the
        // list requested by this call.
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }

        loading = true;

        if (listener != null) {
            listener.onLoading();
        }

        // Because of observeOn the callbacks run on the main thread, so the fields and the
        // listener are only touched there. Each onNext replaces the stored list.
        loadSubscription = createSource(sortOrder, title)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<RepoAccess.NoteEntry>>() {
                    @Override
                    public void onNext(List<RepoAccess.NoteEntry> notes) {
                        loading = false;
                        NoteListFragment.this.notes = notes;
                        if (listener != null) {
                            listener.onNotesLoaded(notes);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        loading = false;
                        com.aldabex.take.notes.utils.AnalyticsEvents.logException(e);
                    }

                    @Override
                    public void onCompleted() { }
                });
    }

    /**
     * This returns true only when nothing is in flight and no list is held. After a failure,
     * loading is false and notes is still null, so it returns true again.
     */
    public boolean needsLoad() {
        return !loading && notes == null;
    }

    public void attachListener(NoteListListener target) {
        listener = target;

        // loading wins over a stored list: while a reload is running, the listener sees onLoading
        // even if an older list is present.
        if (loading) {
            target.onLoading();
        } else if (notes != null) {
            target.onNotesLoaded(notes);
        }
    }

    public void setNotes(List<RepoAccess.NoteEntry> notes) {
        this.notes = notes;
    }

    public void detachListener(NoteListListener target) {
        // The argument is ignored, and whatever listener is set gets cleared.
        listener = null;
    }

    /**
     * Only order 0 uses title; every other value ignores it. Unknown values return Observable.empty().
     */
    private static Observable<List<RepoAccess.NoteEntry>> createSource(
            int sortOrder, String title) {
        switch (sortOrder) {
            case 0:
                return NoteQueries.observeNotesMatching(title);
            case 1:
                return NoteQueries.observeStarredNotes();
            case 2:
                return NoteQueries.observeUnfiledNotes();
            case 3:
                return NoteQueries.observeAllNotes();
            case 4:
                return NoteQueries.observeRecentNotes();
            case 5:
                return NoteQueries.observeArchivedNotes();
            default:
                return Observable.empty();
        }
    }

    public interface NoteListListener {
        void onLoading();
        void onNotesLoaded(List<RepoAccess.NoteEntry> notes);
    }
}
