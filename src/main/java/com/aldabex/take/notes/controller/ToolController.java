/*
 * Keeps the page editor's drawing, shape, text, eraser and selection tools and sends each touch to
 * the tool for a given tool type and pointer id, converting screen pixels to page units on the
 * way. Touch handling follows a fixed sequence: touchDownOnTool starts a tool, touchDown moves it,
 * and completeToolAt commits it while finishTool cancels it. It tracks the current, previous and
 * pending tool, holds back a switch while any tool is active, and reports tool and UI mode changes
 * on the default EventBus. Tool settings are read from SharedPreferences at construction and on
 * preference change, and saveSettings writes them back. Selection edits are queued on the page
 * layer, and attachEditor must run before any method that reaches the editor.
 */
package com.aldabex.take.notes.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.util.SparseArray;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.application.AbstractApp;
import com.aldabex.take.notes.tools.BaseTool;
import com.aldabex.take.notes.tools.EllipseTool;
import com.aldabex.take.notes.tools.FountainPenTool;
import com.aldabex.take.notes.tools.HighlighterTool;
import com.aldabex.take.notes.tools.LassoSelectionTool;
import com.aldabex.take.notes.tools.LineTool;
import com.aldabex.take.notes.tools.PenTool;
import com.aldabex.take.notes.tools.RectangleSelectionTool;
import com.aldabex.take.notes.tools.RectangleTool;
import com.aldabex.take.notes.tools.SelectTool;
import com.aldabex.take.notes.tools.Selection;
import com.aldabex.take.notes.tools.SelectionMoveTool;
import com.aldabex.take.notes.tools.SelectionResizeTool;
import com.aldabex.take.notes.tools.StrokeEraserTool;
import com.aldabex.take.notes.tools.TextTool;
import com.aldabex.take.notes.tools.TrueEraserTool;
import com.aldabex.take.notes.ui.UiModeInterface;
import com.aldabex.take.notes.ui.utils.DisplayUnits;
import com.aldabex.take.notes.ui.utils.PageViewport;
import com.aldabex.take.notes.ui.utils.StylusUtils;
import com.aldabex.take.notes.utils.AppUtils;

import annotation.BaseItem;

import events.PrefsChangedEvent;
import events.TextEditCancelEvent;
import events.ToolDisabledEvent;
import events.ToolChangedEvent;
import events.UiModeChangeEvent;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;
import java.util.List;

/**
 * The constructor registers this object with the default EventBus, so unregisterBus must be called
 * when the controller is dropped; otherwise the bus keeps a reference and keeps delivering
 * PrefsChangedEvent to it.
 */
public class ToolController {

    /**
     * Used by fitSelectionInto: onStart gets the number of items about to be appended, and onEnd
     * runs once the layer has appended them and they have been selected.
     */
    public interface MoveCallback {
        void onStart(int count);
        void onEnd();
    }

    /**
     * Used by duplicateSelection with the same contract: onStart gets the number of copies, and
     * onEnd runs after the copies are appended and selected.
     */
    public interface CenteredMoveCallback {
        void onStart(int count);
        void onEnd();
    }

    // Pen tools by pointer id
    private final SparseArray<PenTool> penTools = new SparseArray<>();
    /**
     * Per-pointer highlighter copies keyed by pointer id, created lazily by pointerTool and kept
     * for reuse on later touches of the same id.
     */
    private final SparseArray<HighlighterTool> highlighterTools = new SparseArray<>();

    // One shared tool instances
    private final PenTool penTool;
    private final HighlighterTool highlighterTool;
    private final FountainPenTool fountainPenTool;
    private final LassoSelectionTool lassoSelectionTool;
    private final RectangleSelectionTool rectangularSelectionTool;
    private final SelectionMoveTool selectionMoveTool;
    private final SelectionResizeTool selectionResizeTool;
    private final StrokeEraserTool strokeEraserTool;
    private final TrueEraserTool trueEraserTool;
    private final LineTool lineTool;
    private final RectangleTool rectangleTool;
    private final EllipseTool ellipseTool;
    private final TextTool textTool;

