/*
 * Concatenates RecyclerView adapters into one list. A merged position is mapped to a part by
 * walking the parts and subtracting their item counts on every call, so nothing is cached and
 * counts may change freely. Each part gets a Forwarder that shifts its change notifications by the
 * item count of the parts before it. View types carry the part index, so onCreateViewHolder can
 * route creation back to the part that asked for the type.
 */
package adapters;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows several RecyclerView adapters one after the other in one list (the note grid: the banner,
 * then the notes). Each part's changes are passed on at its offset; view types are kept apart per
 * part, and the first part's are passed on unchanged, since its holders read their own view type.
 */
public class MergeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Parts in display order. A part's index here is also the part number stored in its view
     * types.
     */
    private final List<RecyclerView.Adapter> adapters = new ArrayList<>();
    /** Part i's view type t is merged as t + i * PART_TYPES. */
    private static final int PART_TYPES = 1 << 16;

    /**
     * The forwarder is registered so the part's later changes reach the merged list, and the whole
     * list is redrawn once per added part.
     */
    public void addAdapter(RecyclerView.Adapter adapter) {
        adapters.add(adapter);
        adapter.registerAdapterDataObserver(new Forwarder(adapter));
        notifyDataSetChanged();
    }

    /** The part that shows the item at this merged position. */
    public RecyclerView.Adapter getAdapterAt(int position) {
        // Example: with parts of 1 and 10 items, position 4 is not below 1, becomes 3, and falls
        // in the second part.
        for (RecyclerView.Adapter adapter : adapters) {
            if (position < adapter.getItemCount()) return adapter;
            position -= adapter.getItemCount();
        }
        throw new IndexOutOfBoundsException("position " + position);
    }

    /**
     * The same walk as getAdapterAt, but it returns what is left of the position instead of the
     * part: 4 becomes 3 in the example there.
     */
    private int localPosition(int position) {
        for (RecyclerView.Adapter adapter : adapters) {
            if (position < adapter.getItemCount()) return position;
            position -= adapter.getItemCount();
        }
        throw new IndexOutOfBoundsException("position " + position);
    }

    /**
     * Sums the counts of the parts before the given one; a part not in the list gets the total
     * count.
     */
    private int offsetOf(RecyclerView.Adapter part) {
        int offset = 0;
        for (RecyclerView.Adapter adapter : adapters) {
            if (adapter == part) return offset;
            offset += adapter.getItemCount();
        }
        return offset;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (RecyclerView.Adapter adapter : adapters) count += adapter.getItemCount();
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        RecyclerView.Adapter adapter = getAdapterAt(position);
        // Example: the second part (index 1) with local type 3 gives 3 + 65536 = 65539.
        return adapter.getItemViewType(localPosition(position)) + adapters.indexOf(adapter) * PART_TYPES;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Adding half of PART_TYPES rounds to the nearest part, so local types from -32768 to
        // 32767 survive the round trip. 65539 + 32768 floors to part 1, leaving type 3. Part 0's
        // type -1 gives 32767, which is part 0, type -1.
        int part = Math.floorDiv(viewType + PART_TYPES / 2, PART_TYPES);
        return adapters.get(part).onCreateViewHolder(parent, viewType - part * PART_TYPES);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder came from this same part's onCreateViewHolder through its view type, so the
        // part binds a holder of its own kind.
        getAdapterAt(position).onBindViewHolder(holder, localPosition(position));
    }

    private class Forwarder extends RecyclerView.AdapterDataObserver {
        private final RecyclerView.Adapter part;

        Forwarder(RecyclerView.Adapter part) {
            this.part = part;
        }

        /**
         * A full change in any part is passed on as a full change of the whole merged list.
         */
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            // offsetOf counts only the parts before this one, so this part's own new size never
            // shifts the range.
            notifyItemRangeChanged(offsetOf(part) + positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            notifyItemRangeChanged(offsetOf(part) + positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(offsetOf(part) + positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(offsetOf(part) + positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            int offset = offsetOf(part);
            // Moves are passed on one item at a time, each shifted by the same offset.
            for (int i = 0; i < itemCount; i++) notifyItemMoved(offset + fromPosition + i, offset + toPosition + i);
        }
    }
}
