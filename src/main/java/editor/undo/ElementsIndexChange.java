/*
 * Undo record for removing several items from a Layer at once: removeItems returns their
 * positions, undo passes those to insertItemsAt, and redo removes the items again and records
 * fresh positions.
 */
package editor.undo;

import annotation.BaseItem;

import com.aldabex.takenotes.data.Layer;

public class ElementsIndexChange extends UndoableAction {
    private BaseItem[] elements;
    private Layer dataStore;
    private int[] indices;

    public ElementsIndexChange(BaseItem[] elements, Layer dataStore) {
        this.elements = elements;
        this.dataStore = dataStore;

        indices = dataStore.removeItems(elements);
    }

    @Override
    public void redo() {
        indices = dataStore.removeItems(elements);
    }

    @Override
    public void undo() {
        dataStore.insertItemsAt(indices, elements);
    }
}
