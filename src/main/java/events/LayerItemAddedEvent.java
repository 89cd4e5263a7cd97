/*
 * Immutable message telling listeners which layer received which item, together with the Action
 * describing the change, held in the field actions.
 */
package events;

import annotation.BaseItem;
import com.aldabex.take.notes.ui.drawers.Action;
import com.aldabex.takenotes.data.Layer;

/**
 * An item was added to a layer.
 */
public final class LayerItemAddedEvent {

    public final Layer layer;
    public final BaseItem item;
    public final Action actions;

    public LayerItemAddedEvent(Layer layer, BaseItem item, Action actions) {
        this.layer = layer;
        this.item = item;
        this.actions = actions;
    }

}
