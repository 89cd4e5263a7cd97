/*
 * Immutable message carrying the current Selection and the bounding rectangle, in centimetres, of
 * the region it changed, so listeners can redraw only that area.
 */
package events;

import com.aldabex.take.notes.tools.Selection;

/**
 * The selection changed in this region (cm).
 */
public final class SelectionChangedEvent {

    public final Selection selection;
    public final float left;
    public final float top;
    public final float right;
    public final float bottom;

    public SelectionChangedEvent(Selection selection, float left, float top, float right, float bottom) {
        this.selection = selection;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

}
