/*
 * A straight line stroke made of two points. The reference point anchors the line, point 0 holds
 * the start's offset from it, and point 1 holds the end's offset, so getStart and getEnd add the
 * reference point back. The constructor creates both points, addPoint always throws, and setPoints
 * requires exactly two points, so indices 0 and 1 always exist.
 */
package annotation;

import com.aldabex.notes.data.proto.StrokeProto;
import com.aldabex.take.notes.ui.drawers.PerfectLineDrawer;

import java.util.List;
import java.util.WeakHashMap;

/**
 * A straight line stroke made of exactly two points, stored relative to the
 * reference point.
 */
public class LineItem extends Stroke {

    /**
     * Each thread gets one drawer, shared by every LineItem and created lazily by
     * getOrCreateRenderer. The weak keys let an entry go once its thread is no longer referenced.
     */
    private static final WeakHashMap<Thread, PerfectLineDrawer> lineDrawersByThread
            = new WeakHashMap<>();

    /* Scratch Points */
    private final Point scratchStart = new Point();
    private final Point scratchEnd = new Point();

    public LineItem() {
        super(StrokeProto.StrokeType.LINE, 2);
        points.add(new Point());
        points.add(new Point());
    }

    // Set start and end points with another line
    @Override
    public void setPoints(List<Point> points) {
        if (points.size() != 2) {
            throw new IllegalArgumentException("A Line must have 2 points");
        }

        this.points.get(0).set(points.get(0));
        this.points.get(1).set(points.get(1));
        markDirty();
    }

    @Override
    public synchronized void addPoint(Point e) {
        throw new UnsupportedOperationException("A point cannot be added to a "
            + "Line");
    }

    /**
     * Returns the same scratch point on every call and overwrites it each time, so a caller that
     * needs to keep the value must copy it.
     */
    public Point getStart() {
        Point p = points.get(0);
        Point r = referencePoint;
        scratchStart.set(r.x + p.x, r.y + p.y);
        return scratchStart;
    }

    public Point getEnd() {
        Point p = points.get(1);
        Point r = referencePoint;
        scratchEnd.set(r.x + p.x, r.y + p.y);
        return scratchEnd;
    }

    public void setEnd(float endX, float endY) {
        Point r = referencePoint;
        endX = endX - r.x;
        endY = endY - r.y;
        points.get(1).set(endX, endY);

        markDirty();
    }

    public void setStart(float startX, float startY) {
        Point r = referencePoint;
        // Shifting the end offset by the old reference minus the new start keeps the absolute end
        // fixed. For example, with reference (10,10) and end offset (5,0), setStart(12,10) gives a
        // shift of (-2,0) and an end offset of (3,0), so the end is still at (15,10).
        float offsetX = r.x - startX;
        float offsetY = r.y - startY;
        r.set(startX, startY);

        points.get(0).set(0,0);
        points.get(1).offset(offsetX, offsetY);
        markDirty();
    }

    /* Copy methods **/
    @Override
    public LineItem copyWithoutPoints() {
        LineItem l = new LineItem();
        l.color = color;
        l.weight = weight;
        return l;
    }

    @Override
    public LineItem copy() {
        LineItem l = new LineItem();
        l.color = color;
        l.weight = weight;
        l.bounds.set(getBounds());
        l.fittedBounds.set(getStrokeBounds());
        l.referencePoint.set(referencePoint);
        l.points.get(0).set(points.get(0));
        l.points.get(1).set(points.get(1));
        return l;
    }

    @Override
    protected PerfectLineDrawer createRenderer() {
        return new PerfectLineDrawer();
    }

    @Override
    public PerfectLineDrawer getDrawer() {
        return getOrCreateRenderer(lineDrawersByThread);
    }
}
