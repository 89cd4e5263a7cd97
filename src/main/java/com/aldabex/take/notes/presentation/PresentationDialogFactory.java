package com.aldabex.take.notes.presentation;

import com.aldabex.notes.data.RepoAccess$NoteEntry;

/**
 * Builds a NotePresentationDialog for an optional note entry.
 */
public class PresentationDialogFactory extends androidx.mediarouter.app.f_2 {

    private RepoAccess$NoteEntry entry;

    public PresentationDialogFactory() {
        this(null);
    }

    /**
     * entry may be null. The dialog then has no note id.
     */
    public PresentationDialogFactory(RepoAccess$NoteEntry entry) {
        super();
        this.entry = entry;
    }

    @Override
    public androidx.mediarouter.app.e_2 c() {
        // With a null entry, the dialog only lists an action while some note is presented.
        return entry != null ?
            NotePresentationDialog.newInstance(entry.getId(), entry.getName()) :
            NotePresentationDialog.newInstance(null, null);
    }

}
