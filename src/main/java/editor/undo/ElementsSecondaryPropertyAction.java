/*
 * Undo record for setting one alpha value on several highlighter strokes in a Layer. The
 * constructor applies the alpha and saves each stroke's previous alpha by array position; redo
 * reapplies it, and undo restores each saved value.
 */
package editor.undo;

import annotation.HighlighterStroke;

import com.aldabex.takenotes.data.Layer;

public class ElementsSecondaryPropertyAction extends UndoableAction {
    private HighlighterStroke[] elements;
    private int value;
    private int[] savedValues;
    private Layer dataStore;

    public ElementsSecondaryPropertyAction(HighlighterStroke[] elements, int value, Layer dataStore) {
        this.elements = elements;
        this.value = value;
        this.dataStore = dataStore;

        int size = this.elements.length;
        this.savedValues = new int[size];

        // Saving comes before setting for each stroke; with an empty array nothing is saved, and
        // undo and redo then change nothing.
        for(int i = 0; i < size; ++i) {
            this.savedValues[i] = this.elements[i].getAlpha();
            this.dataStore.setItemAlpha(this.elements[i], this.value);
        }

    }

    public void redo() {
        for(HighlighterStroke element : this.elements) {
            this.dataStore.setItemAlpha(element, this.value);
        }

    }

    public void undo() {
        int size = this.elements.length;

        for(int i = 0; i < size; ++i) {
            this.dataStore.setItemAlpha(this.elements[i], this.savedValues[i]);
        }

    }
}
