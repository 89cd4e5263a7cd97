/*
 * Lets the user drag out an ellipse. onStart records the anchor point, the page and the last color
 * saved for this tool type. Each onMove recomputes the oval's bounding rectangle from the anchor
 * to the current point and repaints the union of the old and new rectangles. commit builds an
 * Ellipse item from those bounds, posts it on the default EventBus and queues it onto the page
 * layer, while cancel only stops the drag and repaints the last area. The stroke width comes from
 * setStrokeWidth and is not reset between drags.
 */
package com.aldabex.take.notes.tools;

import android.graphics.RectF;

import com.aldabex.take.notes.application.AbstractApp;
import com.aldabex.take.notes.controller.ToolType;
import com.aldabex.take.notes.ui.drawers.BusPostAction;
import com.aldabex.take.notes.ui.drawers.DashedEllipseDrawer;
import com.aldabex.take.notes.ui.utils.DisplayUnits;
import com.aldabex.takenotes.data.Page2;

import app.storage.ColorPrefs;

import events.DrawItemAddedEvent;

import annotation.Ellipse;

import de.greenrobot.event.EventBus;

public class EllipseTool extends BaseTool {

    /**
     * Static, so one drawer is shared by every EllipseTool instance.
     */
    private static final DashedEllipseDrawer drawer = new DashedEllipseDrawer();

    /**
     * Current oval bounds in page coordinates; only onMove changes them, and commit reads them as
     * they were left by the last move.
     */
    private final RectF bounds = new RectF();
    /**
     * Bounds before the latest move, kept so the repaint also clears where the oval was.
     */
    private final RectF previousBounds = new RectF();
    private final RectF dirtyBounds = new RectF();

    private final ColorPrefs settings = AbstractApp.getRecentColors();

    private float startX;
    private float startY;
    private int color;
    private float strokeWidth;
    private Page2 page;

    public EllipseTool() {
        super(ToolType.ELLIPSE);
    }

    /**
     * Repaints old and new ovals together, grown by half the stroke width on every side because
     * the outline is stroked across the edge; for example strokeWidth 4 grows the rectangle by 2
     * each way.
     */
    private void updateBounds() {
        dirtyBounds.set(previousBounds);
        dirtyBounds.union(bounds);
        float inset = strokeWidth / 2f;
        dirtyBounds.inset(-inset, -inset);

        invalidate(dirtyBounds);
    }

    @Override
    public boolean cancel() {
        active = false;

        updateBounds();

        return false;
    }

    @Override
    public boolean commit() {
        Ellipse ellipse = new Ellipse();
        ellipse.setOval(bounds);
        ellipse.setColor(color);
        ellipse.setWeight(strokeWidth);

        EventBus.getDefault().post(new DrawItemAddedEvent(this, ellipse));

        // Needs the page set by onStart.
        page.getLayer().queueAppendItemWithListener(ellipse, new BusPostAction(ellipse));
        active = false;

        invalidate(ellipse.getBounds());
        return false;
    }

    @Override
    public float getSize() {
        // Reports the drawer's default width in centimetres at the page's zoom, using zoom 1
        // before any page is known.
        float pixels = drawer.getDefaultWidth();
        float ratio = page == null ? 1f : page.getMetadata().getZoom();

        return DisplayUnits.pixelsToCm(pixels, ratio);
    }

    @Override
    protected boolean onMove(float x, float y, float pressure, long time) {
        // From here on x and y are offsets from the anchor.
        x -= startX;
        y -= startY;

        previousBounds.set(bounds);

        float width = strokeWidth / 2;

        // Shrink each side by half the stroke width, keeping a tiny size in the drag direction
        float signx = Math.signum(x);
        // Example with strokeWidth 4 (width 2): x = 10 gives 8; x = -1 gives -0.01, keeping the
        // drag's sign; x = 0 has sign 0 and stays 0.
        if (signx * x - width < 0)
            x = signx * 0.01f;
        else
            x -= signx * width;

        float signy = Math.signum(y);
        if (signy * y - width < 0)
            y = signy * 0.01f;
        else
            y -= signy * width;

        bounds.set(startX, startY, startX + x, startY + y);
        // sort swaps edges when the drag goes up or left, so left <= right and top <= bottom.
        bounds.sort();

        updateBounds();

        return false;
    }

    @Override
    protected boolean onStart(float x, float y, float pressure, long time, Page2 page) {
        this.page = page;
        startX = x;
        startY = y;
        // Color is read once per drag, so a color change during a drag applies to the next one.
        color = settings.getLastColor(this.getToolType());
        active = true;

        return false;
    }

    public int getColor() {
        return color;
    }

    @Override
    public DashedEllipseDrawer getDrawer() {
        return drawer;
    }

    public RectF getBounds() {
        return bounds;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * Affects the next committed ellipse and the repaint padding, but not getSize.
     */
    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }
}
