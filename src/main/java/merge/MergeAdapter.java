/*
 * Presents a list of part adapters as one. addView wraps a single view in a one-row SingleView, so
 * every part is a ListAdapter, and each part is registered with one shared observer that forwards
 * its changes to the list. Every lookup walks the parts in order, subtracting each part's count
 * until the position falls inside one, then asks that part with the local position. View types are
 * kept distinct by offsetting each part's types by the type counts of the parts before it.
 */
package merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListView adapter made of parts shown one after the other: single views (headers, dividers,
 * fixed entries; each enabled or not) and whole adapters (the notebooks). A change in a part
 * adapter refreshes the list.
 */
public class MergeAdapter extends BaseAdapter {

    private final List<ListAdapter> parts = new ArrayList<>();
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public void addAdapter(ListAdapter adapter) {
        parts.add(adapter);
        adapter.registerDataSetObserver(observer);
        notifyDataSetChanged();
    }

    public void addView(View view, boolean enabled) {
        addAdapter(new SingleView(view, enabled));
    }

    /** The part that shows the row at this position. */
    public ListAdapter getAdapter(int position) {
        for (ListAdapter part : parts) {
            if (position < part.getCount()) return part;
            position -= part.getCount();
        }
        return null;
    }

    private int local(int position) {
        for (ListAdapter part : parts) {
            // Same walk as getAdapter but returns the index within the part: with part counts 1,
            // 5, 1, position 3 becomes 2 in the second part. Past the end it gives -1.
            if (position < part.getCount()) return position;
            position -= part.getCount();
        }
        return -1;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (ListAdapter part : parts) count += part.getCount();
        return count;
    }

    @Override
    public Object getItem(int position) {
        ListAdapter part = getAdapter(position);
        return part == null ? null : part.getItem(local(position));
    }

    @Override
    public long getItemId(int position) {
        ListAdapter part = getAdapter(position);
        return part == null ? -1 : part.getItemId(local(position));
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False so the list asks isEnabled row by row, letting disabled headers and dividers be
        // skipped.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        ListAdapter part = getAdapter(position);
        return part != null && part.isEnabled(local(position));
    }

    @Override
    public int getViewTypeCount() {
        int count = 0;
        for (ListAdapter part : parts) count += part.getViewTypeCount();
        // At least 1, since ListView needs a positive count even with no parts.
        return Math.max(count, 1);
    }

    @Override
    public int getItemViewType(int position) {
        int base = 0;
        for (ListAdapter part : parts) {
            if (position < part.getCount()) {
                int type = part.getItemViewType(position);
                // Negative types such as IGNORE_ITEM_VIEW_TYPE pass through unshifted; with a
                // one-type header before a two-type adapter, that adapter's type 1 becomes 2.
                return type < 0 ? type : base + type;
            }
            position -= part.getCount();
            base += part.getViewTypeCount();
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getAdapter(position).getView(local(position), convertView, parent);
    }

    private static final class SingleView extends BaseAdapter {
        private final View view;
        private final boolean enabled;

        SingleView(View view, boolean enabled) {
            this.view = view;
            this.enabled = enabled;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object getItem(int position) {
            return view;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            return enabled;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The same view instance is returned every time; convertView is not used.
            return view;
        }
    }
}
