/*
 * Uses the creation of a content provider, which Android performs when the app process starts and
 * before Application.onCreate, to attach the shared PerfActivityTracer to the activity lifecycle,
 * so each started activity gets a performance trace.
 */
package com.aldabex.take.notes.application;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * A {@link ContentProvider} that only registers the {@link PerfActivityTracer}
 * when the application process starts.
 */
public class PerfInitProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        Context context = getContext();
        // getContext can be null, and in that case no tracing is registered.
        if (context != null) {
            // Registering on the Application object covers every activity in the process, and the
            // single tracer instance keeps one shared trace map.
            Application app = (Application) context.getApplicationContext();
            app.registerActivityLifecycleCallbacks(PerfActivityTracer.getInstance());
        }

        return false;
    }

    // The following methods (insert, update, delete, query, and getType) are unused stubs
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
