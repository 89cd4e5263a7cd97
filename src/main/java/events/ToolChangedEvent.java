/*
 * Immutable message carrying the ToolType that is now the current tool.
 */
package events;

import com.aldabex.take.notes.controller.ToolType;

/**
 * The current tool changed.
 */
public final class ToolChangedEvent {

    public final ToolType tool;

    public ToolChangedEvent(ToolType tool) {
        this.tool = tool;
    }

}
