package com.aldabex.take.notes.ui;

import android.os.Bundle;

import com.aldabex.notes.data.RepoAccess;

import ef.d_2;
import ef.e_2;
import ef.k_2;

import com.aldabex.take.notes.database.NoteQueries;

import java.util.List;

/**
 * A non-UI fragment that loads the list of notes asynchronously and
 * retains the list across orientation changes.
 */
public class NoteListFragment extends BaseFragment {

    private NoteListListener listener;

    private k_2 loadSubscription;

    private List<RepoAccess.NoteEntry> notes;

    private boolean loading;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        X1(true);
    }

    /**
     * Each call replaces loadSubscription and notifies the listener. loading stays true until a
     * result arrives; a failure is only logged.
     */
    public void load(int sortOrder, String title) {
        if (loadSubscription != null) {
            loadSubscription.f();
        }

        loading = true;

        if (listener != null) {
            listener.onLoading();
        }

        loadSubscription = createSource(sortOrder, title)
                .H(rf.a_2.d())
                .w(gf.a_2.b())
                .D(new e_2<List<RepoAccess.NoteEntry>>() {
                    @Override
                    public void c(List<RepoAccess.NoteEntry> notes) {
                        loading = false;
                        NoteListFragment.this.notes = notes;
                        if (listener != null) {
                            listener.onNotesLoaded(notes);
                        }
                    }

                    @Override
                    public void a(Throwable e) {
                        com.aldabex.take.notes.utils.AnalyticsEvents.logException(e);
                    }

                    @Override
                    public void b() { }
                });
    }

    /**
     * True only when no load is running and no list is held, including a list supplied through
     * setNotes.
     */
    public boolean needsLoad() {
        return !loading && notes == null;
    }

    /**
     * Replays current state to a new listener: onLoading while loading, otherwise the last list.
     * It does nothing when neither applies.
     */
    public void attachListener(NoteListListener target) {
        listener = target;

        if (loading) {
            target.onLoading();
        } else if (notes != null) {
            target.onNotesLoaded(notes);
        }
    }

    public void setNotes(List<RepoAccess.NoteEntry> notes) {
        this.notes = notes;
    }

    /**
     * Clears the listener whatever target is passed.
     */
    public void detachListener(NoteListListener target) {
        listener = null;
    }

    /**
     * Only order 0 uses title; every other value ignores it. Unknown values return d_2.o().
     */
    private static d_2<List<RepoAccess.NoteEntry>> createSource(
            int sortOrder, String title) {
        switch (sortOrder) {
            case 0:
                return NoteQueries.byTitle(title);
            case 1:
                return NoteQueries.allImports();
            case 2:
                return NoteQueries.allEncrypted();
            case 3:
                return NoteQueries.allByDate();
            case 4:
                return NoteQueries.allByDate();
            case 5:
                return NoteQueries.allDeleted();
            default:
                return d_2.o();
        }
    }

    public interface NoteListListener {
        void onLoading();
        void onNotesLoaded(List<RepoAccess.NoteEntry> notes);
    }
}
