/*
 * Forwards an image save result to NoteEditorActivity2.onImageImportResult. It passes along the
 * activity, flag and Uri that were captured at construction, unchanged.
 */
package com.aldabex.take.notes.ui;

import android.net.Uri;

import com.aldabex.take.notes.database.ImageManager;

public final class ImageImportCallback implements ImageManager.SaveCallback {
    public final NoteEditorActivity2 activity;
    public final boolean flag;
    public final Uri uri;

    public ImageImportCallback(NoteEditorActivity2 activity, boolean flag, Uri uri) {
        this.activity = activity;
        this.flag = flag;
        this.uri = uri;
    }

    @Override
    public final void onResult(ImageManager.ImageResult result) {
        NoteEditorActivity2.onImageImportResult(activity, flag, uri, result);
    }
}
