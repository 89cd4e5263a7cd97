/*
 * Resizes the current selection by dragging a handle, taking one of three paths depending on what
 * is selected. For a single line, a copy has its start or end point moved. For a single text item,
 * the item is stretched horizontally only. Anything else is scaled as a rectangle, with corner
 * handles keeping the aspect ratio. onStart claims the tool and records the fixed edge, pivot,
 * margins and startBounds. Each onMove rewrites the selection's fitted and selection bounds as a
 * live preview. commit, which cancel also calls, turns the final bounds into a queued layer change
 * and releases the tool.
 */
package com.aldabex.take.notes.tools;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.aldabex.take.notes.controller.ToolType;
import com.aldabex.take.notes.ui.drawers.Action;
import com.aldabex.take.notes.utils.AnalyticsEvents;
import com.aldabex.takenotes.data.Page2;

import annotation.BaseItem;
import annotation.LineItem;
import annotation.TextItem;
import annotation.Transformable;

import events.TextEditCancelEvent;
import de.greenrobot.event.EventBus;

import java.util.Arrays;

public class SelectionResizeTool extends AbstractSelectionTool {

    private boolean  startAnchorDragged = false;
    private boolean  endAnchorDragged   = false;
    private LineItem selectedLine       = null;
    private LineItem lineCopy           = null;

    /**
     * Handed to the layer with the line replacement in endLineDrag; it runs cancelResize, which
     * deactivates the tool, releases it from the selection, recycles the selection bitmap and
     * repaints the selection bounds.
     */
    private final Action redrawCallback = this::cancelResize;

    /**
     * fixedX and fixedY are the scratch-bounds edges opposite the touched side, which stay put
     * during the drag. pivotX and pivotY are the matching fitted-bounds edges and serve as the
     * scale origin in resizeRect and resizeText.
     */
    private float fixedX            = 0.0f;
    private float fixedY            = 0.0f;
    private float pivotX            = 0.0f;
    private float pivotY            = 0.0f;
    private float downX             = 0.0f;
    private float downY             = 0.0f;
    private float aspectRatio       = 0.0f;
    private final RectF startBounds = new RectF();
    /**
     * Gaps between the fitted bounds and the scratch bounds on each side, captured at touch-down
     * and kept constant while the preview is recomputed.
     */
    private float topMargin         = 0.0f;
    private float bottomMargin      = 0.0f;
    private float leftMargin        = 0.0f;
    private float rightMargin       = 0.0f;
    private boolean cornerDrag      = false;
    private boolean edgeDrag        = false;

    /**
     * These shadow BaseTool's private fields and hold the latest pointer position, which commit
     * uses as the end of the drag.
     */
    private float lastX, lastY;

    public SelectionResizeTool(final Selection selection) {
        super(ToolType.SELECTION_RESIZE, selection);
    }

    private void beginRectDrag(final float x, final float y) {
        // Only freeform-only selections are set up; otherwise the fields keep values from an
        // earlier gesture.
        if (!selection.isFreeformOnly()) return;
        final RectF scratchBounds = selection.getScratchBounds();
        final RectF fittedBounds = selection.getFittedBounds();
        final Selection.RectAnchor anchor = selection.findRectAnchor(x, y);
        cornerDrag = false;
        edgeDrag = false;
        // Middle-left and middle-right anchors set edgeDrag, and corners set cornerDrag. Any other
        // anchor leaves both false, which the resize code treats as a vertical-only drag.
        switch (anchor) {
            case LEFT_MIDDLE:
            case RIGHT_MIDDLE:
                edgeDrag = true;
                break;
            case LEFT_TOP:
            case LEFT_BOTTOM:
            case RIGHT_TOP:
            case RIGHT_BOTTOM:
                cornerDrag = true;
                break;
        }
        downX = x;
        downY = y;
        // A touch in the left half fixes the right edge, and vice versa; e.g. scratch bounds
        // 0..100 touched at x = 20 give fixedX = 100 and pivotX = fitted right.
        if (x < scratchBounds.left + scratchBounds.width() / 2f) {
            fixedX = scratchBounds.right;
            pivotX = fittedBounds.right;
        } else {
            fixedX = scratchBounds.left;
            pivotX = fittedBounds.left;
        }
        if (y < scratchBounds.top + scratchBounds.height() / 2f) {
            fixedY = scratchBounds.bottom;
            pivotY = fittedBounds.bottom;
        } else {
            fixedY = scratchBounds.top;
            pivotY = fittedBounds.top;
        }
        leftMargin = fittedBounds.left - scratchBounds.left;
        rightMargin = scratchBounds.right - fittedBounds.right;
        topMargin = fittedBounds.top - scratchBounds.top;
        bottomMargin = scratchBounds.bottom - fittedBounds.bottom;
        startBounds.set(fittedBounds);
        // Width over height of the fitted bounds at touch-down; corner drags keep this ratio.
        aspectRatio = fittedBounds.width() / fittedBounds.height();
    }

