/*
 * Decides whether an id is a special group by delegating to NotebookListNames, so the special
 * groups are exactly its system keys and a null id is never special.
 */
package com.aldabex.take.notes.utils

/** The notebook list's own groups (recent, starred, all, unfiled, trash) as opposed to notebooks. */
object ItemUtils {
    @JvmStatic
    fun isSpecialGroup(id: String?): Boolean = NotebookListNames.isSystemNotebookKey(id)
}
