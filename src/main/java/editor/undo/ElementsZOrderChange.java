/*
 * Undo record for moving several items to the end of a Layer's order through appendItems with a
 * listener. Undo removes them and saves their indices, and redo reinserts them at those indices,
 * so redo depends on an undo having run first.
 */
package editor.undo;

import annotation.BaseItem;

import com.aldabex.take.notes.ui.drawers.Action;
import com.aldabex.takenotes.data.Layer;

public class ElementsZOrderChange extends UndoableAction {

    private int[] savedIndices;
    private BaseItem[] elements;
    private final Layer dataStore;

    public ElementsZOrderChange(BaseItem[] elements, Layer dataStore, Action EDListener) {
        this.elements = elements;
        this.dataStore = dataStore;

        dataStore.appendItems(elements, EDListener);
    }

    @Override
    public void redo() {
        dataStore.insertItemsAt(savedIndices, elements);
    }

    @Override
    public void undo() {
        savedIndices = dataStore.removeItems(elements);
    }
}
