/*
 * Immutable message carrying the first point of a tool's low-latency stroke: position in
 * centimetres, the input's pressure reading, and its timestamp.
 */
package events;

import com.aldabex.take.notes.tools.BaseTool;

/**
 * A tool began a low-latency stroke at this point (cm).
 */
public final class ToolPressedEvent {

    public final BaseTool tool;
    public final float x;
    public final float y;
    public final float pressure;
    public final long time;

    public ToolPressedEvent(BaseTool tool, float x, float y, float pressure, long time) {
        this.tool = tool;
        this.x = x;
        this.y = y;
        this.pressure = pressure;
        this.time = time;
    }

}
