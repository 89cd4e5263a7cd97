package com.aldabex.take.notes.ui;

import com.aldabex.take.notes.database.DocumentManager;

/**
 * Bridges DocumentManager's import callback to ImportDocumentActivity by forwarding each result,
 * together with the activity it holds, to the static onImportResult. The strong reference keeps
 * the activity reachable as long as this callback is.
 */
public final class ImportDocumentResultCallback implements DocumentManager.ImportCallback {
    public final ImportDocumentActivity activity;

    public ImportDocumentResultCallback(ImportDocumentActivity importDocumentActivity) {
        this.activity = importDocumentActivity;
    }

    @Override
    public final void onResult(DocumentManager.DocImportResult docImportResult) {
        ImportDocumentActivity.onImportResult(this.activity, docImportResult);
    }
}
