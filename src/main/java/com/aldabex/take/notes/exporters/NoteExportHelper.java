package com.aldabex.take.notes.exporters;

import android.content.Context;

import com.aldabex.takenotes.data.NoteDocument;

import java.io.File;

/**
 * Utility class that provides a convenient interface to the note export functionality.
 * Delegates to the default NoteExporter implementation.
 */
public final class NoteExportHelper {

    // Loads the default note exporter together with this class
    static {
        // Reading the field is what triggers NoteExporter's class initialization; the local itself
        // is never used.
        NoteExporter.Default exporter = NoteExporter.Default;
    }

    /**
     * Exports a note document using the specified configuration
     *
     * @param context The Android context
     * @param config The export configuration
     * @param noteDocument The document to export
     * @return The file containing the exported data
     */
    public static File export(Context context, NoteExporter.Config config, NoteDocument noteDocument) {
        // Only forwards; the returned file comes from the default exporter's resolveOutputFile.
        return NoteExporter.Default.resolveOutputFile(context, config, noteDocument);
    }
}
