/*
 * Holds the items selected on a page and the geometry that selection tools work with. setSelection
 * hides each item in the page layer and grows selectionBounds and the stroke-only fittedBounds. It
 * then sorts items into typed lists and posts a SelectionChangedEvent for the dirty area, padded
 * by the handle inset. clear undoes all of this and shows the items again. A tool takes exclusive
 * ownership through claimTool and releaseTool. The anchor finders map a touch point to a handle,
 * using pixel tolerances converted to cm at the page zoom.
 */
package com.aldabex.take.notes.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;

import com.aldabex.take.notes.ui.drawers.Drawable;
import com.aldabex.take.notes.ui.drawers.SelectionDrawer;
import com.aldabex.take.notes.ui.utils.DisplayUnits;
import com.aldabex.take.notes.utils.GeometryUtils;
import com.aldabex.takenotes.data.Layer;
import com.aldabex.takenotes.data.Page2;

import events.SelectionChangedEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import annotation.BaseItem;
import annotation.Colored;
import annotation.HighlighterStroke;
import annotation.ImageItem;
import annotation.LineItem;
import annotation.Point;
import annotation.TextItem;
import annotation.Transformable;
import annotation.Weighted;
import de.greenrobot.event.EventBus;

public class Selection implements Drawable {

    /**
     * One shared empty array, so the empty state allocates nothing and hasSelection sees length 0.
     */
    private static final BaseItem[] EMPTY_SELECTION = new BaseItem[0];

    /**
     * This is the array passed to setSelection, not a copy, and getSelected returns it directly.
     */
    private BaseItem[] selected = EMPTY_SELECTION;
    private Page2 page;

    private final RectF selectionBounds = new RectF();
    /**
     * Union of the stroke bounds of Transformable items only, merged by FittedRectF's rules.
     */
    private final FittedRectF fittedBounds = new FittedRectF();
    /**
     * selectionBounds grown by the handle size; it is recomputed by refreshScratchBounds before
     * each use.
     */
    private final RectF scratchBounds = new RectF();
    /**
     * Both sizes are in pixels; they are converted to cm at the current page zoom whenever they
     * are used.
     */
    private final int handleSize;
    private final int hitRadius;
    /**
     * This stays true until a non-Transformable item, or a text item among several, is selected;
     * clear resets it.
     */
    private boolean freeformOnly = true;
    /**
     * The single tool that holds the selection, or null.
     */
    private AbstractSelectionTool activeTool;
    /**
     * Typed views of selected, rebuilt by setSelection. texts, shapes and others are disjoint,
     * while allItems holds every Weighted item.
     */
    private final List<LineItem> lines = new ArrayList<>();
    private final List<TextItem> texts = new ArrayList<>();
    private final List<HighlighterStroke> shapes = new ArrayList<>();
    private final List<Weighted> others = new ArrayList<>();
    private final List<Weighted> allItems= new ArrayList<>();
    /**
     * Colored items; imageIds holds the set of their getColor values.
     */
    private final List<Colored> images = new ArrayList<>();
    private final Set<Integer> imageIds = new HashSet<>();

    /**
     * Area to repaint, built up by unions and emptied after each notifyBoundsChanged.
     */
    private final RectF dirtyBounds = new RectF();
    private final SelectionDrawer outlineDrawer;
    /**
     * Owned by the selection: recycleBitmap and clear release it.
     */
    private Bitmap bitmap = null;

    enum RectAnchor {
        NONE,
        LEFT_TOP,
        RIGHT_TOP,
        LEFT_BOTTOM,
        RIGHT_BOTTOM,
        TOP_MIDDLE,
        BOTTOM_MIDDLE,
        LEFT_MIDDLE,
        RIGHT_MIDDLE
    }

    enum LineAnchor {
        NONE,
        START,
        END
    }

    enum TextAnchor {
        NONE,
        LEFT_MIDDLE,
        RIGHT_MIDDLE
    }

