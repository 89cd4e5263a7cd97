/*
 * An ArrayAdapter that re-sorts its items with the current comparator each time
 * notifyDataSetChanged runs, keeping the list ordered after any change. A null comparator leaves
 * the order as it is.
 */
package com.aldabex.take.notes.utils

import android.content.Context
import android.widget.ArrayAdapter
import java.util.Comparator

open class SortedArrayAdapter<T>(
    context: Context,
    data: List<T>,
    comparator: Comparator<in T>?,
) : ArrayAdapter<T>(context, 0, data) {
    private var mComparator: Comparator<in T>? = comparator

    fun setComparator(comparator: Comparator<in T>?) {
        mComparator = comparator
        if (comparator != null)
            notifyDataSetChanged()
    }

    override fun notifyDataSetChanged() {
        val comparator = mComparator
        if (comparator != null) {
            // Sorting with auto-notify on would call back into this override and recurse. The
            // platform's super.notifyDataSetChanged turns auto-notify back on.
            setNotifyOnChange(false)
            sort(comparator)
        }
        super.notifyDataSetChanged()
    }
}
