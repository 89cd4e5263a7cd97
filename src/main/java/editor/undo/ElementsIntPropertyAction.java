/*
 * Undo record for setting one ARGB color on several items in a Layer. The constructor applies the
 * color and saves each item's previous color by array position; redo reapplies the new color, and
 * undo restores each saved one.
 */
package editor.undo;

import annotation.Colored;

import com.aldabex.takenotes.data.Layer;

public class ElementsIntPropertyAction extends UndoableAction {
    private Colored[] elements;
    private int value;
    private int[] savedValues;
    private Layer dataStore;

    public ElementsIntPropertyAction(Colored[] elements, int value, Layer dataStore) {
        this.value = value;
        this.dataStore = dataStore;
        this.elements = elements;

        int size = this.elements.length;
        this.savedValues = new int[size];

        // The old color is read before the item is recolored, so savedValues[i] holds the earlier
        // color of elements[i].
        for(int i = 0; i < size; ++i) {
            this.savedValues[i] = this.elements[i].getColor();
            this.dataStore.setItemArgb(this.elements[i], this.value);
        }

    }

    public void redo() {
        for(Colored element : this.elements) {
            this.dataStore.setItemArgb(element, this.value);
        }

    }

    public void undo() {
        int size = this.elements.length;

        for(int i = 0; i < size; ++i) {
            this.dataStore.setItemArgb(this.elements[i], this.savedValues[i]);
        }

    }
}