    /**
     * Every shared tool in construction order; isToolActive and drawAll walk it in this order, so
     * a tool added later draws over the ones before it.
     */
    private final List<BaseTool> tools;

    /**
     * A single selection shared by the lasso, rectangle, move and resize tools, so any of them
     * acts on the same selected items that getSelectedStrokes returns.
     */
    private final Selection selection;
    private final SparseArray<FountainPenTool> fountainPenTools = new SparseArray<>();

    /**
     * Fallback pen stroke width, used only when no saved pen weight exists.
     */
    private final float minWeight;
    /**
     * Handle size in screen pixels; fitSelectionInto converts it to page units at the current
     * zoom.
     */
    private final float handleSize;
    private final SharedPreferences preferences;

    /**
     * Changed only by switchTool; endTouchUp compares it with the finishing tool's type.
     */
    private ToolType currentTool;
    /**
     * The tool that was current before the last applied switch; revertTool returns to it.
     */
    private ToolType previousTool;
    /**
     * Non-null only while a switch waits for an active tool to finish; it is cleared when a switch
     * is applied.
     */
    private ToolType pendingTool;
    /**
     * Null until attachEditor, so any method that reaches the editor must not run before that
     * call.
     */
    private PageController editor;

    private boolean pressureEnabled;
    /**
     * A one-shot flag: endTouchUp clears it and reverts to the previous tool after one use of the
     * current tool.
     */
    private boolean keepToolAfterUse = false;

    public ToolController(Context c) {

        preferences = PreferenceManager.getDefaultSharedPreferences(c);
        tools = new LinkedList<>();

        // Display density scale factor, for example 2.0 on a screen with twice the baseline pixel
        // density.
        float dpi = c.getResources().getDisplayMetrics().density;
        selection = new Selection(c, dpi);

        // Construct each tool; the order is kept in the tools list
        penTool = new PenTool();
        tools.add(penTool);
        highlighterTool = new HighlighterTool();
        tools.add(highlighterTool);
        fountainPenTool = new FountainPenTool();
        tools.add(fountainPenTool);
        lassoSelectionTool = new LassoSelectionTool(c, selection);  //ToolType.LASSO_SELECTION_CREATION
        tools.add(lassoSelectionTool);
        rectangularSelectionTool = new RectangleSelectionTool(c, selection);  //ToolType.RECTANGULAR_SELECTION_CREATION
        tools.add(rectangularSelectionTool);
        selectionMoveTool = new SelectionMoveTool(selection);   //ToolType.SELECTION_MOVE
        tools.add(selectionMoveTool);
        selectionResizeTool = new SelectionResizeTool(selection);   //ToolType.SELECTION_RESIZE
        tools.add(selectionResizeTool);
        strokeEraserTool = new StrokeEraserTool(c);     //ToolType.STROKE_ERASER
        tools.add(strokeEraserTool);
        trueEraserTool = new TrueEraserTool(c);
        tools.add(trueEraserTool);

        // Shape drawing tools
        lineTool = new LineTool();
        tools.add(lineTool);
        rectangleTool = new RectangleTool();
        tools.add(rectangleTool);
        ellipseTool = new EllipseTool();
        tools.add(ellipseTool);
        textTool = new TextTool(this);
        tools.add(textTool);

        // Start with the pen
        currentTool = ToolType.PEN;
        // Starting previous equal to current means revertTool does nothing until a real switch has
        // happened.
        previousTool = ToolType.PEN;

        // Using active pen for input?
        pressureEnabled = preferences.getBoolean(c.getString(R.string.pref_key_enable_active_pen), false);

        // Default pen weight depends on stylus support
        if(StylusUtils.hasDirectStylusFeature(c)) {
            // Stylus devices get a wider default pen (0.2) than touch-only devices (0.05).
            minWeight = 0.2f;
        } else {
            minWeight = 0.05f;
        }

        // For example, a density of 2.0 gives a 64 pixel handle.
        handleSize = c.getResources().getDisplayMetrics().density * 32;

        // This must run after minWeight and pressureEnabled are set, because loadToolPrefs uses
        // them as fallback values.
        loadToolPrefs();
        initTools();

        // From this point on, PrefsChangedEvent is delivered to onEvent.
        EventBus.getDefault().register(this);
    }

