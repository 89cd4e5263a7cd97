/*
 * Immutable message carrying the ToolType that was touched while not unlocked.
 */
package events;

import com.aldabex.take.notes.controller.ToolType;

/**
 * A tool that is not unlocked was touched.
 */
public final class ToolDisabledEvent {

    public final ToolType tool;

    public ToolDisabledEvent(ToolType tool) {
        this.tool = tool;
    }

}
