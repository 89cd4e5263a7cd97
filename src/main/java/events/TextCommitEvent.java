/*
 * Immutable message carrying the committed text item; receivers must treat null as an empty,
 * discarded text.
 */
package events;

import annotation.TextItem;

/**
 * A new text item was committed; null when it was left empty.
 */
public final class TextCommitEvent {

    public final TextItem item;

    public TextCommitEvent(TextItem item) {
        this.item = item;
    }

}