    /**
     * Also hands this controller to the page's tool view so it can call back into the controller.
     */
    public void attachEditor(PageController editor) {
        this.editor = editor;
        editor.getPageView().getToolView().setToolController(this);
    }

    public boolean supportsTool(ToolType t) {
        return false;
    }

    /**
     * A tool counts as registered if it is one of the shared tools or any per-pointer copy; the
     * per-pointer arrays are compared with equals.
     */
    public boolean isRegistered(BaseTool t) {
        return tools.contains(t) || containsTool(penTools, t) || containsTool(highlighterTools, t) || containsTool(fountainPenTools, t);
    }

    /**
     * Queues removal of every currently selected item from the page layer.
     */
    public void refreshSelection() {
        editor.getPage().getLayer().queueRemoveItems(getSelectedStrokes());
    }

    // Whether the tool can use zero-latency inking
    public static boolean isSharpPenTool(ToolType t) {
        // When zero-latency ink is off, no tool type qualifies, whatever its kind.
        if(!AppUtils.isZeroLatencyInkEnabled()) {
            return false;
        }

        switch(t) {
            case PEN:
            case HIGHLIGHTER:
                return true;
            default:
                return false;
        }
    }

    public void setKeepToolAfterUse(boolean b) {
        keepToolAfterUse = b;
    }

    /**
     * Runs on the EventBus for each PrefsChangedEvent while the controller is registered.
     */
    public void onEvent(PrefsChangedEvent e) {
        // Store pressure sensitivity as per app settings screen
        pressureEnabled = e.enabled;
        // This writes the same key that loadToolPrefs reads for pen smoothing, so the reload on
        // the next line applies the new setting and not the previously stored one.
        preferences.edit().putBoolean("PEN_TOOL_PRESSURE_ENABLED",
                pressureEnabled).apply();
        loadToolPrefs();
    }

    /**
     * Converts screen coordinates to page units before the test, because the selection stores its
     * geometry in page units.
     */
    public boolean isPointInSelection(float x, float y) {
        x = toCanvasX(x);
        y = toCanvasY(y);
        return selection.containsPoint(x, y);
    }

    public boolean isOnSelectionHandle(float x, float y) {
        // Handles are hit-tested only for a freeform-only selection; for any other selection this
        // always returns false.
        if(!selection.isFreeformOnly()) {
            return false;
        }
        x = toCanvasX(x);
        y = toCanvasY(y);
        return selection.hitsAnyAnchor(x, y);
    }

    public boolean hasSelection() {
        return selection.hasSelection();
    }

    public boolean undo() {
        return editor.undo();
    }

    public boolean canUndo() {
        return editor.canUndo();
    }

    public boolean canRedo() {
        return editor.canRedo();
    }

    public boolean redo() {
        return editor.redo();
    }

    /**
     * Starts the tool on a touch down; dispatchTouchDown refuses a tool that is disabled or
     * already active.
     */
    public boolean touchDownOnTool(ToolType t, float x, float y, float z,
                                   long time, int pointerId) {
        BaseTool tool = toolFor(t, pointerId);
        return dispatchTouchDown(tool, x, y, z, time);
    }

    /**
     * Despite its name, this forwards a move event; it returns false unless the tool was started
     * by touchDownOnTool.
     */
    public boolean touchDown(ToolType t, float x, float y, float z,
                             long time, int pointerId) {
        BaseTool tool = toolFor(t, pointerId);
        return dispatchTouch(tool, x, y, z, time);
    }

    public void unregisterBus() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Finishes the gesture by committing the tool's work; see endTouchUp for the mode change and
     * tool revert it may trigger.
     */
    public boolean completeToolAt(ToolType t, int pointerId) {
        BaseTool tool = toolFor(t, pointerId);
        return endTouchUp(tool);
    }

    /**
     * Ends the gesture by cancelling instead of committing, then applies any pending tool switch
     * once everything is idle.
     */
    public boolean finishTool(ToolType t, int pointerId) {
        BaseTool tool = toolFor(t, pointerId);
        return completeTool(tool);
    }

