/*
 * Undo record for transforming several items in a Layer with a matrix and separate x and y scale
 * factors. The constructor and redo apply them as given; undo applies the inverted matrix and the
 * reciprocal scales.
 */
package editor.undo;

import android.graphics.Matrix;

import annotation.Transformable;

import com.aldabex.takenotes.data.Layer;

public class TransformElementsAction extends UndoableAction {
    private Transformable[] elements;
    private Matrix matrix;
    private float scaleX;
    private float scaleY;
    private Layer dataStore;

    public TransformElementsAction(Transformable[] elements, Matrix matrix, float scaleX, float scaleY, Layer dataStore) {
        this.elements = elements;
        this.matrix = matrix;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.dataStore = dataStore;

        this.dataStore.transformItems(elements, matrix, scaleX, scaleY);
    }

    public void redo() {
        dataStore.transformItems(elements, this.matrix, this.scaleX, this.scaleY);
    }

    public void undo() {
        Matrix inverse = new Matrix();
        this.matrix.invert(inverse);

        // Reciprocals reverse the scale factors; for example, a scaleX of 2.0 is undone with 0.5
        // and a scaleY of 0.25 is undone with 4.0.
        float scaleXInv = 1.0F / this.scaleX;
        float scaleYInv = 1.0F / this.scaleY;
        this.dataStore.transformItems(elements, inverse, scaleXInv, scaleYInv);
    }
}
