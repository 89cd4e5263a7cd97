/*
 * Frame layout that draws the transient tool layer above a page: items added through
 * DrawItemAddedEvent, the current selection outline, and whatever the ToolController draws itself.
 * It also hosts at most one NoteTextEditor child, which is added on a text edit request and is
 * committed and removed on cancel or before a new editor replaces it. Each addition or removal
 * posts a TextEditorAddedEvent or TextEditorRemovedEvent. While attached, it subscribes to the
 * default EventBus and turns the centimetre bounds of tool and selection events into pixel
 * rectangles to invalidate. onDraw posts a ToolWithDrawer event, and drawPresentation repeats the
 * same drawing on an external canvas scaled to the viewport.
 */
package com.aldabex.take.notes.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.aldabex.take.notes.controller.ToolController;
import com.aldabex.take.notes.presentation.PresentationDrawer;
import com.aldabex.take.notes.presentation.ToolWithDrawer;
import com.aldabex.take.notes.tools.Selection;
import com.aldabex.take.notes.ui.drawers.Drawable;
import com.aldabex.take.notes.ui.utils.BoundsMapper;
import com.aldabex.take.notes.ui.utils.DisplayUnits;
import com.aldabex.take.notes.ui.utils.PageViewport;
import com.aldabex.take.notes.utils.DebugFlags;

import events.DrawItemAddedEvent;
import events.DrawItemRemovedEvent;
import events.SelectionChangedEvent;
import events.TextEditCancelEvent;
import events.TextEditRequestEvent;
import events.TextEditorAddedEvent;
import events.TextEditorRemovedEvent;
import events.ToolInvalidatedEvent;

import annotation.BaseItem;
import annotation.TextItem;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

public class ToolLayerView extends FrameLayout implements PresentationDrawer {
    private static final String TAG = ToolLayerView.class.getSimpleName();
    /**
     * Items drawn by this layer in insertion order; they are added and removed only from
     * main-thread event handlers.
     */
    private final List<BaseItem> drawItems = new ArrayList<>();
    /**
     * Reused output rectangle for BoundsMapper, so each add or remove invalidates without
     * allocating a new Rect.
     */
    private final Rect dirtyRect = new Rect();
    private PageViewport pageState;
    private ToolController toolController;
    private NoteTextEditor textEditor;

    public ToolLayerView(Context context) {
        this(context, null);
    }