    public Selection(Context context, float scale) {
        // For example, scale 1.5 gives handleSize ceil(22.5) = 23 px and hitRadius ceil(36) = 36
        // px. Rounding up keeps fractional sizes from shrinking.
        this.handleSize = (int) Math.ceil(15f * scale);
        this.hitRadius = (int) Math.ceil(scale * 24f);
        this.outlineDrawer = new SelectionDrawer(context);
    }

    private float hitTolerance() {
        // Falls back to zoom 1 before any page is set.
        return DisplayUnits.pixelsToCm((float) hitRadius, page != null ? page.getMetadata().getZoom() : 1.0f);
    }

    private void notifyBoundsChanged() {
        // grow the dirty area so the handles around the selection get redrawn too
        float inset = this.getTotalInset();
        // A negative inset expands the rect, so a 10 by 10 rect with inset 0.5 becomes 11 by 11.
        dirtyBounds.inset(-inset, -inset);
        EventBus.getDefault().post(new SelectionChangedEvent(this,
            dirtyBounds.left, dirtyBounds.top, dirtyBounds.right, dirtyBounds.bottom
        ));
        // Emptied so the next change starts a fresh area; the event received the four values, not
        // the rect.
        dirtyBounds.setEmpty();
    }

    private void refreshScratchBounds() {
        scratchBounds.set(selectionBounds);
        // Grows by the handle size so touches on handles drawn just outside the items still count.
        scratchBounds.inset(-this.getHandleSize(), -this.getHandleSize());
    }

    public boolean hasSingleEditableText() {
        // texts.get(0) exists here because isSingleTextSelected requires texts to be non-empty.
        return this.isSingleTextSelected() && this.texts.get(0).isEditing();
    }

    public boolean hitsAnyAnchor(float x, float y) {
        // A single line is tested by its end points and a single text by its side edges; any other
        // selection uses the rectangle handles.
        if (this.isSingleLineSelected()) {
            return this.findLineAnchor(x, y) != LineAnchor.NONE;
        }
        if (this.isSingleTextSelected()) {
            return this.findTextAnchor(x, y) != TextAnchor.NONE;
        }
        return this.findRectAnchor(x, y) != RectAnchor.NONE;
    }

    public boolean containsPoint(float x, float y) {
        this.refreshScratchBounds();
        return this.scratchBounds.contains(x, y);
    }

    public boolean isStrokeSelection() {
        return this.activeTool instanceof SelectionMoveTool;
    }

    public boolean isFreeformOnly() {
        return this.freeformOnly;
    }

    public boolean hasFittedWidth() {
        // The 0.005 threshold treats a near-zero extent as flat, so findRectAnchor offers no side
        // handles for it.
        return this.fittedBounds.width() > 0.005f;
    }

    public boolean hasFittedHeight() {
        return this.fittedBounds.height() > 0.005f;
    }

    public boolean hasValidAspect() {
        // Corner handles are allowed only when width over height lies strictly between 0.02 and
        // 50. For example, 10 by 0.1 gives 100 and fails. A zero height yields infinity or NaN,
        // and both fail.
        float ratio = this.fittedBounds.width() / this.fittedBounds.height();
        return ratio < 50f && ratio > 0.02f;
    }

    public boolean isShapeSelection() {
        return this.activeTool instanceof SelectionResizeTool;
    }

    public boolean isSingleLineSelected() {
        // With exactly one item and a non-empty lines list, that item is the line, which
        // findLineAnchor relies on when it casts selected[0].
        return this.hasLines() && this.selected.length == 1;
    }

    public boolean isSingleTextSelected() {
        return this.hasTexts() && this.selected.length == 1;
    }

