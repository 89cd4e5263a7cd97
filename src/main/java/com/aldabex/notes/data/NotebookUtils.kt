/*
 * Maps an int order code to a Comparator over Note subtypes. applyOrder returns a sorted copy, or
 * the same list for an unknown code. sortNotebooks sorts in place, or leaves the list as it is.
 * getComparator only forwards to comparatorFor.
 */
package com.aldabex.notes.data

/**
 * Sort orders for notes and notebooks: 1/2 created ascending/descending, 3/4 modified, 5/6 name,
 * 7 trashed time, newest first (notes only; others fall back to modified). Any other value keeps
 * the order the database gave.
 */
object NotebookUtils {
    @JvmStatic
    fun <T : Note> comparatorFor(order: Int): Comparator<T>? = when (order) {
        1 -> compareBy { it.created }
        2 -> compareByDescending { it.created }
        3 -> compareBy { it.modified }
        4 -> compareByDescending { it.modified }
        // Case is ignored, so "apple" sorts before "Banana".
        5 -> compareBy(String.CASE_INSENSITIVE_ORDER) { it.name }
        6 -> compareByDescending(String.CASE_INSENSITIVE_ORDER) { it.name }
        // A NoteEntry trashed at 1700 sorts before one trashed at 1200. A NoteEntry with trashed
        // null, and any Notebook, fall back to modified.
        7 -> compareByDescending { (it as? RepoAccess.NoteEntry)?.trashed ?: it.modified }
        else -> null
    }

    @JvmStatic
    fun <T : Note> getComparator(order: Int): Comparator<T>? = comparatorFor(order)

    @JvmStatic
    fun <T : Note> applyOrder(list: List<T>, order: Int): List<T> {
        val comparator = comparatorFor<T>(order) ?: return list
        return list.sortedWith(comparator)
    }

    @JvmStatic
    fun <T : Note> sortNotebooks(list: MutableList<T>, order: Int) {
        comparatorFor<T>(order)?.let { list.sortWith(it) }
    }
}