    /**
     * Per-pointer tools draw first, then shared tools in list order; only active tools draw
     * anything.
     */
    public void drawAll(PageViewport viewport, Canvas c) {
        drawTools(penTools, viewport, c);
        drawTools(highlighterTools, viewport, c);
        drawTools(fountainPenTools, viewport, c);
        // Draw shared tools (lasso, rectangle, eraser, etc.)
        for(int i = 0; i < tools.size(); i++) {
            BaseTool t = tools.get(i);
            if(t.isActive()) {
                t.getDrawer().drawOnCanvas(t, viewport, c);
            }
        }
    }

    // Select single stroke by tapping on it
    public boolean selectAt(float x, float y) {
        // Convert from screen to document coordinates
        x = toCanvasX(x);
        y = toCanvasY(y);

        // Check if user tapped a stroke
        BaseItem item = SelectTool.findItemAt(x, y, editor.getPage());

        // An in-progress lasso or rectangle is cancelled only when the tap actually hits an item;
        // a tap on empty space leaves it running.
        if(item != null) {
            if(lassoSelectionTool.isActive()) {
                // Drop the lasso in progress
                lassoSelectionTool.cancel();
            }

            if(rectangularSelectionTool.isActive()) {
                // Drop the rectangle in progress
                rectangularSelectionTool.cancel();
            }

            // Show single stroke as selected
            selectStrokes(item);
        }

        // Returns true when an item was found and selected, so the caller can tell whether the tap
        // was used.
        return item != null;
    }

    public Selection getSelection() {
        return selection;
    }

    public RectF getSelectionBounds() {
        return selection.getSelectionBounds();
    }

    public BaseItem[] getSelectedStrokes() {
        return selection.getSelected();
    }

    /**
     * Switching is deferred while any tool is mid-stroke: the request is kept in pendingTool and
     * no ToolChangedEvent is posted until switchBackIfIdle applies it. Asking for the current tool
     * does nothing.
     */
    public void switchTool(ToolType newTool) {
        // Requesting the tool that is already current does nothing, even when a different switch
        // is pending.
        if(newTool == currentTool) {
            return;
        }

        // Checks every shared tool and every per-pointer copy; any active one defers the switch.
        if(isToolActive()) {
            // Switch once the active tool is idle
            pendingTool = newTool;
        } else {
            // Only an applied switch updates previousTool, so a deferred request leaves
            // revertTool's target unchanged.
            previousTool = currentTool;
            currentTool = newTool;
            pendingTool = null;

            EventBus.getDefault().post(new ToolChangedEvent(newTool));
        }
    }

    private void finishMove(BaseItem[] strokes, MoveCallback callback) {
        selectStrokes(strokes);
        callback.onEnd();
    }

    /**
     * Moves the items so that a box of their size, capped to the visible area, is centred on the
     * editor, then appends them to the page. A call with no items returns at once without calling
     * the callback.
     */
    public void fitSelectionInto(RectF destinationF, MoveCallback callback,
                                 BaseItem... items) {
        if(items.length == 0) {
            return;
        }

        // With no destination given, the union of the items' bounds serves as the destination.
        if(destinationF == null) {
            destinationF = new RectF();

            for(BaseItem item : items) {
                destinationF.union(item.getBounds());
            }
        }

        // Leave room for the selection handles on both sides
        float lineW = DisplayUnits.pixelsToCm(handleSize, editor.getZoom()) * 2;
        // The available width and height are the editor's scaled size less one handle on each
        // side.
        float maxW = editor.getScaledWidth() - lineW;
        float maxH = editor.getScaledHeight() - lineW;
        float scaleW = destinationF.width();
        float scaleH = destinationF.height();

        // Caps the width so the centred box never extends past the visible width.
        if(scaleW > maxW) {
            // Wider - shrink it
            scaleW = maxW;
        }

        if(scaleH > maxH) {
            // Taller - shrink it
            scaleH = maxH;
        }

        // Example: editor centre (10, 15), destination left 2, top 3, width 4, height 6 gives dX =
        // 10 − 2 − 2 = 6 and dY = 15 − 3 − 3 = 9.
        float dX = editor.getCenterX() - scaleW / 2 - destinationF.left;
        float dY = editor.getCenterY() - scaleH / 2 - destinationF.top;

        for(BaseItem item : items) {
            item.translate(dX, dY);
        }

        // onStart runs before the append is queued; finishMove runs later as the queue's
        // completion action, selecting the items and then calling onEnd.
        callback.onStart(items.length);
        editor.getPage().getLayer().queueAppendItems(items,
                () -> finishMove(items, callback));
    }