    public ToolLayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToolLayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A ViewGroup skips onDraw by default; clearing this flag lets the layer paint its items.
        setWillNotDraw(false);
    }

    /**
     * Commits the editor's text before the view is removed so that pending input is kept; does
     * nothing when no editor is shown.
     */
    private void removeTextEditor() {
        if (textEditor != null) {
            textEditor.commitText();
            removeView(textEditor);
            textEditor = null;
            EventBus.getDefault().post(new TextEditorRemovedEvent());
        }
    }

    private float toPageX(float cmX) {
        return DisplayUnits.offsetCmToPixels(cmX, pageState.getOffsetX(), pageState.getZoom());
    }

    private float toPageY(float cmY) {
        return DisplayUnits.offsetCmToPixels(cmY, pageState.getOffsetY(), pageState.getZoom());
    }

    private void addTextEditor(TextItem textItem, float cmX, float cmY) {
        removeTextEditor();

        // The editor gets the current offset and zoom and the parent cast to PageView, so this
        // layer must sit directly inside a PageView.
        textEditor = new NoteTextEditor(getContext(), pageState.getOffsetX(), pageState.getOffsetY(),
                pageState.getZoom(), (PageView) getParent(), textItem, cmX, cmY, toolController);
        addView(textEditor);

        EventBus.getDefault().post(new TextEditorAddedEvent());
    }

    @Override
    public void drawPresentation(Canvas canvas) {
        if (DebugFlags.VERBOSE_CANVAS) {
            Log.d(TAG, "canvas width: " + canvas.getWidth());
            Log.d(TAG, "canvas height: " + canvas.getHeight());
            Log.d(TAG, "page state width: " + pageState.getViewWidth());
            Log.d(TAG, "page state height: " + pageState.getViewHeight());
            Log.d(TAG, "density: " + canvas.getDensity());
            Log.d(TAG, "hardware accelerated: " + canvas.isHardwareAccelerated());
        }

        if (pageState == null) {
            return;
        }

        // scale the tool layer
        final int saveCount = canvas.save();
        // Scaling maps the viewport's view size onto the target canvas; e.g. a 540 px tall canvas
        // for a 1080 px view gives vScale 0.5.
        float hScale = (float) canvas.getWidth() / pageState.getViewWidth();
        float vScale = (float) canvas.getHeight() / pageState.getViewHeight();
        canvas.scale(hScale, vScale);
        // software canvases get the display density assigned
        if (!canvas.isHardwareAccelerated()) {
            canvas.setDensity(getResources().getDisplayMetrics().densityDpi);
        }

        // Drawing order matters: items come first, then the selection outline, then the
        // controller's own drawings on top.
        for (Drawable item : drawItems) {
            item.getDrawer().drawOnCanvas(item, pageState, canvas);
        }

        // Copied to a local so that the null check and the calls below use the same controller.
        final ToolController controller = toolController;
        if (controller != null) {
            final Selection selection = controller.getSelection();
            if ((selection != null) && selection.hasSelection()) {
                selection.getOutlineDrawer().drawOnCanvas(selection, pageState, canvas);
            }
            controller.drawAll(pageState, canvas);
        }

        canvas.restoreToCount(saveCount);
    }

    @Override
    protected void onAttachedToWindow() {
        if (DebugFlags.DEBUG) {
            Log.d(TAG, "onAttachedToWindow");
        }
        EventBus.getDefault().register(this);

        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (DebugFlags.DEBUG) {
            Log.d(TAG, "onDetachedFromWindow");
        }
        EventBus.getDefault().unregister(this);

        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pageState != null) {
            // draw the tool layer managed items
            for (Drawable item : drawItems) {
                item.getDrawer().drawOnCanvas(item, pageState, canvas);
            }

            // draw the tool controlled drawings
            final ToolController controller = toolController;
            if (controller != null) {
                final Selection selection = controller.getSelection();
                if ((selection != null) && selection.hasSelection()) {
                    selection.getOutlineDrawer().drawOnCanvas(selection, pageState, canvas);
                }
                controller.drawAll(pageState, canvas);
            }

            if (textEditor != null) {
                // keep the text editor in line with the current transform
                textEditor.updateTransform(pageState.getOffsetX(), pageState.getOffsetY(),
                        pageState.getZoom());
            }
        }

        super.onDraw(canvas);

        // announce this view as the tool layer's presentation drawer
        EventBus.getDefault().post(new ToolWithDrawer(this, this));
    }

    /**
     * Redraws only the pixel area a tool reports as changed; when no controller is set, the event
     * of any tool is accepted.
     */
    public void onEventMainThread(ToolInvalidatedEvent event) {
        // only proceed for tools registered with the ToolController
        if ((toolController != null) && (!toolController.isRegistered(event.tool))) {
            return;
        }
        // this tool is marked as hidden - we don't need to redraw
        if (event.tool.isSharpPen()) {
            return;
        }

        // Edges are floored or ceiled after pixel mapping and then grown by 1 px; e.g. a right
        // edge at 250.2 px becomes ceil 251 plus 1 = 252.
        int left = (int) Math.floor(toPageX(event.left)) - 1;
        int top = (int) Math.floor(toPageY(event.top)) - 1;
        int right = (int) Math.ceil(toPageX(event.right)) + 1;
        int bottom = (int) Math.ceil(toPageY(event.bottom)) + 1;
        if (DebugFlags.DEBUG) {
            Log.d(TAG, String.format("Tool invalidated: %s (%d, %d - %d, %d)", event.tool.getToolType().name(),
                    left, top, right, bottom));
        }
        invalidate(left, top, right, bottom);
    }

    /**
     * Uses the same rounding and 1 px margin as tool invalidation; when no controller is set, a
     * change to any selection is redrawn.
     */
    public void onEventMainThread(SelectionChangedEvent event) {
        // only the controller's current selection is redrawn
        if ((toolController != null) && (toolController.getSelection() != event.selection)) {
            return;
        }

        int left = (int) Math.floor(toPageX(event.left)) - 1;
        int top = (int) Math.floor(toPageY(event.top)) - 1;
        int right = (int) Math.ceil(toPageX(event.right)) + 1;
        int bottom = (int) Math.ceil(toPageY(event.bottom)) + 1;
        invalidate(left, top, right, bottom);
    }

    public void onEventMainThread(DrawItemAddedEvent event) {
        // add the item only if its tool is still registered
        if ((toolController != null) && (!toolController.isRegistered(event.tool))) {
            return;
        }

        // Duplicates are not filtered, so an item posted twice is drawn twice and needs two
        // removals.
        drawItems.add(event.item);
        // mark dirty rect
        invalidate(BoundsMapper.mapItemToRect(event.item, pageState, dirtyRect));
    }

    /**
     * Removal does not check registration, so items of a tool unregistered after they were added
     * can still be cleared.
     */
    public void onEventMainThread(DrawItemRemovedEvent event) {
        drawItems.remove(event.item);
        // mark dirty rect
        invalidate(BoundsMapper.mapItemToRect(event.item, pageState, dirtyRect));
    }

    /**
     * Each request replaces any open editor, committing that editor's text first.
     */
    public void onEventMainThread(TextEditRequestEvent event) {
        addTextEditor(event.item, event.cmX, event.cmY);
    }

    public void onEventMainThread(TextEditCancelEvent event) {
        removeTextEditor();
    }

    /**
     * Not invalidated here; the new viewport is used on the next draw or event, and the event
     * handlers need it set beforehand for coordinate mapping.
     */
    public void setPageState(PageViewport pageState) {
        this.pageState = pageState;
    }

    public void setToolController(ToolController controller) {
        toolController = controller;
    }
}
