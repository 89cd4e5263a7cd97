/*
 * Immutable message carrying the tool whose stroke was cancelled, so its low-latency stroke is
 * cleared.
 */
package events;

import com.aldabex.take.notes.tools.BaseTool;

/**
 * A tool's stroke is cancelled, so its low-latency stroke is cleared.
 */
public final class ToolCancelledEvent {

    public final BaseTool tool;

    public ToolCancelledEvent(BaseTool tool) {
        this.tool = tool;
    }

}
