package annotation;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.aldabex.notes.data.proto.EllipseProto;
import com.aldabex.notes.data.proto.ItemProto;
import com.aldabex.notes.data.proto.RectFProto;
import com.aldabex.notes.data.proto.ShapeProto;
import com.aldabex.take.notes.ui.drawers.EllipseDrawer;
import com.aldabex.take.notes.utils.RectProtoUtils;
import com.squareup.wire.Wire;

import java.util.WeakHashMap;

/**
 * <p> Represents an elliptical arc, which can be stroked with a pen.
 * <p> Angles on an ellipse are always specified in degrees, never radians.
 * <p> A point on the ellipse with angle theta, radii A and B and center
 *  (u,v) is:
 * <ul> (u + Acos(theta), v + Bsin(theta))</ul>
 * <p>
 * Angle zero resides at the right hand side of the oval, angle 90 at the
 *  bottom.
 */
public class Ellipse extends Shape {

    // Center Point
    private float centerX, centerY;

    // Radii
    private float radiusX, radiusY;

    // Angles defining the start and extent of the ellipse arc
    private float startAngle, sweepAngle;

    // The oval that defines the arc
    private final RectF oval;

    // Bounding Rect
    private final RectF bounds;
    private final RectF strokeBounds;

    // Paint attributes
    private int color;
    private float weight;

    // Renderer cache
    private static final WeakHashMap<Thread, EllipseDrawer>
        rendererCache = new WeakHashMap<>();

    /**
     * Defaults describe a full ellipse (sweep 360) on an empty oval, black, weight 0.1. Call
     * setOval before relying on center, radii or bounds.
     */
    public Ellipse() {
        super(ShapeProto.ShapeType.Ellipse);
        color = Color.BLACK;
        weight = 0.1f;
        bounds = new RectF();
        strokeBounds = new RectF();
        oval = new RectF();
        startAngle = 0.f;
        sweepAngle = 360.f;
    }

    /* Oval helpers */
    private void computeBounds() {
        // Bounds hold the arc's extreme points, padded by half the stroke on every side. An
        // extreme lies on the oval edge only if the arc passes that angle; otherwise it is one of
        // the two arc endpoints. This reads centerX and radiusX, so updateCenterAndRadii must run
        // first.
        float pad = weight / 2.f;
        // Compute a bounding rectangle, including stroke weight.
        float startRad = startAngle * 0.017453292f;
        // 0.017453292 is pi/180, converting degrees to radians: 90 degrees gives about 1.5708.
        // endRad may pass 2*pi, which cos and sin accept.
        float endRad = startRad + sweepAngle * 0.017453292f;
        float left, top, right, bottom;
        // Example: center (0,0), radii 10, start 0, sweep 90 strictly passes none of 180, 270, 0
        // or 90, so the bounds are (0,0,10,10) before padding.
        if (containsAngle(180))
            left = oval.left;
        else
            left = (float) (centerX + radiusX
                                * Math.min(Math.cos(startRad), Math.cos(endRad)));
        // Angle 270 is the top because y grows downward.
        if (containsAngle(270))
            top = oval.top;
        else
            top = (float) (centerY + radiusY
                                * Math.min(Math.sin(startRad), Math.sin(endRad)));
        if (containsAngle(0))
            right = oval.right;
        else
            right = (float) (centerX + radiusX
                                 * Math.max(Math.cos(startRad), Math.cos(endRad)));
        if (containsAngle(90))
            bottom = oval.bottom;
        else
            bottom = (float) ((centerY + radiusY
                                   * Math.max(Math.sin(startRad), Math.sin(endRad))));

        bounds.set(left-pad, top-pad, right+pad, bottom+pad);
    }

    private void updateCenterAndRadii() {
        // Adjust cached center and radii
        centerX = (oval.left + oval.right) / 2.f;
        centerY = (oval.top + oval.bottom) / 2.f;
        radiusX = (oval.right - oval.left) / 2.f;
        radiusY = (oval.bottom - oval.top) / 2.f;
    }

