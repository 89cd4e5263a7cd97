/*
 * Undo record for moving several items by dx and dy. The first move goes through a listener, redo
 * repeats it without one, and undo moves the items back by the negated offsets.
 */
package editor.undo;

import annotation.BaseItem;

import com.aldabex.take.notes.ui.drawers.Action;
import com.aldabex.takenotes.data.Layer;

public class TranslateElementsAction extends UndoableAction {
    private BaseItem[] elements;
    private float dx;
    private float dy;
    private final Layer dataStore;

    public TranslateElementsAction(BaseItem[] items, float dx, float dy, Layer dataStore, Action EDListener) {
        this.elements = items;
        this.dx = dx;
        this.dy = dy;
        this.dataStore = dataStore;

        dataStore.translateItemsWithListener(items, dx, dy, EDListener);
    }

    public void redo() {
        dataStore.translateItems(this.elements, this.dx, this.dy);
    }

    public void undo() {
        // Negating both offsets reverses the move; for example, dx 5 and dy -3 are undone with -5
        // and 3.
        dataStore.translateItems(this.elements, -this.dx, -this.dy);
    }
}
