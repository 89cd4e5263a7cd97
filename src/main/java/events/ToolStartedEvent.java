package events;

import com.aldabex.take.notes.tools.BaseTool;

/**
 * The low-latency stroke of a tool is cleared.
 */
public final class ToolStartedEvent {

    public final BaseTool tool;

    public ToolStartedEvent(BaseTool tool) {
        this.tool = tool;
    }

}
