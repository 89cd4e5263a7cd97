package annotation;

import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * An {@link Item} that can be translated, scaled and rotated
 * by applying an affine transform matrix.
 */
public interface Transformable extends Item {
    /** Transform the object by a given affine transform.
     *
     *  sx and sy are the scale factors of the transform; a negative one
     *  means that axis is mirrored.
     */
    void transform(Matrix type, float sx, float sy);

    /**
     * Get the stroke bounds of the item.
     */
    RectF getStrokeBounds();
}
