/*
 * Undo record for moving one item to the end of a Layer's order through appendItemWithListener.
 * Undo removes it and saves its index, and redo puts it back at that saved index, so redo depends
 * on a prior undo.
 */
package editor.undo;

import annotation.BaseItem;

import com.aldabex.take.notes.ui.drawers.Action;
import com.aldabex.takenotes.data.Layer;

public class ZOrderChange extends UndoableAction {

    private int savedIndex;
    private BaseItem element;
    private final Layer dataStore;

    public ZOrderChange(BaseItem element, Layer dataStore, Action EDListener) {
        this.element = element;
        this.dataStore = dataStore;

        dataStore.appendItemWithListener(element, EDListener);
    }

    @Override
    public void redo() {
        dataStore.addItem(savedIndex, element);
    }

    @Override
    public void undo() {
        savedIndex = dataStore.removeItem(element);
    }
}
