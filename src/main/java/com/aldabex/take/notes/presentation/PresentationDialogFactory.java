/*
 * Route dialog factory that gives MediaRouter a NotePresentationDialog for an optional note entry.
 * Without an entry both arguments are null, so the dialog decides only from what is currently
 * presented.
 */
package com.aldabex.take.notes.presentation;

import androidx.mediarouter.app.MediaRouteControllerDialogFragment;
import androidx.mediarouter.app.MediaRouteDialogFactory;

import com.aldabex.notes.data.RepoAccess;

public class PresentationDialogFactory extends MediaRouteDialogFactory {

    private RepoAccess.NoteEntry entry;

    /**
     * This no-entry form leaves entry null.
     */
    public PresentationDialogFactory() {
        this(null);
    }

    public PresentationDialogFactory(RepoAccess.NoteEntry entry) {
        super();
        this.entry = entry;
    }

    @Override
    public MediaRouteControllerDialogFragment onCreateControllerDialogFragment() {
        return entry != null ?
            NotePresentationDialog.newInstance(entry.getId(), entry.getName()) :
            NotePresentationDialog.newInstance(null, null);
    }

}
