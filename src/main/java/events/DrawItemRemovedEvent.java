/*
 * Immutable message carrying the item the tool layer should stop drawing itself.
 */
package events;

import annotation.BaseItem;

/**
 * An item the tool layer drew is now in the layer, so the tool layer drops it.
 */
public final class DrawItemRemovedEvent {

    public final BaseItem item;

    public DrawItemRemovedEvent(BaseItem item) {
        this.item = item;
    }

}