    private void beginLineDrag(final float x, final float y) {
        // The cast assumes the first selected item is the LineItem; callers only come here when
        // isSingleLineSelected is true.
        selectedLine = (LineItem) selection.getSelected()[0];
        lineCopy = selectedLine.copy();
        startAnchorDragged = false;
        endAnchorDragged = false;
        // If the anchor is neither START nor END, both flags stay false and dragLineEnd moves no
        // endpoint.
        final Selection.LineAnchor anchor = selection.findLineAnchor(x, y);
        switch (anchor) {
            case START:
                startAnchorDragged = true;
                break;
            case END:
                endAnchorDragged = true;
                break;
        }
        // The selection now shows the copy while the original stays on the layer until endLineDrag
        // queues the replacement.
        selection.setSelection(document, lineCopy);
    }

    private void resizeCorner(final float x, final float y) {
        if (!selection.isFreeformOnly()) return;
        // The old selection bounds are saved first so the area the preview leaves is repainted
        // along with the new one.
        selectionBounds.set(selection.getSelectionBounds());
        final RectF bounds = selection.getSelectionBounds();
        final RectF fittedBounds = selection.getFittedBounds();
        // Edge handles move along one axis only; the other keeps the touch-down position
        final float x2 = cornerDrag ? x : (edgeDrag ? x : downX);
        final float y2 = cornerDrag ? y : (edgeDrag ? downY : y);
        final boolean left = x2 < fixedX;
        final boolean up = y2 < fixedY;
        final float rawDX = x2 - fixedX;
        final float rawDY = y2 - fixedY;
        final float deltaXRight = leftMargin + rightMargin;
        final float deltaYBottom = topMargin + bottomMargin;
        // The clamp keeps the span from the fixed edge at least 0.01 wider than both margins, so
        // the fitted width stays positive after the margins are removed. For example, margins 5
        // and 5, fixedX = 100 and pointer at 95 give rawDX = -5, which becomes -10.01, leaving
        // fitted 94.99..95.
        final float side = Math.signum(rawDX);
        final float dx = (side * rawDX < 0.01f + deltaXRight)
                ? (side * (0.01f + deltaXRight))
                : rawDX;
        final float topSide = Math.signum(rawDY);
        final float dy = (topSide * rawDY < 0.01f + deltaYBottom)
                ? (topSide * (0.01f + deltaYBottom))
                : rawDY;
        // Built from the fixed edge, sorted so a drag past fixedX still yields left < right, then
        // shrunk by the margins to get the new fitted area.
        fittedBounds.set(fixedX, fixedY, fixedX + dx, fixedY + dy);
        fittedBounds.sort();
        fittedBounds.left += leftMargin;
        fittedBounds.right -= rightMargin;
        fittedBounds.top += topMargin;
        fittedBounds.bottom -= bottomMargin;
        final float deltaWidth = fittedBounds.width() - startBounds.width();
        final float deltaHeight = fittedBounds.height() - startBounds.height();
        float newWidth;
        float newHeight;
        // A corner drag follows whichever axis grew more in height units. For example, start
        // 100x50 (ratio 2) stretched to 140x60 gives 40 / 2 = 20 > 10, so the width wins: 140 wide
        // and 70 high.
        if (cornerDrag) {
            if (deltaWidth / aspectRatio > deltaHeight) {
                newWidth = startBounds.width() + deltaWidth;
                newHeight = newWidth / aspectRatio;
            } else {
                newHeight = startBounds.height() + deltaHeight;
                newWidth = aspectRatio * newHeight;
            }
        } else if (edgeDrag) {
            newWidth = fittedBounds.width();
            newHeight = startBounds.height();
        } else {
            newWidth = startBounds.width();
            newHeight = fittedBounds.height();
        }
        // The new size is re-anchored from the side nearest the fixed edge, so that side stays
        // still while the far side moves.
        if (left) {
            fittedBounds.left = fittedBounds.right - newWidth;
        } else {
            fittedBounds.right = fittedBounds.left + newWidth;
        }
        if (up) {
            fittedBounds.top = fittedBounds.bottom - newHeight;
        } else {
            fittedBounds.bottom = fittedBounds.top + newHeight;
        }
        // The selection bounds are the fitted bounds plus the margins, pulled in by the handle
        // size on each side.
        final float handleSize = selection.getHandleSize();
        bounds.left = fittedBounds.left - leftMargin + handleSize;
        bounds.right = fittedBounds.right + rightMargin - handleSize;
        bounds.top = fittedBounds.top - topMargin + handleSize;
        bounds.bottom = fittedBounds.bottom + bottomMargin - handleSize;
        invalidate(selectionBounds);
        invalidate(bounds);
    }