    public void reselect() {
        // The array is read before setSelection clears it, so the same items are un-hidden, hidden
        // again and measured afresh.
        this.setSelection(page, this.getSelected());
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void select(Page2 page, List<BaseItem> items) {
        this.setSelection(page, items.toArray(new BaseItem[0]));
    }

    public void setSelection(Page2 page, BaseItem... items) {
        checks.Preconditions.checkNotNull(page);
        checks.Preconditions.checkNotNull(items);

        // Clearing first shows the previous items again and empties every list and bound, so the
        // unions below start from empty.
        if (this.hasSelection()) {
            this.clear();
        }

        this.page = page;

        Layer layer = page.getLayer();

        this.selected = items;
        for (BaseItem item : items) {
            // Items stay hidden in the layer while selected; clear makes them visible again.
            layer.setItemHidden(item, true);

            selectionBounds.union(item.getBounds());

            // Any non-Transformable item turns off freeform mode, and so does a text item in a
            // multi-item selection.
            if (!(item instanceof Transformable)) {
                this.freeformOnly = false;
            } else {
                if (item instanceof TextItem && items.length > 1) {
                    this.freeformOnly = false;
                }
                fittedBounds.union(((Transformable) item).getStrokeBounds());
            }

            // Only Weighted items enter the typed lists, so an item that isn't Weighted appears in
            // none of texts, shapes, others or allItems.
            if (item instanceof Weighted) {
                allItems.add((Weighted) item);
                if (item instanceof TextItem) {
                    texts.add((TextItem) item);
                } else if (item instanceof HighlighterStroke) {
                    shapes.add((HighlighterStroke) item);
                } else {
                    others.add((Weighted) item);
                }
            }

            if (item instanceof Colored) {
                Colored coloredItem = (Colored) item;
                imageIds.add(coloredItem.getColor());
                images.add(coloredItem);
            }

            if (item instanceof LineItem) {
                lines.add((LineItem) item);
            }
        }

        // The whole new selection is marked dirty; notifyBoundsChanged pads it by the handle
        // inset.
        dirtyBounds.union(selectionBounds);
        this.notifyBoundsChanged();
    }

    /**
     * The text item being edited changed: the bounds follow its new size, the items stay hidden.
     */
    public void onTextItemChanged() {
        // The old bounds are unioned before recomputing and the new ones after, so the repaint
        // covers the area whether the text shrank or grew. The typed lists are left as they are.
        dirtyBounds.union(selectionBounds);
        selectionBounds.setEmpty();
        fittedBounds.setEmpty();
        for (BaseItem item : this.selected) {
            selectionBounds.union(item.getBounds());
            if (item instanceof Transformable) {
                fittedBounds.union(((Transformable) item).getStrokeBounds());
            }
        }
        dirtyBounds.union(selectionBounds);
        this.notifyBoundsChanged();
    }

    public void onTextEditingEnded() {
        onTextItemChanged();
    }

    /**
     * Only one tool at a time: the first claimer wins, and later claims return false until it
     * releases.
     */
    boolean claimTool(AbstractSelectionTool tool) {
        if (this.activeTool != null) {
            return false;
        }
        this.activeTool = tool;
        return true;
    }

    boolean releaseTool(AbstractSelectionTool tool) {
        // Only the owning tool can release; a call from any other tool returns false and keeps
        // ownership unchanged.
        if (this.activeTool == tool) {
            this.activeTool = null;
            return true;
        }
        return false;
    }

    RectAnchor findRectAnchor(float x, float y) {
        this.refreshScratchBounds();

        float top = this.scratchBounds.top;
        float bottom = this.scratchBounds.bottom;
        float left = this.scratchBounds.left;
        float right = this.scratchBounds.right;

        float midY = top + ((bottom - top) / 2f);
        float midX = left + ((right - left) / 2f);

        float radius = this.hitTolerance();

        // Corners are tested before sides and win when both are in range. For example, with
        // tolerance 0.3 cm, a touch 0.2 cm from the left-top corner returns LEFT_TOP.
        if (this.hasValidAspect()) {
            if (GeometryUtils.distance(left, top, x, y) < radius) {
                return RectAnchor.LEFT_TOP;
            }
            if (GeometryUtils.distance(right, top, x, y) < radius) {
                return RectAnchor.RIGHT_TOP;
            }
            if (GeometryUtils.distance(left, bottom, x, y) < radius) {
                return RectAnchor.LEFT_BOTTOM;
            }
            if (GeometryUtils.distance(right, bottom, x, y) < radius) {
                return RectAnchor.RIGHT_BOTTOM;
            }
        }

        // Side positions come from scratchBounds, but whether side handles exist is decided by
        // fittedBounds. Left and right need a non-flat width; top and bottom need a non-flat
        // height.
        if (this.hasFittedWidth()) {
            if (GeometryUtils.distance(left, midY, x, y) < radius) {
                return RectAnchor.LEFT_MIDDLE;
            }
            if (GeometryUtils.distance(right, midY, x, y) < radius) {
                return RectAnchor.RIGHT_MIDDLE;
            }
        }

        if (this.hasFittedHeight()) {
            if (GeometryUtils.distance(midX, top, x, y) < radius) {
                return RectAnchor.TOP_MIDDLE;
            }
            if (GeometryUtils.distance(midX, bottom, x, y) < radius) {
                return RectAnchor.BOTTOM_MIDDLE;
            }
        }

        return RectAnchor.NONE;
    }

    LineAnchor findLineAnchor(float x, float y) {
        this.refreshScratchBounds();

        float radius = this.hitTolerance();

        final Point start, end;

        // The start point is tested first, so when both end points are within tolerance the start
        // wins.
        if (this.isSingleLineSelected()) {
            LineItem lineItem = (LineItem) this.selected[0];
            start = lineItem.getStart();
            end = lineItem.getEnd();
            if (GeometryUtils.distance(start.getX(), start.getY(), x, y) < radius) {
                return LineAnchor.START;
            }
            if (GeometryUtils.distance(end.getX(), end.getY(), x, y) < radius) {
                return LineAnchor.END;
            }
        }
        return LineAnchor.NONE;
    }

    TextAnchor findTextAnchor(float x, float y) {
        this.refreshScratchBounds();

        float top = this.scratchBounds.top;
        float bottom = this.scratchBounds.bottom;
        float left = this.scratchBounds.left;
        float right = this.scratchBounds.right;

        float radius = this.hitTolerance();
        float topRadius = top - radius;
        float bottomRadius = bottom + radius;
        float leftRadius = left - radius;
        float rightRadius = right + radius;

        // Each handle is a vertical band spanning one tolerance on either side of an edge,
        // extended by the tolerance above and below. For example, left 2 and radius 0.5 accept x
        // in (1.5, 2.5). When the bands overlap on narrow text, left is tested first and wins.
        if (leftRadius < x && x < left + radius && topRadius < y && y < bottomRadius) {
            return TextAnchor.LEFT_MIDDLE;
        }

        if (right - radius < x && x < rightRadius && topRadius < y && y < bottomRadius) {
            return TextAnchor.RIGHT_MIDDLE;
        }

        return TextAnchor.NONE;
    }

    public void clear() {
        // page is set only by setSelection, so without it nothing was ever hidden and there is
        // nothing to show again.
        if (this.page == null) {
            return;
        }

        for (BaseItem item : this.selected) {
            this.page.getLayer().setItemHidden(item, false);
        }

        this.selected = EMPTY_SELECTION;

        this.freeformOnly = true;

        this.lines.clear();
        this.texts.clear();
        this.shapes.clear();
        this.others.clear();
        this.allItems.clear();
        this.images.clear();
        this.imageIds.clear();

        // The bitmap belongs to the selection being cleared.
        this.recycleBitmap();

        // Marks the current handle area dirty before the bounds are emptied.
        this.refreshScratchBounds();
        this.dirtyBounds.union(this.scratchBounds);
        this.selectionBounds.setEmpty();
        this.fittedBounds.setEmpty();

        this.notifyBoundsChanged();
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    /**
     * Returns the live rect, so changes made by the caller alter the selection's bounds.
     */
    public RectF getSelectionBounds() {
        return this.selectionBounds;
    }

    public RectF getScratchBounds() {
        // Refreshed on each call because the padding depends on the current page zoom.
        refreshScratchBounds();
        return scratchBounds;
    }

    public Colored[] getImages() {
        // These getters return new arrays, so changing them leaves the internal lists intact.
        return this.images.toArray(new Colored[0]);
    }

    public SelectionDrawer getOutlineDrawer() {
        return this.outlineDrawer;
    }

    @Override
    public SelectionDrawer getDrawer() {
        return this.outlineDrawer;
    }

    public float getHandleSize() {
        // handleSize expressed in cm at the page zoom, or at zoom 1 without a page.
        return DisplayUnits.pixelsToCm((float) this.handleSize, this.page != null ? this.page.getMetadata().getZoom() : 1.0f);
    }

    public RectF getFittedBounds() {
        return this.fittedBounds;
    }

    public HighlighterStroke[] getShapes() {
        return this.shapes.toArray(new HighlighterStroke[0]);
    }

    public BaseItem[] getSelected() {
        return this.selected;
    }

    public float getTotalInset() {
        // The handle size plus the drawer's handle radius, both in cm; this is the padding
        // notifyBoundsChanged adds to the dirty area.
        return this.getHandleSize() +
            DisplayUnits.pixelsToCm(
                this.outlineDrawer.getHandleRadius(),
                this.page != null ? this.page.getMetadata().getZoom() : 1.0f);
    }

    /**
     * Distinct colors of the Colored items, in HashSet order.
     */
    public Integer[] getColors() {
        return this.imageIds.toArray(new Integer[0]);
    }

    public Weighted[] getOthers() {
        return this.others.toArray(new Weighted[0]);
    }

    public TextItem[] getTexts() {
        return this.texts.toArray(new TextItem[0]);
    }

    public boolean hasImages() {
        return this.images.size() > 0;
    }

    public boolean hasShapes() {
        return this.shapes.size() > 0;
    }

    public boolean hasSelection() {
        return this.selected.length > 0;
    }

    public boolean hasLines() {
        return this.lines.size() > 0;
    }

    public boolean isSingleSpecial() {
        // Only a lone ImageItem counts.
        return this.selected.length == 1 && this.selected[0] instanceof ImageItem;
    }

    public boolean hasOthers() {
        return this.others.size() > 0;
    }

    public boolean hasTexts() {
        return this.texts.size() > 0;
    }

    public boolean hasAllItems() { return this.allItems.size() > 0; }

    public void recycleBitmap() {
        if (this.bitmap != null) {
            // recycle frees the pixels, so the reference is dropped to keep the freed bitmap from
            // being used.
            this.bitmap.recycle();
            this.bitmap = null;
        }
    }

    /**
     * Recomputes the set from the current items, so it reflects colors changed since selection;
     * the images list is left as it is.
     */
    public void refreshImageIds() {
        this.imageIds.clear();
        for (BaseItem item : this.selected) {
            if (item instanceof Colored) {
                this.imageIds.add(((Colored) item).getColor());
            }
        }
    }

    /**
     * A rect flat in only one direction, such as a horizontal line's bounds with height 0, is
     * still merged. Only input that is zero in both directions or inverted is skipped.
     */
    static class FittedRectF extends RectF {
        @Override
        public void union(float left, float top, float right, float bottom) {
            if (((right - left) == 0 && (bottom - top) == 0) ||
                left > right ||
                top > bottom
            ) {
                return;
            }
            // A current value that is a point or inverted counts as empty and is replaced
            // outright. Otherwise each side only grows; for example, (0,0,0,0) merged with
            // (2,3,5,7) gives (2,3,5,7).
            if ((this.width() == 0 && this.height() == 0) ||
                this.left > this.right ||
                this.top > this.bottom
            ) {
                this.left = left;
                this.top = top;
                this.right = right;
                this.bottom = bottom;
            } else {
                if (this.left > left) {
                    this.left = left;
                }
                if (this.top > top) {
                    this.top = top;
                }
                if (this.right < right) {
                    this.right = right;
                }
                if (this.bottom < bottom) {
                    this.bottom = bottom;
                }
            }
        }
    }
}
