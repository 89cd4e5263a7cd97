/*
 * Tells the notebook list's built-in entries apart from real notebooks by checking membership in a
 * fixed set of five keys. Null, and any other key such as a notebook id, gives false.
 */
package com.aldabex.take.notes.utils

/** Keys of the notebook list's own entries (recent, all, starred, unfiled, trash), which are not notebooks. */
object NotebookListNames {
    private val SYSTEM_NOTEBOOK_KEYS = setOf("recent_notes", "all_notes", "starred_notes", "unfiled_notes", "trashed_notes")

    @JvmStatic
    fun isSystemNotebookKey(key: String?): Boolean = key in SYSTEM_NOTEBOOK_KEYS
}