    /**
     * Preview for a single text item: only the width follows the pointer, and the height is reset
     * to the touch-down height below the top.
     */
    private void resizeEdge(final float x) {
        if (!selection.isFreeformOnly()) return;
        selectionBounds.set(selection.getSelectionBounds());
        final RectF bounds = selection.getSelectionBounds();
        final RectF fittedBounds = selection.getFittedBounds();
        final float x2 = x;
        final float y2 = downY;
        final boolean left = x2 < fixedX;
        final float rawDX = x2 - fixedX;
        final float deltaXRight = leftMargin + rightMargin;
        final float side = Math.signum(rawDX);
        // Same minimum-width clamp as resizeCorner, so the fitted width stays positive.
        final float dx = (side * rawDX < 0.01f + deltaXRight)
                ? (side * (0.01f + deltaXRight))
                : rawDX;
        fittedBounds.set(fixedX, fixedY, fixedX + dx, y2 + fixedY);
        fittedBounds.sort();
        fittedBounds.left += leftMargin;
        fittedBounds.right -= rightMargin;
        fittedBounds.top += topMargin;
        fittedBounds.bottom -= bottomMargin;
        final float newWidth = fittedBounds.width();
        final float newHeight = startBounds.height();
        if (left) {
            fittedBounds.left = fittedBounds.right - newWidth;
        } else {
            fittedBounds.right = fittedBounds.left + newWidth;
        }
        fittedBounds.bottom = fittedBounds.top + newHeight;
        final float handleSize = selection.getHandleSize();
        bounds.left = fittedBounds.left - leftMargin + handleSize;
        bounds.right = fittedBounds.right + rightMargin - handleSize;
        bounds.top = fittedBounds.top - topMargin + handleSize;
        bounds.bottom = fittedBounds.bottom + bottomMargin - handleSize;
        invalidate(selectionBounds);
        invalidate(bounds);
    }

    /**
     * Used only as the listener for the line replacement queued in endLineDrag.
     */
    private void cancelResize() {
        active = false;
        selection.releaseTool(this);
        selection.recycleBitmap();
        final RectF bounds = selection.getSelectionBounds();
        invalidate(bounds);
    }

