/*
 * Undo record for giving several weighted items in a Layer one weight value. The constructor
 * applies the value and saves each item's old weight by array position; redo applies the value
 * again, and undo restores each saved weight.
 */
package editor.undo;

import annotation.Weighted;

import com.aldabex.takenotes.data.Layer;

public class ElementsFloatPropertyAction extends UndoableAction {
    private Weighted[] elements;
    private float value;
    private float[] savedValues;
    private Layer dataStore;

    public ElementsFloatPropertyAction(Weighted[] elements, float value, Layer dataStore) {
        this.value = value;
        this.dataStore = dataStore;
        this.elements = elements;

        int size = this.elements.length;
        this.savedValues = new float[size];

        // Each old weight is read before that item changes, so savedValues[i] holds the earlier
        // weight of elements[i].
        for(int i = 0; i < size; ++i) {
            this.savedValues[i] = this.elements[i].getWeight();
            this.dataStore.setItemWeight(this.elements[i], this.value);
        }

        // After the per-item loop, the whole array is set to the value again in one setItemsWeight
        // call, the same call that redo uses.
        this.dataStore.setItemsWeight(this.elements, this.value);
    }

    public void redo() {
        this.dataStore.setItemsWeight(this.elements,  this.value);
    }

    public void undo() {
        int size = this.elements.length;

        for(int i = 0; i < size; ++i) {
            this.dataStore.setItemWeight(this.elements[i], this.savedValues[i]);
        }

    }
}
