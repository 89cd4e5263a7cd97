/*
 * Immutable sample holding time, position and pressure; InkView queues these in a StrokeBuffer and
 * hands them to a Renderer.
 */
package ink;

/**
 * One sample of a low-latency stroke, in view pixels.
 */
public class StrokePoint {
    public final long time;
    public final float x;
    public final float y;
    public final float pressure;

    public StrokePoint(long time, float x, float y, float pressure) {
        this.time = time;
        this.x = x;
        this.y = y;
        this.pressure = pressure;
    }
}
