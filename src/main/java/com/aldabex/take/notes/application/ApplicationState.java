/*
 * Holds one shared instance that code performing a restore notifies, so thumbnails cached from the
 * replaced data are dropped.
 */
package com.aldabex.take.notes.application;

import android.content.Context;

/**
 * State the app keeps across its screens. After a restore the data behind it is new.
 */
public class ApplicationState {
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final ApplicationState instance = new ApplicationState();

    public static ApplicationState getInstance() {
        return instance;
    }

    /**
     * Drops what was cached from the data a restore replaced: the page thumbnails.
     */
    public void onDataRestored(Context context) {
        AbstractApp.getThumbnailUtils().clearCache();
    }
}
