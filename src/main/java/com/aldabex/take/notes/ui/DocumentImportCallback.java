/*
 * Forwards a document import result to NoteEditorActivity2.onDocumentImportResult. It passes along
 * the editor activity and document Uri that were stored when the callback was built.
 */
package com.aldabex.take.notes.ui;

import android.net.Uri;

import com.aldabex.take.notes.database.DocumentManager;

public final class DocumentImportCallback implements DocumentManager.ImportCallback {
    public final NoteEditorActivity2 activity;
    public final Uri uri;

    public DocumentImportCallback(NoteEditorActivity2 activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public final void onResult(DocumentManager.DocImportResult result) {
        NoteEditorActivity2.onDocumentImportResult(activity, uri, result);
    }
}
