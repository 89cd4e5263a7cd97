/*
 * Erases whole Stroke and Ellipse items that the eraser touches while the pointer moves, queueing
 * each removal on the page layer. onStart binds to the page's layer, resets the count and erases
 * at touch-down. Each onMove calls erase, which uses a circle test when the step is shorter than
 * the eraser radius and a swept travel-area test otherwise, so fast movements do not skip items.
 * commit groups the gesture's removals when there are several, while cancel calls undo once per
 * counted removal.
 */
package com.aldabex.take.notes.tools;

import android.content.Context;
import android.graphics.RectF;
import android.util.Log;

import com.aldabex.take.notes.controller.ToolType;
import com.aldabex.take.notes.ui.drawers.EraserDrawer2;
import com.aldabex.take.notes.ui.utils.DisplayUnits;
import com.aldabex.take.notes.utils.DebugFlags;
import com.aldabex.take.notes.utils.GeometryUtils;
import com.aldabex.takenotes.data.Page2;

import annotation.BaseItem;
import annotation.Ellipse;
import annotation.Item;
import annotation.Stroke;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StrokeEraserTool extends AbstractEraserTool {

    private static final String TAG = "t";
    private final EraserDrawer2 drawer;
    private final List<BaseItem> erasedItems = new ArrayList<>();
    private int erasedCount;

    public StrokeEraserTool(final Context context) {
        super(ToolType.STROKE_ERASER);
        drawer = new EraserDrawer2(context);
    }

    private boolean erase(final float x, final float y) {
        // currentPoint takes the previous position and startPoint the new one. The old eraser
        // rectangle is invalidated before the update and the new one after, so both areas repaint.
        currentPoint.set(startPoint);
        invalidate(currentEraserRect);
        startPoint.setX(x);
        startPoint.setY(y);
        updateEraserRects();
        updateTravelBounds();
        invalidate(currentEraserRect);
        // A step shorter than the eraser radius is covered by the circle at the new point. A
        // longer step is tested against the whole travel area between the two points.
        if (GeometryUtils.squaredDistance(currentPoint, startPoint) < eraserRadiusSquared) {
            Item item;
            for (final Iterator iterator = board.getItems().iterator(); iterator.hasNext(); ) {
                item = (BaseItem) iterator.next();
                // Cheap rectangle rejection before the exact stroke or ellipse test; item types
                // other than Stroke and Ellipse are ignored.
                if (!RectF.intersects(item.getBounds(), currentEraserRect)) {
                    continue;
                }
                if (item instanceof Stroke) {
                    if (DebugFlags.logEnabled) {
                        Log.d(TAG, "eraser bounds intersects stroke bounds");
                        Log.d(TAG, "at " + currentPoint + " and " + startPoint);
                    }
                    final Stroke stroke = (Stroke) item;
                    if (eraserContainsStroke(stroke) || eraserHitsStroke(stroke)) {
                        erasedItems.add(stroke);
                        erasedCount++;
                        if (DebugFlags.logEnabled) {
                            Log.d(TAG, "circleIntersectsStroke() returned true");
                        }
                    }
                    if (DebugFlags.logEnabled) {
                        Log.d(TAG, "circleIntersectsStroke() returned false");
                    }
                } else if (item instanceof Ellipse) {
                    if (DebugFlags.logEnabled) {
                        Log.d(TAG, "eraser bounds intersects ellipse bounds");
                    }
                    final Ellipse ellipse = (Ellipse) item;
                    if (eraserContainsEllipse(ellipse) || eraserHitsEllipse(ellipse)) {
                        if (DebugFlags.logEnabled) {
                            Log.d(TAG, "eraser intersects ellipse");
                            Log.d(TAG, "eraser: " + currentEraserRect);
                        }
                        erasedItems.add(ellipse);
                        erasedCount++;
                    }
                }
            }
        } else {
            if (DebugFlags.logEnabled) {
                Log.d(TAG, "Using travel quad");
            }
            Item item;
            // Same scan, but items are first culled against travelBounds, the box around the swept
            // area.
            for (final Iterator iterator = board.getItems().iterator(); iterator.hasNext(); ) {
                item = (BaseItem) iterator.next();
                if (!RectF.intersects(item.getBounds(), travelBounds)) {
                    continue;
                }
                if (item instanceof Stroke) {
                    if (DebugFlags.logEnabled) {
                        Log.d(TAG, "eraser rectangle bounds intersects stroke bounds");
                        Log.d(TAG, "at " + currentPoint + " and " + startPoint);
                    }
                    final Stroke stroke = (Stroke) item;
                    if (travelHitsStroke(stroke)) {
                        erasedItems.add(stroke);
                        erasedCount++;
                        if (DebugFlags.logEnabled) {
                            Log.d(TAG, "rectangleIntersectsStroke() returned true");
                        }
                    }
                    if (DebugFlags.logEnabled) {
                        Log.d(TAG, "rectangleIntersectsStroke() returned false");
                    }
                } else if (item instanceof Ellipse) {
                    final Ellipse ellipse = (Ellipse) item;
                    if (DebugFlags.logEnabled) {
                        Log.d(TAG, "eraser travel quad bounds intersects ellipse bounds");
                    }
                    if (travelContainsEllipse(ellipse) || travelHitsEllipse(ellipse)) {
                        if (DebugFlags.logEnabled) {
                            Log.d(TAG, "eraser travel quad intersects ellipse");
                            Log.d(TAG, "travel quad: " + travelIntersection);
                        }
                        erasedItems.add(ellipse);
                        erasedCount++;
                    }
                }
            }
        }
        // Hits are removed only after the scan of board.getItems() has finished. The list is
        // cleared each call, so erasedItems holds just this step's hits while erasedCount keeps
        // the total for the gesture.
        for (final BaseItem eraserItem : erasedItems) {
            board.queueRemoveItem(eraserItem);
        }
        erasedItems.clear();
        return false;
    }

    @Override
    public boolean cancel() {
        active = false;
        // One undo per item removed in this gesture; e.g. three erased strokes trigger three undo
        // calls.
        for (int i = 0; i < erasedCount; i++) {
            board.undo();
        }
        erasedCount = 0;
        erasedItems.clear();
        invalidate(currentEraserRect);
        return false;
    }

    @Override
    public boolean commit() {
        active = false;
        // queueGroupLast is called only when more than one item was erased. With 0 or 1, nothing
        // is called.
        if (erasedCount > 1) {
            board.queueGroupLast(erasedCount);
        }
        // The count is reset so a later cancel does not undo removals that are already committed.
        erasedCount = 0;
        invalidate(currentEraserRect);
        return false;
    }

    @Override
    public EraserDrawer2 getDrawer() {
        return drawer;
    }

    /**
     * Converts the drawer's stroke width in pixels to cm at the page zoom, or at zoom 1 before any
     * page is bound; BaseTool.invalidate pads by this value.
     */
    @Override
    public float getSize() {
        return DisplayUnits.pixelsToCm(drawer.getStrokeWidth(),
                (document != null) ? document.getMetadata().getZoom() : 1f);
    }

    @Override
    protected boolean onMove(final float x, final float y, final float pressure,
                             final long timestamp) {
        erase(x, y);
        return false;
    }

    @Override
    protected boolean onStart(final float x, final float y, final float pressure,
                              final long timestamp, final Page2 doc) {
        active = true;
        document = doc;
        board = doc.getLayer();
        // Both points start at the touch-down position, so the first erase has zero travel and
        // uses the circle test.
        startPoint.set(x, y);
        currentPoint.set(x, y);
        erasedCount = 0;
        if (DebugFlags.logEnabled)
            Log.d(TAG, String.format("start: radius = %f at (%f, %f)", eraserRadius, x, y));
        erase(x, y);
        return false;
    }

}
