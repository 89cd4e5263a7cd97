/*
 * Wraps a background in a Page2 that cannot be persisted, because save always throws
 * UnsupportedOperationException.
 */
package annotation;

import com.aldabex.takenotes.data.Background;
import com.aldabex.takenotes.data.Page2;

public class ReadOnlyBackground extends Page2 {

    public ReadOnlyBackground(Background background) {
        super(background);
    }

    @Override
    public synchronized boolean save() {
        // Saving is not supported.
        throw new UnsupportedOperationException();
    }
}