    private void finishCenter(BaseItem[] strokes, CenteredMoveCallback callback) {
        selectStrokes(strokes);
        callback.onEnd();
    }

    /**
     * Appends translated copies of the selected items so that the centre of the copies' bounds
     * lands on the editor centre; the original items are not moved.
     */
    public void duplicateSelection(CenteredMoveCallback callback) {
        BaseItem[] strokes = getSelectedStrokes();

        // An empty selection returns at once, so callback.onStart is never called.
        if(strokes.length == 0) {
            return;
        }

        RectF bounds = getSelectionBounds();

        // Example: selection centre (3, 4) and editor centre (10, 10) give an offset of dX = 7, dY
        // = 6.
        float dX = editor.getCenterX() - bounds.centerX();
        float dY = editor.getCenterY() - bounds.centerY();

        BaseItem[] moved = new BaseItem[strokes.length];

        for(int i = 0; i < strokes.length; i++) {
            moved[i] = strokes[i].copy();
            moved[i].translate(dX, dY);
        }

        callback.onStart(moved.length);
        editor.getPage().getLayer().queueAppendItems(moved,
                () -> finishCenter(moved, callback));
    }

    /**
     * Clears the selection and also returns the UI to normal editing mode.
     */
    public void deselectAll() {
        clearSelection(true);
    }

    public void clearSelection(boolean andSwitch) {
        // Cancel editing of a selected text item
        if(selection.hasSingleEditableText()) {
            EventBus.getDefault().post(new TextEditCancelEvent());
        }

        selection.clear();

        // Passing false lets selectStrokes replace a selection without briefly posting
        // EDIT_NORMAL.
        if(andSwitch) {
            EventBus.getDefault().post(new UiModeChangeEvent(UiModeInterface.UiMode.EDIT_NORMAL));
        }
    }

    public void selectStrokes(BaseItem... items) {
        // An existing selection is cleared first, which also cancels any text edit on it.
        if(selection.hasSelection()) {
            // Deselect without switching back to normal mode
            clearSelection(false);
        }

        // The page is passed along with the items, so the selection is built against the current
        // page.
        selection.setSelection(editor.getPage(), items);

        // If the items yield no selection, for example an empty array, no EDIT_SELECTION event is
        // posted.
        if(selection.hasSelection()) {
            // Post event only if selection really present
            EventBus.getDefault().post(new UiModeChangeEvent(UiModeInterface.UiMode.EDIT_SELECTION));
        }
    }

    /**
     * Selects a copy of the layer's current items as an array.
     */
    public void selectAll() {
        selectStrokes(editor.getPage()
                .getLayer().getItems().toArray(new BaseItem[0]));
    }

    /**
     * Queues the replacement on the layer; how the first item and the others are used is up to
     * queueReplaceItems.
     */
    public void addStroke(BaseItem item, BaseItem... others) {
        editor.getPage().getLayer().queueReplaceItems(item, others);
    }

    /**
     * Since an applied switch records the old tool, calling this twice in a row switches back and
     * forth between the same two tools.
     */
    public void revertTool() {
        switchTool(previousTool);
    }

    /**
     * Each setter below applies its change only to one subset of the selection: shapes, images,
     * others or texts.
     */
    public void setHighlightAlpha(int alpha) {
        editor.getPage().getLayer().queueSetItemsAlpha(selection.getShapes(), alpha);
        // The selection's bitmap is released after the queued change, so it does not go on showing
        // the old look.
        selection.recycleBitmap();
    }

    public void setFillColor(int color) {
        editor.getPage().getLayer().queueSetItemsArgb(selection.getImages(), color);
        // Image ids are refreshed after the colour change, before the bitmap is released.
        selection.refreshImageIds();
        selection.recycleBitmap();
    }

