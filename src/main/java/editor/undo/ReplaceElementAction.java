/*
 * Undo record for replacing one item in a Layer with several items inside the given bounds. The
 * public constructor performs the replacement through a listener and keeps the index it returns.
 * The create factory only records a replacement that was already made, using an index the caller
 * supplies. Redo replaces the item again and refreshes the index; undo takes the new items out and
 * puts the original back at that index.
 */
package editor.undo;

import android.graphics.RectF;
import android.util.Log;

import annotation.BaseItem;

import com.aldabex.take.notes.ui.drawers.Action;
import com.aldabex.take.notes.utils.DebugFlags;
import com.aldabex.takenotes.data.Layer;

public class ReplaceElementAction extends UndoableAction {

    private static final String TAG = "i";

    private int index;
    private final BaseItem element;
    private final BaseItem[] elements;
    private final RectF bounds;
    private final Layer dataStore;

    public ReplaceElementAction(BaseItem item, BaseItem[] items, RectF bounds, Layer dataStore, Action EDListener) {
        // The private constructor fills every field with index 0, and that index is then
        // overwritten by the index the replacement returns.
        this(0, item, items, bounds, dataStore);

        index = dataStore.replaceItemWithListener(item, items, bounds, EDListener);
    }

    /**
     * Changes nothing in the Layer; the caller must pass the index at which the replaced item used
     * to sit.
     */
    public static ReplaceElementAction create(int index, BaseItem item, BaseItem[] items, RectF bounds, Layer dataStore) {
        return new ReplaceElementAction(index, item, items, bounds, dataStore);
    }

    public void redo() {
        this.index = dataStore.replaceItem(this.element, this.elements, this.bounds);
    }

    public void undo() {
        if (DebugFlags.DEBUG_LOGGING) {
            Log.d(TAG, "undoing ReplaceIHO at original location " + this.index);
        }

        // The replacement items are taken out first, and then the original item is added back at
        // the index the replacement reported.
        dataStore.removeItems(this.elements);
        dataStore.addItem(this.index, this.element);
    }

    public int getIndex() {
        return this.index;
    }

    private ReplaceElementAction(int index, BaseItem item, BaseItem[] items, RectF bounds, Layer dataStore) {
        this.index = index;
        this.element = item;
        this.elements = items;
        this.bounds = bounds;
        this.dataStore = dataStore;
    }
}
