/*
 * Casts an untyped value to DocImportResult and passes it to callback.
 */
package com.aldabex.take.notes.database;

public final class DocumentImportAdapter {
    public static void accept(DocumentManager.ImportCallback callback, Object value) {
        callback.onResult((DocumentManager.DocImportResult) value);
    }
}
