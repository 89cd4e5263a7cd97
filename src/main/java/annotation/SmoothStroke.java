package annotation;

import android.graphics.Path;

import com.aldabex.notes.data.proto.StrokeProto;
import com.aldabex.take.notes.ui.drawers.SmoothStrokeDrawer;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * A special type of stroke whose outline is drawn with Bezier curves.
 */
public class SmoothStroke extends Stroke {
    /**
     * One drawer per thread, kept apart from the base stroke cache so each thread gets a
     * SmoothStrokeDrawer; weak keys let entries of ended threads be collected.
     */
    private static final WeakHashMap<Thread, SmoothStrokeDrawer> drawersByThread2
            = new WeakHashMap<>();

    // Prepared path in reference point local coordinates.
    private transient Path path;
    /**
     * Starts true so the first getPath call builds the path.
     */
    private transient boolean pathDirty = true;

    public SmoothStroke() {
        super(StrokeProto.StrokeType.SMOOTH, 0);
    }

    /**
     * Computes the two control points to draw a Bezier curve for the knot from p1 to p2.
     *
     * @param x0     x value of start point
     * @param y0     y value of start point
     * @param x1     x value of mid point 1
     * @param y1     y value of mid point 1
     * @param x2     x value of mid point 2
     * @param y2     y value of mid point 2
     * @param x3     x value of end point
     * @param y3     y value of end point
     * @param output Float array for the control points, <code>
     *               [newx1, newy1, newx2, newy2]</code>
     */
    public static void computeControlPoints(float x0, float y0,  // 0 is first point.
            float x1, float y1,  // 1 is start point of knot.
            float x2, float y2,   // 2 is end point of knot.
            float x3, float y3,
            float[] output) {
        // Catmull-Rom style tangents: the first control point is p1 + (p2 - p0) / 6 and the second
        // is p2 - (p3 - p1) / 6. For x = 0, 6, 12, 18 this gives 8 and 10, evenly spaced on the
        // line.
        output[0] = (-x0 + 6f * x1 + x2) / 6f;
        output[1] = (-y0 + 6f * y1 + y2) / 6f;
        output[2] = (x1 + 6f * x2 - x3) / 6f;
        output[3] = (y1 + 6f * y2 - y3) / 6f;
    }

    /**
     * Outline at unit scale, in the same local coordinates as the points.
     */
    public static List<Point> outlinePoints(SmoothStroke stroke) {
        return buildOutlinePoints(stroke, 1);
    }

    /**
     * Returns null for fewer than two points. Otherwise it returns count * 2 entries, a pair per
     * input point: even indices lie on one side of the stroke and odd indices on the other.
     */
    public static List<Point> buildOutlinePoints(SmoothStroke stroke, float scale) {
        final List<Point> strokePoints = stroke.points;
        final int count = strokePoints.size();

        if (count < 2) {
            return null;
        }

        final List<Point> out = new ArrayList<>(count * 2);

        Point o, p, n;
        o = strokePoints.get(0);

        // Prefetch the outline for the first point
        Point po1 = new Point(o);  // First perpendicular
        Point po2 = new Point(o);  // Second perpendicular
        out.add(po1);
        out.add(po2);

        float width = stroke.weight / 2f * scale;
        float lastx1 = 0;
        float lasty1 = 0;
        float lastx2 = 0;
        float lasty2 = 0;
        for (int i = 1; i < count; i++) {
            p = strokePoints.get(i);  // Get next point
            float dx = p.x - o.x;
            float dy = p.y - o.y;
            float len = (float) Math.hypot(dx, dy);
            if (len > 0) {
                dx /= len;  // Normalized
                dy /= len;
            }

            // Perpendicular offsets of pressure * weight / 2 on each side. A segment along +x with
            // pressure 1 and weight 4 gives (0, -2) and (0, 2).
            float fx1 = dy * (p.pressure * width);
            float fy1 = -dx * (p.pressure * width);
            float fx2 = -dy * (p.pressure * width);
            float fy2 = dx * (p.pressure * width);

            Point n1 = new Point(p.x + fx1, p.y + fy1);
            out.add(n1);
            n = new Point(p.x + fx2, p.y + fy2);
            out.add(n);

            // The first point has no earlier segment, so its pair is offset along the first
            // segment's normal using its own pressure.
            if (i == 1) {
                float nwidth = o.pressure * width;
                po1.x += dy * nwidth;
                po1.y += -dx * nwidth;

                po2.x += -dy * nwidth;
                po2.y += dx * nwidth;

                lastx1 = fx1;
                lasty1 = fy1;
                lastx2 = fx2;
                lasty2 = fy2;
            } else {
                // copy prev point into its position
                po1.x -= lastx1;
                po1.y -= lasty1;
                po2.x -= lastx2;
                po2.y -= lasty2;

                po1.x += (lastx1 + fx1) / 2f;
                po1.y += (lasty1 + fy1) / 2f;
                po2.x += (lastx2 + fx2) / 2f;
                po2.y += (lasty2 + fy2) / 2f;
            }

            lastx1 = fx1;
            lasty1 = fy1;
            lastx2 = fx2;
            lasty2 = fy2;

            // This point's pair is the one adjusted next round; the last point keeps its
            // single-segment offset.
            o = p;
            po1 = n1;
            po2 = n;
        }
        return out;
    }

    /**
     * Builds the closed outline path of the given stroke, reusing its cached path if present.
     *
     * @return outline path of the stroke
     */
    private static Path buildPath(SmoothStroke stroke) {
        // Reusing the cached Path with rewind avoids a new allocation on every rebuild.
        Path path = stroke.path;
        if (path == null) {
            path = new Path();
        } else {
            path.rewind();
        }

        // With fewer than two points this is null, and the path stays empty.
        List<Point> outlinePoints = outlinePoints(stroke);
        appendSmoothCurves(outlinePoints, path);
        return path;
    }

