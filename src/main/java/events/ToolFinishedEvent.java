/*
 * Immutable message carrying the tool whose low-latency stroke has just finished.
 */
package events;

import com.aldabex.take.notes.tools.BaseTool;

/**
 * The low-latency stroke of a tool is finished.
 */
public final class ToolFinishedEvent {

    public final BaseTool tool;

    public ToolFinishedEvent(BaseTool tool) {
        this.tool = tool;
    }

}