    /**
     * Whether the sweep angle contains the specified angle, given the
     *  start angle and sweep
     * @param angle the angle in degrees [0..360]
     */
    private boolean containsAngle(float angle) {
        // startAngle is expected in [0, 360). Lifting a smaller angle by one turn lets arcs that
        // cross 0 match: start 300, sweep 120 contains 0 as 360.
        if (angle < startAngle)
            angle += 360;

        // Both ends are exclusive; the endpoints are covered by the cos/sin terms in
        // computeBounds.
        return (angle > startAngle &&
                        angle < startAngle + sweepAngle);
    }

    /**
     * Center, radii, bounds and angles are taken as stored, not derived from the oval, so they
     * must agree in the proto. A missing oval or bounds leaves an empty rect.
     */
    public static Ellipse fromProto(EllipseProto proto) {
        Ellipse e = new Ellipse();
        e.color = Wire.get(proto.color, EllipseProto.DEFAULT_COLOR);
        e.weight = Wire.get(proto.weight, EllipseProto.DEFAULT_WEIGHT);
        e.centerX = Wire.get(proto.center_x, EllipseProto.DEFAULT_CENTER_X);
        e.centerY = Wire.get(proto.center_y, EllipseProto.DEFAULT_CENTER_Y);
        e.radiusX = Wire.get(proto.radius_x, EllipseProto.DEFAULT_RADIUS_X);
        e.radiusY = Wire.get(proto.radius_y, EllipseProto.DEFAULT_RADIUS_Y);
        RectFProto protoBounds = proto.bounds;
        if (protoBounds != null)
            RectProtoUtils.rectFFromProto(protoBounds, e.bounds);
        RectFProto protoOval = proto.oval;
        if (protoOval != null)
            RectProtoUtils.rectFFromProto(protoOval, e.oval);
        e.startAngle = Wire.get(proto.start_angle,
                                EllipseProto.DEFAULT_START_ANGLE);
        e.sweepAngle = Wire.get(proto.sweep_angle,
                                EllipseProto.DEFAULT_SWEEP_ANGLE);
        return e;
    }

    /** Getters and Setters **/

    public float getRadiusY() {
        return radiusY;
    }

    /**
     * Set the oval defining this ellipse. The angles of the ellipse are held
     * constant; they project the same radial overlay onto the new oval.
     *
     * @param oval the new oval.
     */
    public void setOval(RectF oval) {
        // Copies the values; the caller's rect is not kept.
        this.oval.set(oval);

        // Order matters: computeBounds reads the center and radii set here.
        updateCenterAndRadii();
        computeBounds();
    }

    /**
     * Keeps start in [0, 360) and sweep in [0, 360]. Example: (30, -90) becomes start 300, sweep
     * 90. Any sweep of 360 or more becomes the full circle from 0.
     */
    public void setAngles(float start, float sweep) {
        if (sweep < 0) {
            start = start + sweep;
            sweep = -sweep;
        }
        while (start < 0) {
            start += 360;
        }
        if (sweep >= 360) {
            sweep = 360;
            start = 0;
        } else if (start >= 360) {
            start = start % 360;
        }
        startAngle = start;
        sweepAngle = sweep;

        computeBounds();
    }

    /*
     *  -------- Item Methods ------------------------------------------------
     */
    @Override
    public void translate(float x, float y) {
        // Every cached position shifts together; angles and size are unchanged, so nothing is
        // recomputed.
        centerX += x;
        centerY += y;
        bounds.offset(x, y);
        oval.offset(x, y);
    }

    /*
     *  ------- Transformable Interface implementation --------------------
     */
    @Override
    public void transform(Matrix type, float sx, float sy) {
        // mapRect replaces the oval with the axis-aligned bounds of the mapped rect.
        type.mapRect(oval);
        updateCenterAndRadii();

        float start = startAngle;
        float sweep = sweepAngle;

        // Oval rects do not care about negated axes. Fix it up by swapping
        // angles as needed.
        if (sx < 0 && sy < 0) {
            // Mirroring both axes equals a half turn, which keeps the direction.
            start += 180;
        } else if (sx < 0) {
            // Mirroring x maps angle t to 180 - t. Example: start 0, sweep 90 becomes 180, -90,
            // which setAngles stores as start 90, sweep 90.
            start = 180 - start;
            // A single mirrored axis also reverses the sweep
            sweep = -sweep;
        } else if (sy < 0) {
            // Mirroring y maps t to 360 - t: start 0, sweep 90 ends up as start 270, sweep 90.
            start = 360 - start;
            // A single mirrored axis also reverses the sweep
            sweep = -sweep;
        }
        // This also recomputes the bounds from the new oval.
        setAngles(start, sweep);
    }

