/*
 * Fixes the tool list at construction and builds one clickable row per tool in the same order, so
 * rows and tools stay index-aligned. Every switch goes through switchTo, whether it comes from a
 * row, a numbered position, a favourite or cycling. switchTo tells the controller, moves the tool
 * to the front of the favourites and re-marks the rows from the controller's current tool. The
 * list never updates itself; isToolListCurrent compares it with the tools enabled now.
 */
package com.aldabex.take.notes.ui.widget;

import android.app.Activity;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.controller.ToolController;
import com.aldabex.take.notes.controller.ToolType;
import com.aldabex.take.notes.tools.BaseTool;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor's tool picker: one row per enabled tool. Picking a row switches the tool controller
 * to that tool and closes the popup. The tools picked last are kept as favourites, most recent
 * first.
 */
public class ToolPickerPopup extends AbsolutePopupView {
    /** A tap on the button that dismissed the popup must not show it again at once. */
    private static final long JUST_DISMISSED_MS = 300;
    /**
     * The favourites never hold more than nine tools; the oldest one falls off the end.
     */
    private static final int MAX_FAVORITES = 9;

    private final ToolController toolController;
    private final List<ToolType> tools = new ArrayList<>();
    private final List<TextView> rows = new ArrayList<>();
    private final List<ToolType> favorites = new ArrayList<>();
    /**
     * Zero until the first dismiss that closes the popup, so wasJustDismissed is false before
     * then.
     */
    private long dismissedAt;

    public ToolPickerPopup(Activity activity, ToolController toolController) {
        super(activity);
        this.toolController = toolController;
        tools.addAll(enabledTools());

        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels; rows get it on the left and right and half of it on top and bottom.
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                activity.getResources().getDisplayMetrics()));
        for (ToolType type : tools) {
            TextView row = new TextView(activity);
            row.setText(toolName(type));
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding / 2, padding, padding / 2);
            // Each listener captures its own type, so a click switches to that tool and closes the
            // popup.
            row.setOnClickListener(v -> pick(type));
            list.addView(row);
            rows.add(row);
        }
        setContentView(list);
        // Marks the current tool's row straight away, before the popup is ever shown.
        updateSelection();
    }

    /** The enabled tools, in the order the picker lists them. */
    private List<ToolType> enabledTools() {
        List<ToolType> result = new ArrayList<>();
        addIfEnabled(result, ToolType.PEN, toolController.getPenTool());
        addIfEnabled(result, ToolType.FOUNTAIN_PEN, toolController.getFountainPenTool());
        addIfEnabled(result, ToolType.HIGHLIGHTER, toolController.getHighlighterTool());
        addIfEnabled(result, ToolType.LINE, toolController.getLineTool());
        addIfEnabled(result, ToolType.RECTANGLE, toolController.getRectangleTool());
        addIfEnabled(result, ToolType.ELLIPSE, toolController.getEllipseTool());
        addIfEnabled(result, ToolType.TEXT, toolController.getTextTool());
        addIfEnabled(result, ToolType.STROKE_ERASER, toolController.getStrokeEraserTool());
        addIfEnabled(result, ToolType.TRUE_ERASER, toolController.getTrueEraserTool());
        // The two selection tools are always listed, after the enabled drawing and erasing tools.
        result.add(ToolType.LASSO_SELECTION_CREATION);
        result.add(ToolType.RECTANGULAR_SELECTION_CREATION);
        return result;
    }

    private static void addIfEnabled(List<ToolType> list, ToolType type, BaseTool tool) {
        // A tool the controller does not have (null) or has turned off is left out.
        if (tool != null && tool.isEnabled()) {
            list.add(type);
        }
    }

    private int toolName(ToolType type) {
        switch (type) {
            case PEN: return R.string.tool_pen;
            case FOUNTAIN_PEN: return R.string.tool_fountain_pen;
            case HIGHLIGHTER: return R.string.tool_highlighter;
            case LINE: return R.string.tool_line;
            case RECTANGLE: return R.string.tool_rectangle;
            case ELLIPSE: return R.string.tool_ellipse;
            case TEXT: return R.string.tool_text;
            case STROKE_ERASER: return R.string.tool_stroke_eraser;
            case TRUE_ERASER: return R.string.tool_true_eraser;
            case LASSO_SELECTION_CREATION: return R.string.tool_lasso_selection;
            // The default covers RECTANGULAR_SELECTION_CREATION and any type without its own case.
            default: return R.string.tool_rectangle_selection;
        }
    }

    private void pick(ToolType type) {
        switchTo(type);
        dismiss();
    }

    private void switchTo(ToolType type) {
        toolController.switchTool(type);
        // Removing first keeps each tool once: with favourites [PEN, LINE, TEXT], switching to
        // TEXT gives [TEXT, PEN, LINE].
        favorites.remove(type);
        favorites.add(0, type);
        // At most one entry can be over the limit, since each switch adds at most one.
        if (favorites.size() > MAX_FAVORITES) {
            favorites.remove(favorites.size() - 1);
        }
        updateSelection();
    }

    /** Marks the row of the controller's current tool as selected. */
    private void updateSelection() {
        // Reads the tool back from the controller rather than using the requested one, so the rows
        // show what the controller actually holds.
        ToolType current = toolController.getCurrentTool();
        for (int i = 0; i < rows.size(); i++) {
            // rows and tools were filled in the same loop, so index i names the same tool in both.
            rows.get(i).setSelected(tools.get(i) == current);
        }
    }

    /** Switches to the tool at position (from 1) in the list; other positions do nothing. */
    public void selectTool(int position) {
        if (position >= 1 && position <= tools.size()) {
            // Position 1 is the first listed tool; 0 and positions past the end are ignored.
            switchTo(tools.get(position - 1));
        }
    }

    /** Switches to the favourite at position (from 1, most recent first). */
    public void selectFavorite(int position) {
        if (position >= 1 && position <= favorites.size()) {
            // Before any switch the favourites are empty, so every position is ignored.
            switchTo(favorites.get(position - 1));
        }
    }

    /** Switches to the tool listed after the current one, wrapping round to the first. */
    public void cycleTool() {
        if (tools.isEmpty()) {
            return;
        }
        // When the current tool is not listed, indexOf gives -1 and the step lands on index 0;
        // from the last tool it wraps to index 0 as well.
        int index = tools.indexOf(toolController.getCurrentTool());
        switchTo(tools.get((index + 1) % tools.size()));
    }

    public boolean wasJustDismissed() {
        // True for 300 ms after a dismiss that closed a showing popup.
        return SystemClock.uptimeMillis() - dismissedAt < JUST_DISMISSED_MS;
    }

    /** Whether the listed tools are still the enabled ones (they change with the app's state). */
    public boolean isToolListCurrent() {
        // Compares element by element, in order, with a freshly built list, so a tool turned on or
        // off since construction makes this false.
        return tools.equals(enabledTools());
    }

    /** Whether the controller's current tool is one the list offers. */
    public boolean isSelectionValid() {
        // False when the controller holds a tool the list does not offer, such as one enabled only
        // after the list was built.
        return tools.contains(toolController.getCurrentTool());
    }

    @Override
    protected void onPreShow() {
        // The controller can switch tools without going through the popup, so the rows are
        // re-marked from it each time this hook runs.
        updateSelection();
    }

    @Override
    public void dismiss() {
        if (isShowing()) {
            // Only a dismiss that closes a showing popup starts the 300 ms window; further calls
            // on a closed popup leave the time alone.
            dismissedAt = SystemClock.uptimeMillis();
        }
        super.dismiss();
    }
}
