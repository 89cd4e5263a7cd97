package annotation;

import android.graphics.RectF;

/**
 * An interface item which defines methods that translate and copy
 */

public interface Item {
    void translate(float x, float y);

    /**
     * Copies get their own mutable state; ImageItem copies also get a new id.
     */
    BaseItem copy();

    RectF getBounds();
}
