/*
 * Places a text cursor and opens a text item for editing. While the pointer is down, it repaints a
 * zero-width caret rectangle from the point up by the font ascent. On commit, it takes the
 * smallest text item under the last point, or a new empty TextItem there, selects it through the
 * ToolController and posts a TextEditRequestEvent with the point's offset inside the item. The
 * ascent is measured at onStart from the current fontSize, so setFontSize takes effect on the next
 * gesture, and the color is read from recent colors each time.
 */
package com.aldabex.take.notes.tools;

import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;

import com.aldabex.take.notes.application.AbstractApp;
import com.aldabex.take.notes.controller.ToolController;
import com.aldabex.take.notes.controller.ToolType;
import com.aldabex.take.notes.ui.drawers.TextDrawer;
import com.aldabex.take.notes.ui.utils.DisplayUnits;
import com.aldabex.takenotes.data.Page2;

import app.storage.ColorPrefs;

import annotation.BaseItem;
import annotation.Item;
import annotation.TextItem;

import events.TextEditRequestEvent;
import de.greenrobot.event.EventBus;

import java.util.List;

public class TextTool extends BaseTool {

    private static final TextPaint TEXT_PAINT = TextItem.createPaint();
    private static final Paint.FontMetrics FONT_METRICS = new Paint.FontMetrics();
    private static final TextDrawer DRAWER = new TextDrawer();
    private final ColorPrefs colorPrefs;
    private final RectF dirtyRect = new RectF();
    private final ToolController controller;
    private Page2 document;
    private int color;
    private float lastX;
    private float lastY;
    private float fontSize;
    private float ascent;

    /**
     * The paint and metrics are static and shared by every instance, hence the lock. Points are
     * converted to pixels, and the metric's negative top is negated and converted to cm; e.g. top
     * = -20 px gives 20 * cmPerPixel.
     */
    private static float measureAscent(final float fontSize) {
        synchronized (TEXT_PAINT) {
            TEXT_PAINT.setTextSize(fontSize * DisplayUnits.pixelsPerPoint);
            TEXT_PAINT.getFontMetrics(FONT_METRICS);
            return -FONT_METRICS.top * DisplayUnits.cmPerPixel;
        }
    }

    public TextTool(final ToolController controller) {
        super(ToolType.TEXT);
        this.controller = controller;
        colorPrefs = AbstractApp.getRecentColors();
    }

    /**
     * Scans from the last item back to the first and keeps the smallest-area TextItem whose bounds
     * contain the point. Ties keep the later item, since only a strictly smaller area replaces the
     * match. Returns null without a document, a layer or any hit.
     */
    private TextItem findTextAt(final float cx, final float cy) {
        if (document != null && document.getLayer() != null) {
            final List<BaseItem> items = document.getLayer().getItems();
            TextItem bestMatch = null;
            float minArea = 0;
            for (int i = items.size() - 1; i >= 0; i--) {
                final Item item = items.get(i);
                final RectF bounds = item.getBounds();
                if (item instanceof TextItem && bounds.contains(cx, cy)) {
                    final float area = bounds.width() * bounds.height();
                    if (bestMatch == null || area < minArea) {
                        bestMatch = (TextItem) item;
                        minArea = area;
                    }
                }
            }
            return bestMatch;
        }
        return null;
    }

    @Override
    public boolean cancel() {
        active = false;
        dirtyRect.set(lastX, lastY - ascent, lastX, lastY);
        invalidate(dirtyRect);
        return false;
    }

    @Override
    public boolean commit() {
        TextItem matchingItem = findTextAt(lastX, lastY);
        if (matchingItem == null)
            matchingItem = new TextItem("", color, fontSize, lastX, lastY - ascent, 0f);
        controller.selectStrokes(matchingItem);
        final RectF boundsLocal = matchingItem.getBounds();
        // The edit position is passed relative to the item's top-left corner.
        EventBus.getDefault().post(new TextEditRequestEvent(matchingItem,
                lastX - boundsLocal.left, lastY - boundsLocal.top));
        active = false;
        dirtyRect.set(lastX, lastY - ascent, lastX, lastY);
        invalidate(dirtyRect);
        return false;
    }

    @Override
    public float getSize() {
        return DisplayUnits.pixelsToCm(DRAWER.getStrokeWidth(),
                (document != null) ? document.getMetadata().getZoom() : 1f);
    }

    @Override
    protected boolean onMove(final float cx, final float cy, final float pressure,
                             final long timeStamp) {
        final float prevX = lastX;
        final float prevY = lastY;
        lastX = cx;
        lastY = cy;
        // The caret rectangle at the previous point is joined with the new one so both the old and
        // new caret areas repaint.
        dirtyRect.set(prevX, prevY - ascent, prevX, prevY);
        dirtyRect.union(lastX, lastY - ascent, lastX, lastY);
        invalidate(dirtyRect);
        return false;
    }

    @Override
    protected boolean onStart(final float cx, final float cy, final float pressure,
                              final long timeStamp, final Page2 doc) {
        // The document is stored before invalidate, because getSize reads its zoom to size the
        // repaint padding.
        document = doc;
        lastX = cx;
        lastY = cy;
        color = colorPrefs.getLastColor(getToolType());
        ascent = measureAscent(fontSize);
        active = true;
        dirtyRect.set(lastX, lastY - ascent, lastX, lastY);
        invalidate(dirtyRect);
        return false;
    }

    public float getBaseY() {
        return ascent;
    }

    public float getLastY() {
        return lastY;
    }

    public int getColor() {
        return color;
    }

    @Override
    public TextDrawer getDrawer() {
        return DRAWER;
    }

    public float getFontSize() {
        return fontSize;
    }

    public float getLastX() {
        return lastX;
    }

    public void setFontSize(final float fontSize) {
        this.fontSize = fontSize;
    }

}
