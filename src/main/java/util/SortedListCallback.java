/*
 * Only adds the adapter-taking constructor, so subclasses still supply compare, areContentsTheSame
 * and areItemsTheSame.
 */
package util;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedListAdapterCallback;

/**
 * The callback of a {@link SortedList} shown by a RecyclerView adapter: every change of the list is
 * passed on to the adapter as the matching item notification. Subclasses say how items compare.
 */
public abstract class SortedListCallback<T> extends SortedListAdapterCallback<T> {

    public SortedListCallback(RecyclerView.Adapter<?> adapter) {
        super(adapter);
    }
}