    public static void appendSmoothCurves(List<Point> outlinePoints, Path path) {
        // At least two outline pairs are needed. The outline runs from index 1 to 0, forward along
        // even indices, back along odd ones, then closes.
        if (outlinePoints == null || outlinePoints.size() < 4) {
            return;
        }

        final float[] outf = new float[4];

        Point p, first, first2, n, end;
        first2 = outlinePoints.get(1);
        path.moveTo(first2.x, first2.y);  // First corner == last corner

        end = outlinePoints.get(3);
        first = outlinePoints.get(0);
        n = outlinePoints.get(2);
        // The start cap takes index 3 as its neighbour before and index 2 as its neighbour after.
        computeControlPoints(end.x, end.y,
                first2.x, first2.y,
                first.x, first.y,
                n.x, n.y, outf);
        path.cubicTo(outf[0], outf[1], outf[2], outf[3], first.x, first.y);

        p = first2;
        final int lastIndex = outlinePoints.size() - 1;
        for (int i = 0; i < outlinePoints.size(); i += 2) {
            Point t1 = outlinePoints.get(i);

            final int t2i = i + 2;
            // Past the end this clamps to lastIndex, so the final forward curve crosses over to
            // the other side as the end cap.
            Point t2 = t2i <= lastIndex ?
                    outlinePoints.get(t2i) : outlinePoints.get(lastIndex);

            final int t3i = i + 4;
            // This picks the neighbour after t2; near the end it falls back to points on the other
            // side.
            int n2i = t3i <= lastIndex ? t3i :
                    (t2i > lastIndex ? lastIndex - 2 : lastIndex);
            n = outlinePoints.get(n2i);

            computeControlPoints(p.x, p.y, t1.x, t1.y,
                    t2.x, t2.y,
                    n.x, n.y, outf);
            path.cubicTo(outf[0], outf[1], outf[2], outf[3], t2.x, t2.y);

            // The knot just passed becomes the "before" neighbour for the next curve.
            p = t1;
        }

        for (int i = outlinePoints.size() - 1; i > 2; i -= 2) {
            Point t1 = outlinePoints.get(i);

            final int t2i = i - 2;
            Point t2 = outlinePoints.get(t2i);

            final int t3i = i - 4;
            // Near the start, index 0 serves as the next neighbour.
            int n2i = t3i >= 0 ? t3i : (t2i < 0 ? 2 : 0);
            n = outlinePoints.get(n2i);

            computeControlPoints(p.x, p.y, t1.x, t1.y,
                    t2.x, t2.y,
                    n.x, n.y, outf);
            path.cubicTo(outf[0], outf[1], outf[2], outf[3], t2.x, t2.y);

            p = t1;
        }

        path.close();
    }

    @Override
    public synchronized void markDirty() {
        super.markDirty();
        // Invalidates both the bounds (via super) and the cached path.
        pathDirty = true;
    }

    @Override
    protected synchronized void updateBounds() {
        // Bounds come from the smoothed outline, not from per-point circles.
        bounds.setEmpty();
        fittedBounds.setEmpty();

        final int count = points.size();
        if (count > 0) {
            if (count == 1) {
                // No path, but there is still a dot to draw. Figure out its bounds here.
                Point p = points.get(0);
                // A single point has no outline, so the dot uses half of pressure * weight as its
                // radius.
                float radius = getPointRadius(p) / 2f;
                float x = p.x;
                float y = p.y;
                bounds.set(x - radius, y - radius, x + radius, y + radius);
            } else {
                getPath().computeBounds(bounds, /*unused*/true);
            }
            // The path and points are local to the reference point, so both rects are shifted to
            // absolute coordinates.
            bounds.offset(referencePoint.x, referencePoint.y);

            // There will be at least one point.
            Point initialPoint = points.get(0);
            float initialX = initialPoint.x;
            float initialY = initialPoint.y;
            // Fitted bounds cover only the point positions, not the stroke width.
            fittedBounds.set(initialX, initialY, initialX, initialY);
            for (int i = 1; i < count; i++) {
                Point p = points.get(i);
                fittedBounds.union(p.x, p.y);
            }
            fittedBounds.offset(referencePoint.x, referencePoint.y);
        }
    }

    @Override
    public SmoothStroke copy() {
        SmoothStroke copy = new SmoothStroke();
        copy.color = color;
        copy.weight = weight;
        copy.bounds.set(getBounds());
        copy.fittedBounds.set(getStrokeBounds());
        copy.referencePoint.set(referencePoint);
        for (Point p : points) {
            copy.points.add(new Point(p));
        }
        return copy;
    }

    @Override
    public SmoothStroke copyWithoutPoints() {
        SmoothStroke copy = new SmoothStroke();
        copy.color = color;
        copy.weight = weight;
        return copy;
    }

    @Override
    public SmoothStrokeDrawer getDrawer() {
        return super.getOrCreateRenderer(drawersByThread2);
    }

    public synchronized Path getPath() {
        // Rebuilt lazily. This is synchronized with markDirty so a rebuild sees a consistent point
        // list.
        if (path == null || pathDirty) {
            path = buildPath(this);
            pathDirty = false;
        }
        return path;
    }

    @Override
    protected SmoothStrokeDrawer createRenderer() {
        return new SmoothStrokeDrawer();
    }

    @Override
    public synchronized void addPoint(Point p) {
        // Unlike the base class, bounds are not extended per point; the whole outline changes, so
        // bounds and path rebuild on next access.
        points.add(p);
        markDirty();
    }
}