    private void resizeRect(final float x2, final float y2) {
        // A selection that is not freeform-only is released and logged instead of being
        // transformed.
        if (!selection.isFreeformOnly()) {
            active = false;
            selection.releaseTool(this);
            AnalyticsEvents.logException(new IllegalStateException("Selection not resizable"));
            return;
        }
        final BaseItem[] items = this.selection.getSelected();
        final RectF boundsToInvalidate = this.selection.getSelectionBounds();
        final RectF fittedBounds = selection.getFittedBounds();
        float x = cornerDrag ? x2 : (edgeDrag ? x2 : downX);
        float y = cornerDrag ? y2 : (edgeDrag ? downY : y2);
        final float deltaXRight = leftMargin + rightMargin;
        final float deltaYBottom = topMargin + bottomMargin;
        // The scale is the preview size over the touch-down size. A zero, NaN or infinite ratio,
        // such as from a zero-width start, falls back to 1 so the matrix stays usable.
        float sx = fittedBounds.width() / startBounds.width();
        float sy = fittedBounds.height() / startBounds.height();
        if (Float.isInfinite(sx) || Float.isNaN(sx) || sx == 0f) sx = 1f;
        if (Float.isInfinite(sy) || Float.isNaN(sy) || sy == 0f) sy = 1f;
        float dx = 0f;
        float dy = 0f;
        // Mirror the items when the pointer has crossed the fixed edge
        if ((fixedX - x) * (fixedX - downX) < 0.0f) {
            sx *= -1;
            // Mirroring about the pivot, which sits one margin inside the fixed edge, lands the
            // items short by both margins; shifting by their sum puts the far margin at the fixed
            // edge.
            dx = x < fixedX ? -deltaXRight : deltaXRight;
        }
        if ((fixedY - y) * (fixedY - downY) < 0.0f) {
            sy *= -1;
            dy = y < fixedY ? -deltaYBottom : deltaYBottom;
        }
        final Matrix matrix = new Matrix();
        matrix.setScale(sx, sy, pivotX, pivotY);
        matrix.postTranslate(dx, dy);
        // Arrays.copyOf retypes the array as Transformable[]; an element that is not Transformable
        // would throw ArrayStoreException.
        this.document.getLayer().queueTransformItems(Arrays.copyOf(items, items.length,
                Transformable[].class), matrix, sx, sy);
        this.invalidate(boundsToInvalidate);
        this.active = false;
        this.selection.releaseTool(this);
        // Reselecting after the queued transform rebuilds the selection for the moved items.
        this.selection.reselect();
    }

    private void endLineDrag() {
        // The original line is swapped for the edited copy, and redrawCallback finishes the tool
        // afterward; the fields are cleared so no stale line outlives the gesture.
        document.getLayer().queueReplaceItemsWithListener(redrawCallback, selectedLine, lineCopy);
        selectedLine = null;
        lineCopy = null;
    }

    private void dragLineEnd(final float x2, final float y2) {
        if (startAnchorDragged) {
            lineCopy.setStart(x2, y2);
        }
        else if (endAnchorDragged) {
            lineCopy.setEnd(x2, y2);
        }
        selectionBounds.set(selection.getSelectionBounds());
        // The fitted bounds follow the stroke extent and the selection bounds follow the geometry.
        // Both old and new bounds are invalidated so the handles repaint.
        selection.getFittedBounds().set(lineCopy.getStrokeBounds());
        selection.getSelectionBounds().set(lineCopy.getBounds());
        invalidate(selectionBounds);
        invalidate(selection.getSelectionBounds());
    }

    private void beginTextResize(final float x, final float y) {
        if (!selection.isFreeformOnly()) return;
        final RectF scratchBounds = selection.getScratchBounds();
        final RectF fittedBounds = selection.getFittedBounds();
        final Selection.TextAnchor anchor = selection.findTextAnchor(x, y);
        cornerDrag = false;
        edgeDrag = false;
        // Only the middle handles set edgeDrag; corners leave both flags false here, and text
        // resizing stays horizontal in any case.
        switch (anchor) {
            case LEFT_MIDDLE:
            case RIGHT_MIDDLE:
                edgeDrag = true;
                break;
        }
        downX = x;
        downY = y;
        if (x < scratchBounds.left + scratchBounds.width() / 2f) {
            fixedX = scratchBounds.right;
            pivotX = fittedBounds.right;
        } else {
            fixedX = scratchBounds.left;
            pivotX = fittedBounds.left;
        }
        // The top edge is always fixed for text, so the item grows or shrinks to the side only.
        fixedY = scratchBounds.top;
        pivotY = fittedBounds.top;
        leftMargin = fittedBounds.left - scratchBounds.left;
        rightMargin = scratchBounds.right - fittedBounds.right;
        topMargin = fittedBounds.top - scratchBounds.top;
        bottomMargin = scratchBounds.bottom - fittedBounds.bottom;
        startBounds.set(fittedBounds);
        aspectRatio = fittedBounds.width() / fittedBounds.height();
    }