    public void setWeight(float weight) {
        editor.getPage().getLayer().queueSetItemsWeight(selection.getShapes(), weight);
        // Reselecting rebuilds the selection after the weight change so its bounds match the new
        // widths.
        selection.reselect();
    }

    public void setPenWeight(float weight) {
        editor.getPage().getLayer().queueSetItemsWeight(selection.getOthers(), weight);
        selection.reselect();
    }

    public void setTextWeight(float weight) {
        editor.getPage().getLayer().queueSetItemsWeight(selection.getTexts(), weight);
        selection.reselect();
    }

    public void saveSettings() {
        saveToolPrefs();
    }

    private float toCanvasX(float screenX) {
        return DisplayUnits.offsetPixelsToCm(screenX, editor.getOffsetX(), editor.getZoom());
    }

    private float toCanvasY(float screenY) {
        return DisplayUnits.offsetPixelsToCm(screenY, editor.getOffsetY(), editor.getZoom());
    }

    /**
     * Returns true if any shared tool or any per-pointer copy is active; switchTool and
     * switchBackIfIdle rely on this.
     */
    public boolean isToolActive() {
        // Shared tools check
        for(int i = 0; i < tools.size(); i++) {
            BaseTool t = tools.get(i);
            if(t.isActive()) {
                return true;
            }
        }
        // Pen tools check
        return anyToolActive(penTools)
                || anyToolActive(highlighterTools)
                || anyToolActive(fountainPenTools);
    }

