/*
 * Immutable message carrying the changed layer, the Action describing the change, and the bounding
 * rectangle of the changed region, so listeners can redraw just that area.
 */
package events;

import com.aldabex.take.notes.ui.drawers.Action;
import com.aldabex.takenotes.data.Layer;

/**
 * A region of a layer changed; coordinates are in cm.
 */
public final class LayerModifiedEvent {

    public final Layer layer;
    /**
     * The four edges form one rectangle in centimetres on the page, not pixels; left and top are
     * the smaller coordinates.
     */
    public final float left;
    public final float top;
    public final float right;
    public final float bottom;
    public final Action actions;

    public LayerModifiedEvent(Layer layer, float left, float top, float right, float bottom, Action actions) {
        this.layer = layer;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.actions = actions;
    }

}
