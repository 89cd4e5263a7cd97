package annotation;

import com.aldabex.notes.data.proto.StrokeProto;
import com.aldabex.take.notes.ui.drawers.HighlightDrawer;

import java.util.WeakHashMap;

/**
 * A Highlighter stroke implementation whose points are all drawn with the
 * stroke weight as radius, and which keeps its alpha when the color changes
 */
public class HighlighterStroke extends Stroke {
    // Renderer cache
    private static final WeakHashMap<Thread, HighlightDrawer>
            rendererCache = new WeakHashMap<>();

    /** Constructors **/
    public HighlighterStroke(){
        super(StrokeProto.StrokeType.HIGHLIGHT, 0);
    }

    /** Setters and Getters **/

    @Override
    public void setColor(int color) {
        // override to preserve alpha
        super.setColor((color & 0x00FFFFFF) | (getAlpha() << 24));
    }

    /**
     * The unsigned shift gives 0..255 even when the top bit is set. setColor keeps this value:
     * with alpha 0x80, setColor(0xFF112233) stores 0x80112233.
     */
    public int getAlpha() {
        return color >>> 24;
    }

    /**
     * Expects 0..255; bits above the low 8 are shifted out of the int.
     */
    public void setAlpha(int alpha) {
        super.setColor(alpha << 24 | (color & 0x00FFFFFF));
    }

    /** {@inheritDoc} **/
    @Override
    protected float getPointRadius(Point point) {
        // The radius is the weight for every point, regardless of pressure.
        return weight;
    }

    /** Copy methods **/
    @Override
    public HighlighterStroke copyWithoutPoints() {
        // Bounds, fitted bounds and the reference point keep their new-stroke values.
        HighlighterStroke s = new HighlighterStroke();
        s.color = color;
        s.weight = weight;
        return s;
    }

    @Override
    public HighlighterStroke copy() {
        HighlighterStroke s = new HighlighterStroke();
        s.color = color;
        s.weight = weight;
        s.bounds.set(getBounds());
        s.fittedBounds.set(getStrokeBounds());
        s.referencePoint.set(referencePoint);
        // Points are cloned so the copy can be edited on its own.
        for (Point p : points) {
            s.points.add(new Point(p));
        }
        return s;
    }

    /** Renderable interface implementation **/
    @Override
    protected HighlightDrawer createRenderer() {
        return new HighlightDrawer();
    }

    @Override
    public HighlightDrawer getDrawer() {
        return getOrCreateRenderer(rendererCache);
    }
}