    private void resizeText(final float x2) {
        if (!selection.isFreeformOnly()) {
            active = false;
            selection.releaseTool(this);
            AnalyticsEvents.logException(new IllegalStateException("Selection not resizable"));
            return;
        }
        final BaseItem[] items = this.selection.getSelected();
        final TextItem textItem = (TextItem) items[0];
        final RectF boundsToInvalidate = this.selection.getSelectionBounds();
        final RectF fittedBounds = selection.getFittedBounds();
        final float x = x2;
        final float deltaXRight = leftMargin + rightMargin;
        // Same ratio and fallback as resizeRect, but only on x; the vertical scale passed to the
        // matrix and transform is 1.
        float sx = fittedBounds.width() / startBounds.width();
        if (Float.isInfinite(sx) || Float.isNaN(sx) || sx == 0f) sx = 1f;
        float dx = 0f;
        if ((fixedX - x) * (fixedX - downX) < 0.0f) {
            sx *= -1;
            dx = x < fixedX ? -deltaXRight : deltaXRight;
        }
        final Matrix matrix = new Matrix();
        matrix.setScale(sx, 1f, pivotX, pivotY);
        matrix.postTranslate(dx, 0f);
        // The copy is transformed and swapped in, and the selection moves to the copy. Unlike
        // resizeRect, there is no reselect.
        final TextItem copy = textItem.copy();
        copy.transform(matrix, sx, 1f);
        this.document.getLayer().queueReplaceItems(textItem, copy);
        this.selection.setSelection(document, copy);
        this.invalidate(boundsToInvalidate);
        this.active = false;
        this.selection.releaseTool(this);
    }

    @Override
    public boolean cancel() {
        // Cancelling applies the current drag exactly as commit does.
        return commit();
    }

    @Override
    public boolean commit() {
        // The branch order matches onStart and onMove, so each gesture ends on the path it began
        // on, assuming the selection kind has not changed since touch-down.
        if (selection.isSingleLineSelected()) {
            endLineDrag();
        } else if (selection.isSingleTextSelected()) {
            resizeText(lastX);
        } else {
            resizeRect(lastX, lastY);
        }
        return false;
    }

    @Override
    protected boolean onMove(final float x, final float y, final float pressure,
                             final long timestamp) {
        lastX = x;
        lastY = y;
        if (selection.isSingleLineSelected()) {
            dragLineEnd(lastX, lastY);
        } else if (selection.isSingleTextSelected()) {
            resizeEdge(lastX);
        } else {
            resizeCorner(lastX, lastY);
        }
        return false;
    }

    @Override
    protected boolean onStart(final float x, final float y, final float pressure,
                              final long timestamp, final Page2 doc) {
        // Any open text edit is ended before resizing so editing and resizing do not act on the
        // item at the same time.
        if (selection.hasSingleEditableText()) {
            EventBus.getDefault().post(new TextEditCancelEvent());
        }
        // The document is stored before the begin methods run, because beginLineDrag passes it to
        // setSelection.
        this.document = doc;
        active = true;
        selection.claimTool(this);
        lastX = x;
        lastY = y;
        if (selection.isSingleLineSelected())
            beginLineDrag(x, y);
        else if (selection.isSingleTextSelected())
            beginTextResize(x, y);
        else
            beginRectDrag(x, y);
        return false;
    }

}
