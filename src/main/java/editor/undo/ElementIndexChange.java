/*
 * Undo record for removing one item from a Layer: the constructor removes it and keeps the index
 * it had, undo reinserts it at that index, and redo removes it again and refreshes the index.
 */
package editor.undo;

import annotation.BaseItem;

import com.aldabex.takenotes.data.Layer;

public class ElementIndexChange extends UndoableAction {
    private BaseItem element;
    private Layer dataStore;
    private int index;

    public ElementIndexChange(BaseItem element, Layer dataStore) {
        this.element = element;
        this.dataStore = dataStore;

        this.index = dataStore.removeItem(element);
    }

    @Override
    public void redo() {
        index = dataStore.removeItem(element);
    }

    @Override
    public void undo() {
        dataStore.addItem(index, element);
    }
}
