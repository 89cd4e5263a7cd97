/*
 * Immutable message naming the tool to redraw and the rectangle, in centimetres on the page, that
 * needs redrawing, so only that region is repainted.
 */
package events;

import com.aldabex.take.notes.tools.BaseTool;

/**
 * A tool must be redrawn in this region (cm).
 */
public final class ToolInvalidatedEvent {

    public final BaseTool tool;
    public final float left;
    public final float top;
    public final float right;
    public final float bottom;

    public ToolInvalidatedEvent(BaseTool tool, float left, float top, float right, float bottom) {
        this.tool = tool;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

}
