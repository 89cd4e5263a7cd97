/*
 * Immutable message that opens the text editor on an item, with the caret target given in
 * centimetres relative to the item's top left corner.
 */
package events;

import android.graphics.RectF;

import annotation.TextItem;

/**
 * Opens the text editor on an item with the caret nearest to cmX, cmY, given in cm from the
 * item's top left corner.
 */
public final class TextEditRequestEvent {

    public final TextItem item;
    public final float cmX;
    public final float cmY;

    public TextEditRequestEvent(TextItem item, float cmX, float cmY) {
        this.item = item;
        this.cmX = cmX;
        this.cmY = cmY;
    }

    /**
     * Places the caret at the item's bottom right corner, the end of its text.
     */
    public TextEditRequestEvent(TextItem item) {
        // Uses the bounds' width and height as the offset, so a 3 by 2 cm item puts the caret
        // target at cmX 3, cmY 2, the bottom right corner.
        this(item, item.getBounds().width(), item.getBounds().height());
    }

}
