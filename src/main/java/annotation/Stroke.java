package annotation;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.Log;

import com.aldabex.notes.data.proto.ItemProto;
import com.aldabex.notes.data.proto.PointProto;
import com.aldabex.notes.data.proto.StrokeProto;
import com.aldabex.take.notes.ui.drawers.StrokeDrawer;
import com.aldabex.take.notes.utils.DebugFlags;
import com.aldabex.take.notes.utils.RectProtoUtils;
import com.squareup.wire.Wire;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * This represents the base class for a drawn stroke.
 * At its core, it is just a list of points and width.
 * <p>
 * There are subclasses that handle lines, highlighting and smooth strokes.
 */
public class Stroke extends BaseItem
        implements Colored, Weighted, Transformable {
    /**
     * One renderer per thread; weak keys let entries of ended threads be collected.
     */
    private static final WeakHashMap<Thread, StrokeDrawer> drawersByThread
            = new WeakHashMap<>();
    // Bounds on the entire path.
    protected final RectF bounds;
    // Fitted bounds to where the path runs. Does not include the margin around the path.
    protected final RectF fittedBounds;
    protected final StrokeProto.StrokeType type;
    /**
     * Shared buffer for transformPoint; it is overwritten on every call.
     */
    protected final Point scratchPoint = new Point();
    // Reference point used to take relative coordinates for each point. Used to render the stroke
    // by offsetting it the reference point.
    protected final Point referencePoint;
    /**
     * Stored relative to referencePoint, not in absolute coordinates.
     */
    protected final List<Point> points;
    // True to indicate that there are updates to the points array and bounds need to be recalculated.
    protected transient boolean dirty2 = false;
    // Weight of brush applied to pressure to ultimately determine the width.
    protected float weight = 0.1f;
    // Color of the path.
    protected int color = Color.BLACK;

    public Stroke() {
        this(StrokeProto.StrokeType.NORMAL, 0);
    }

    /**
     * Constructs a stroke from the serialized form.
     */
    public static Stroke fromProto(StrokeProto proto) {
        Stroke path;
        // An unknown stroke type yields null.
        switch (Wire.get(proto.strokeType, StrokeProto.DEFAULT_STROKETYPE)) {
            case NORMAL:
                path = new Stroke();
                break;
            case LINE:
                path = new LineItem();
                break;
            case HIGHLIGHT:
                path = new HighlighterStroke();
                break;
            case SMOOTH:
                path = new SmoothStroke();
                break;
            default:
                return null;
        }
        path.color = Wire.get(proto.color, StrokeProto.DEFAULT_COLOR);
        path.weight = Wire.get(proto.weight, StrokeProto.DEFAULT_WEIGHT);
        path.referencePoint.set(Point.fromProto(proto.reference_point));

        // Lines with more than two stored points always get their bounds recomputed.
        boolean recomputeBounds = false;
        if (path instanceof LineItem) {
            LineItem line = (LineItem) path;
            // Only the first and last stored points are kept, written into the line's existing two
            // points. With a single stored point, both ends equal it.
            line.points.get(0).set(Point.fromProto(proto.points.get(0)));
            line.points.get(1).set(
                    Point.fromProto(proto.points.get(proto.points.size() - 1)));
            // Dropped middle points made the stored bounds too wide, so they are recomputed.
            recomputeBounds = proto.points.size() > 2;
        } else {
            for (PointProto pointProto : proto.points) {
                path.points.add(Point.fromProto(pointProto));
            }
        }

        // Check if bounds are valid.
        if (recomputeBounds || proto.bounds == null || proto.fitted_bounds == null) {
            path.updateBounds();
        } else {
            RectProtoUtils.rectFFromProto(proto.bounds, path.bounds);
            RectProtoUtils.rectFFromProto(proto.fitted_bounds, path.fittedBounds);
        }
        return path;
    }

    private synchronized void ensureBounds() {
        // Bounds are recomputed lazily, at most once per change.
        if (dirty2) {
            updateBounds();
            dirty2 = false;
        }
    }

    private void initBounds(Point p) {
        // First point on the path given. Always add, regardless of pressure.
        float r = getPointRadius(p) / 2;
        float px = p.x;
        float py = p.y;
        bounds.set(px - r, py - r, px + r, py + r);
        fittedBounds.set(px, py, px, py);
    }

    private void extendBounds(Point p) {
        float r = getPointRadius(p) / 2;
        bounds.union(p.x - r, p.y - r);
        bounds.union(p.x + r, p.y + r);
        fittedBounds.union(p.x, p.y);
    }

    private Point transformPoint(Point p) {
        // Returns the shared scratchPoint; callers must use it before the next call.
        scratchPoint.set(p.x + referencePoint.x, p.y + referencePoint.y, p.pressure);
        return scratchPoint;
    }

    /**
     * Mark this path as dirty. This triggers of recalculating the bounding rect.
     */
    public synchronized void markDirty() {
        dirty2 = true;
    }

    public void moveTo(float x, float y) {
        // Moves the reference point to (x, y); translate shifts the bounds with it.
        translate(x - referencePoint.x, y - referencePoint.y);
    }

    /**
     * Sets the color of this path.
     */
    @Override
    public void setColor(int color) {
        this.color = color;
    }

    @Override
    protected StrokeDrawer createRenderer() {
        return new StrokeDrawer();
    }

    protected synchronized void updateBounds() {
        bounds.setEmpty();
        fittedBounds.setEmpty();

        final int size = points.size();
        if (size > 0) {
            // the points must not be in abs coords.
            initBounds(points.get(0));
            for (int i = 1; i < size; i++) {
                extendBounds(points.get(i));
            }
            bounds.offset(referencePoint.x, referencePoint.y);
            fittedBounds.offset(referencePoint.x, referencePoint.y);
        }
    }

    /**
     * Sets the provided points to be rendered as this path. An empty list is ignored.
     */
    public synchronized void setPoints(List<Point> list) {
        if (list.isEmpty()) {
            if (DebugFlags.DEBUG) {
                Log.d("Stroke", "Tried to set points to an empty list. " +
                        "Keeping current point list.");
            }
            return;
        }
        // When the same list is passed, clearing it first would empty the source before addAll.
        if (this.points != list) {
            this.points.clear();
            this.points.addAll(list);
        }
        markDirty();
    }

    @Override
    public synchronized void translate(float dx, float dy) {
        // Points are relative, so only the reference point and the bounds move, with no dirty mark
        // needed.
        referencePoint.set(referencePoint.x + dx, referencePoint.y + dy);
        bounds.offset(dx, dy);
        fittedBounds.offset(dx, dy);
    }

    /**
     * Transforms the stroke, scaling all points along the x and y axes by the given factors.
     */
    @Override
    public synchronized void transform(Matrix matrix, float scaleX, float scaleY) {
        // The matrix moves only the reference point. Points are scaled about it: scale 2 turns
        // relative (1, 3) into (2, 6).
        Point.transform(referencePoint, matrix);
        for (Point p : points) {
            p.x = p.x * scaleX;
            p.y = p.y * scaleY;
        }
        markDirty();
    }

    @Override
    public RectF getBounds() {
        ensureBounds();
        return bounds;
    }

    @Override
    public RectF getStrokeBounds() {
        ensureBounds();
        return fittedBounds;
    }

    /**
     * Sets the brush weight used in rendering this path.
     */
    @Override
    public void setWeight(float weight) {
        this.weight = weight;
        markDirty();
    }

    @Override
    public float getWeight() {
        return weight;
    }

    /**
     * Returns the color of the path.
     */
    @Override
    public int getColor() {
        return color;
    }

    @Override
    public ItemProto toProto() {
        StrokeProto.Builder builder = new StrokeProto.Builder();
        builder.color(color);
        builder.weight(weight);
        builder.reference_point(referencePoint.toProto());
        List<PointProto> serializablePoints = new ArrayList<>();
        for (Point point : points) {
            serializablePoints.add(point.toProto());
        }
        builder.points(serializablePoints);

        // Bounds are brought up to date so the stored rects match the points written above.
        ensureBounds();
        builder.bounds(RectProtoUtils.rectFToProto(bounds));
        builder.strokeType(type);
        builder.fitted_bounds(RectProtoUtils.rectFToProto(fittedBounds));

        ItemProto.Builder itemBuilder = new ItemProto.Builder();
        itemBuilder.type(ItemProto.Type.Stroke);
        itemBuilder.stroke(builder.build());
        return itemBuilder.build();
    }

    /**
     * Adds a the given point to this path, and extends the bounds of this path to include it.
     */
    public synchronized void addPoint(Point p) {
        // Bounds grow incrementally in absolute coordinates, hence transformPoint, with no full
        // recompute.
        points.add(p);
        // Update the bounds if a point was added.
        if (points.size() == 1) {
            initBounds(transformPoint(p));
        } else {
            extendBounds(transformPoint(p));
        }
    }

    @Override
    public Stroke copy() {
        Stroke copy = new Stroke();
        copy.color = color;
        copy.weight = weight;
        ensureBounds();
        copy.bounds.set(bounds);
        copy.fittedBounds.set(fittedBounds);
        copy.referencePoint.set(referencePoint);
        for (Point p : points) {
            copy.points.add(new Point(p));
        }
        return copy;
    }

    public Stroke copyWithoutPoints() {
        // The reference point and bounds stay at their defaults; callers set them once points are
        // added.
        Stroke copy = new Stroke();
        copy.color = color;
        copy.weight = weight;
        return copy;
    }

    @Override
    public StrokeDrawer getDrawer() {
        return super.getOrCreateRenderer(drawersByThread);
    }

    public int getPointCount() {
        return points.size();
    }

    public List<Point> getPoints() {
        // This is the live list; callers that change it must call markDirty.
        return points;
    }

    public Point getReferencePoint() {
        return referencePoint;
    }

    protected float getPointRadius(Point p) {
        // Dot diameter; bounds use half of it.
        return p.pressure * weight;
    }

    protected Stroke(StrokeProto.StrokeType type, int size) {
        super(ItemProto.Type.Stroke);
        this.type = type;
        referencePoint = new Point();
        // size is only the initial list capacity.
        points = new ArrayList<>(size);
        bounds = new RectF();
        fittedBounds = new RectF();
    }
}
