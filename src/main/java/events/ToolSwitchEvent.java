/*
 * Immutable message carrying the ToolType that a held stylus button switched to.
 */
package events;

import com.aldabex.take.notes.controller.ToolType;

/**
 * A held stylus button switched the tool.
 */
public final class ToolSwitchEvent {

    public final ToolType tool;

    public ToolSwitchEvent(ToolType tool) {
        this.tool = tool;
    }

}
