/*
 * InkView fills and drains the two lists: add queues points as pending, and markDrawn moves them
 * to the drawn list after rendering, trimming it to capacity.
 */
package ink;

import java.util.ArrayList;
import java.util.List;

/**
 * The points of the stroke in progress: those already drawn (only the newest capacity of them are
 * kept, enough to join new segments on) and those waiting to be drawn.
 */
public class StrokeBuffer {
    private final int capacity;
    private final List<StrokePoint> drawn = new ArrayList<>();
    private final List<StrokePoint> pending = new ArrayList<>();

    public StrokeBuffer(int capacity) {
        this.capacity = capacity;
    }

    public void add(StrokePoint p) {
        pending.add(p);
    }

    public List<StrokePoint> getDrawn() {
        return drawn;
    }

    public List<StrokePoint> getPending() {
        return pending;
    }

    public boolean hasPending() {
        return !pending.isEmpty();
    }

    /** Moves the pending points to the drawn ones once they are on screen. */
    public void markDrawn() {
        drawn.addAll(pending);
        pending.clear();
        // With capacity 3, two drawn plus four pending make six, and the oldest three are removed.
        if (drawn.size() > capacity) {
            drawn.subList(0, drawn.size() - capacity).clear();
        }
    }

    public void clear() {
        drawn.clear();
        pending.clear();
    }
}