    @Override
    public RectF getBounds() {
        // Live object; changing it changes this ellipse's bounds.
        return bounds;
    }

    @Override
    public RectF getStrokeBounds() {
        // Returns the bounds shrunk by half the weight, in one rect that is reused and overwritten
        // on every call.
        float pad = weight / 2.f;
        strokeBounds.set(bounds);
        strokeBounds.inset(pad, pad);
        return strokeBounds;
    }

    @Override
    public void setWeight(float newWeight) {
        // Adjusts the existing padding by the change instead of recomputing: going from weight 2
        // to 4 grows each side by 1.
        float padding = (newWeight - weight) / 2.f;
        weight = newWeight;
        bounds.set(bounds.left - padding, bounds.top - padding,
                    bounds.right + padding, bounds.bottom + padding);
    }

    @Override
    public float getWeight() {
        return weight;
    }

    /*
     *  -------- Colored Interface Implementation --------------------
     */
    @Override
    public void setColor(int newColor)
    {
        color = newColor;
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public BaseItem copy() {
        // Stored fields are copied directly, so the copy's bounds match without recomputing. The
        // drawer cache is static and shared.
        Ellipse e = new Ellipse();
        e.bounds.set(bounds);
        e.centerX = centerX;
        e.centerY = centerY;
        e.color = color;
        e.weight = weight;
        e.radiusX = radiusX;
        e.radiusY = radiusY;
        e.oval.set(oval);
        e.startAngle = startAngle;
        e.sweepAngle = sweepAngle;

        return e;
    }

    @Override
    public ItemProto toProto() {
        // Wrapped in ShapeProto and ItemProto so BaseItem.fromProto can dispatch back to this
        // class.
        EllipseProto.Builder b = new EllipseProto.Builder();
        b.color(color);
        b.weight(weight);
        b.center_x(centerX);
        b.center_y(centerY);
        b.radius_x(radiusX);
        b.radius_y(radiusY);
        b.bounds(RectProtoUtils.rectFToProto(bounds));
        b.oval(RectProtoUtils.rectFToProto(oval));
        b.start_angle(startAngle);
        b.sweep_angle(sweepAngle);
        ShapeProto.Builder sb = new ShapeProto.Builder();
        sb.type(ShapeProto.ShapeType.Ellipse);
        sb.ellipse(b.build());
        ItemProto.Builder itemB = new ItemProto.Builder();
        itemB.type(ItemProto.Type.Shape);
        itemB.shape(sb.build());

        return itemB.build();
    }

    /*
     *  -------- Renderable Interface Implementation ------------------------
     */
    @Override
    protected EllipseDrawer createRenderer() {
        return new EllipseDrawer();
    }

    @Override
    public EllipseDrawer getDrawer() {
        // One drawer per thread, keyed weakly by the thread.
        return getOrCreateRenderer(rendererCache);
    }

    /* getters */
    public float getStartAngle() {
        return startAngle;
    }

    public RectF getOval() {
        // Live object; editing it directly leaves center, radii and bounds stale, unlike setOval.
        return oval;
    }

    public float getRadiusX() {
        return radiusX;
    }

    public float getSweepAngle() {
        return sweepAngle;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getCenterX() {
        return centerX;
    }


    @Override
    public String toString() {
        return String.format("Ellipse[Center: %f, %f Radius X: %f Radius Y:"
                + " %f Bounds: %s Oval: %s Start: %f Sweep: %f Color: 0x%s "
                + "Weight: %f]",
                centerX, centerY, radiusX, radiusY, bounds, oval, startAngle,
                sweepAngle, Integer.toHexString(color), weight);
    }
}
