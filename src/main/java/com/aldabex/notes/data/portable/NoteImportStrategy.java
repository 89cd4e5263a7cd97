/*
 * Enumerates four strategies callers can pick when importing notes, three of them for conflicts.
 */
package com.aldabex.notes.data.portable;

public enum NoteImportStrategy {
    CONFLICT_SKIP,
    CONFLICT_OVERWRITE,
    CONFLICT_NEW,
    ALWAYS_NEW_REDACTED
}