    /**
     * The generic helpers walk a SparseArray by index, using valueAt for each stored tool.
     */
    private static <T extends BaseTool> boolean anyToolActive(SparseArray<T> list) {
        for(int i = 0; i < list.size(); i++) {
            if(list.valueAt(i).isActive()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Compares with equals, not identity; for tools without their own equals method the two are
     * the same.
     */
    private static <T extends BaseTool> boolean containsTool(SparseArray<T> list, BaseTool t) {
        for(int i = 0; i < list.size(); i++) {
            if(list.valueAt(i).equals(t)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Refreshes the app state first, then enables six of the tools; the pen, fountain pen,
     * selection and stroke eraser tools are not touched here.
     */
    public void initTools() {
        AbstractApp.refreshAppState();

        highlighterTool.setEnabled(true);
        trueEraserTool.setEnabled(true);
        lineTool.setEnabled(true);
        rectangleTool.setEnabled(true);
        ellipseTool.setEnabled(true);
        textTool.setEnabled(true);
    }

    /**
     * Each key matches the one saveToolPrefs writes; the second argument is the value used when
     * the key has never been saved.
     */
    private void loadToolPrefs() {
        // Load saved tool settings
        penTool.setStrokeWidth(preferences.getFloat("PEN_TOOL_WEIGHT", minWeight));
        // The pressure preference is read as the pen smoothing flag, falling back to the current
        // pressureEnabled value.
        penTool.setSmoothing(preferences.getBoolean("PEN_TOOL_PRESSURE_ENABLED", pressureEnabled));
        highlighterTool.setStrokeWidth(preferences.getFloat("HIGHLIGHTER_TOOL_WEIGHT", 0.5f));
        highlighterTool.setColorIndex(preferences.getInt("HIGHLIGHTER_TOOL_ALPHA", 77));
        fountainPenTool.setStrokeWidth(preferences.getFloat("FOUNTAIN_PEN_TOOL_WEIGHT", 0.05f));
        strokeEraserTool.setRadius(preferences.getFloat("STROKE_ERASER_TOOL_RADIUS", 0.5f));
        trueEraserTool.setRadius(preferences.getFloat("TRUE_ERASER_TOOL_RADIUS", 0.5f));
        lineTool.setStrokeWidth(preferences.getFloat("LINE_TOOL_WEIGHT", 0.05f));
        rectangleTool.setStrokeWidth(preferences.getFloat("RECTANGLE_TOOL_WEIGHT", 0.05f));
        ellipseTool.setStrokeWidth(preferences.getFloat("ELLIPSE_TOOL_WEIGHT", 0.05f));
        textTool.setFontSize(preferences.getFloat("TEXT_TOOL_WEIGHT", 14.0f));
    }

    /**
     * apply() writes the settings asynchronously and does not report failure.
     */
    private void saveToolPrefs() {
        final SharedPreferences.Editor ed = preferences.edit();

        ed.putFloat("PEN_TOOL_WEIGHT", penTool.getStrokeWidth());
        ed.putBoolean("PEN_TOOL_PRESSURE_ENABLED", penTool.isSmoothing());
        ed.putFloat("HIGHLIGHTER_TOOL_WEIGHT", highlighterTool.getStrokeWidth());
        ed.putInt("HIGHLIGHTER_TOOL_ALPHA", highlighterTool.getColorIndex());
        ed.putFloat("FOUNTAIN_PEN_TOOL_WEIGHT", fountainPenTool.getStrokeWidth());
        ed.putFloat("STROKE_ERASER_TOOL_RADIUS", strokeEraserTool.getRadius());
        ed.putFloat("TRUE_ERASER_TOOL_RADIUS", trueEraserTool.getRadius());
        ed.putFloat("LINE_TOOL_WEIGHT", lineTool.getStrokeWidth());
        ed.putFloat("RECTANGLE_TOOL_WEIGHT", rectangleTool.getStrokeWidth());
        ed.putFloat("ELLIPSE_TOOL_WEIGHT", ellipseTool.getStrokeWidth());
        ed.putFloat("TEXT_TOOL_WEIGHT", textTool.getFontSize());
        ed.apply();
    }

    /**
     * Returns the tool's cancel result; a disabled or idle tool returns false without a switch
     * check.
     */
    private boolean completeTool(BaseTool tool) {
        if(!tool.isEnabled() || !tool.isActive()) {
            // Tool executing action not started
            return false;
        }

        final boolean wasMoving = tool.cancel();
        // The switch check runs after cancel, so the cancelled tool no longer counts as active.
        switchBackIfIdle();
        return wasMoving;
    }

    /**
     * Maps a tool type to its tool instance; per-pointer copies are used only when
     * isMultiPointerTool allows them.
     */
    private BaseTool toolFor(ToolType t, int pointerId) {
        // The first pointer draws with the shared tool, every further finger with its own copy.
        if (pointerId > 0 && isMultiPointerTool(t)) {
            return pointerTool(t, pointerId);
        }
        switch(t) {
            case PEN: return penTool;
            case HIGHLIGHTER: return highlighterTool;
            case FOUNTAIN_PEN: return fountainPenTool;
            case LASSO_SELECTION_CREATION: return lassoSelectionTool;
            case RECTANGULAR_SELECTION_CREATION: return rectangularSelectionTool;
            case STROKE_ERASER: return strokeEraserTool;
            case TRUE_ERASER: return trueEraserTool;
            case SELECTION_MOVE: return selectionMoveTool;
            case SELECTION_RESIZE: return selectionResizeTool;
            case LINE: return lineTool;
            case RECTANGLE: return rectangleTool;
            case ELLIPSE: return ellipseTool;
            case TEXT: return textTool;
            default:
                // A tool type with no matching branch throws here, so each new type needs a case.
                throw new RuntimeException("Unknown tool type: " + t);
        }
    }

    /**
     * No tool takes each finger as a stroke of its own: a second finger pans and zooms the page.
     */
    public boolean isMultiPointerTool(ToolType t) {
        return false;
    }

    /**
     * The tool of one extra finger, made on its first touch and given the shared tool's settings
     * each time, so a change in the tool picker reaches every finger.
     */
    private BaseTool pointerTool(ToolType t, int pointerId) {
        // The default branch handles every type other than PEN and HIGHLIGHTER as a fountain pen.
        switch(t) {
            case PEN: {
                PenTool tool = penTools.get(pointerId);
                if (tool == null) {
                    tool = new PenTool();
                    penTools.put(pointerId, tool);
                }
                tool.setStrokeWidth(penTool.getStrokeWidth());
                tool.setSmoothing(penTool.isSmoothing());
                return tool;
            }
            case HIGHLIGHTER: {
                HighlighterTool tool = highlighterTools.get(pointerId);
                if (tool == null) {
                    tool = new HighlighterTool();
                    highlighterTools.put(pointerId, tool);
                }
                tool.setStrokeWidth(highlighterTool.getStrokeWidth());
                tool.setColorIndex(highlighterTool.getColorIndex());
                return tool;
            }
            default: {
                FountainPenTool tool = fountainPenTools.get(pointerId);
                if (tool == null) {
                    tool = new FountainPenTool();
                    fountainPenTools.put(pointerId, tool);
                }
                tool.setStrokeWidth(fountainPenTool.getStrokeWidth());
                return tool;
            }
        }
    }

    /**
     * Called after a commit or cancel; while any tool is still active, the pending switch keeps
     * waiting for the next call.
     */
    private void switchBackIfIdle() {
        // Apply the tool switch that waited for the active tool
        if(pendingTool != null && !isToolActive()) {
            switchTool(pendingTool);
        }
    }

    /**
     * Same rule as drawAll: a tool draws only while active.
     */
    private <T extends BaseTool> void drawTools(SparseArray<T> list, PageViewport viewport, Canvas c) {
        for(int pi = 0; pi < list.size(); pi++) {
            T t = list.valueAt(pi);

            if(t.isActive()) {
                t.getDrawer().drawOnCanvas(t, viewport, c);
            }
        }
    }

    /**
     * A disabled tool posts ToolDisabledEvent so the UI can react, and the touch is refused.
     */
    private boolean dispatchTouchDown(BaseTool t, float x, float y, float z, long time) {
        if(!t.isEnabled()) {
            EventBus.getDefault().post(new ToolDisabledEvent(t.getToolType()));
            return false;
        }

        // A second touch down on an active tool is ignored, so its current stroke is not
        // restarted.
        if(t.isActive()) {
            // Already tracking a touch
            return false;
        }

        // Begin touch tracking
        return t.start(toCanvasX(x), toCanvasY(y), z, time, editor.getPage());
    }

    /**
     * The tool receives page units converted from the screen coordinates.
     */
    private boolean dispatchTouch(BaseTool t, float x, float y, float z, long time) {
        if(!t.isEnabled() || !t.isActive()) {
            // Tool executing action not started
            return false;
        }

        // Update movement of drag tool
        return t.move(toCanvasX(x), toCanvasY(y), z, time);
    }

    /**
     * Commits the gesture, returning the tool's commit result.
     */
    private boolean endTouchUp(BaseTool t) {
        if(!t.isEnabled() || !t.isActive()) {
            // Tool executing action not started
            return false;
        }

        final boolean wasMoving = t.commit();

        // A selection tool that produced a result moves the UI into selection mode.
        if(wasMoving && t instanceof SelectTool) {
            EventBus.getDefault().post(new UiModeChangeEvent(UiModeInterface.UiMode.EDIT_SELECTION));
        }

        // The one-shot revert runs only when the finishing tool is the current tool, and the flag
        // is cleared before revertTool.
        if(t.getToolType() == currentTool && keepToolAfterUse) {
            keepToolAfterUse = false;
            revertTool();
        }

        // Runs after a possible revert; a revert that had to wait becomes the pending switch
        // applied here.
        switchBackIfIdle();
        return wasMoving;
    }

    // Getters for special UI cases
    public PenTool getPenTool() { return penTool; }
    public RectangleTool getRectangleTool() { return rectangleTool; }
    public EllipseTool getEllipseTool() { return ellipseTool; }
    public FountainPenTool getFountainPenTool() { return fountainPenTool; }
    public HighlighterTool getHighlighterTool() { return highlighterTool; }
    public LineTool getLineTool() { return lineTool; }
    public SelectionMoveTool getSelectionMoveTool() { return selectionMoveTool; }
    public StrokeEraserTool getStrokeEraserTool() { return strokeEraserTool; }
    public TrueEraserTool getTrueEraserTool() { return trueEraserTool; }
    public TextTool getTextTool() { return textTool; }
    /**
     * Both this getter and the next one return currentTool.
     */
    public ToolType getCurrentTool() { return currentTool; }
    public ToolType getCurrentToolType() { return currentTool; }
}
