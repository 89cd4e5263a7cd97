/*
 * Drags the current selection. onStart claims the selection and records the anchor. onMove shifts
 * the selection's fitted and display bounds by the change since the last move and keeps the
 * running total in offsetX and offsetY. commit queues a translation of the selected items by that
 * total on the page layer. Every entry point does nothing when the selection is a single editable
 * text. cancel shifts the bounds back by the total and releases the selection at once, while
 * commit leaves releasing to refresher.
 */
package com.aldabex.take.notes.tools;

import com.aldabex.take.notes.controller.ToolType;
import com.aldabex.take.notes.ui.drawers.Action;
import com.aldabex.takenotes.data.Page2;

public class SelectionMoveTool extends AbstractSelectionTool {
    private final Action refresher;
    private float startX;
    private float startY;
    private float offsetX = 0;
    private float offsetY = 0;

    public SelectionMoveTool(Selection selection) {
        super(ToolType.SELECTION_MOVE, selection);

        // Passed to the layer with the queued translation; when run, it marks the tool inactive,
        // releases the selection and repaints.
        refresher = () -> this.refresh();
    }

    private void refresh() {
        active = false;
        selection.releaseTool(this);

        invalidate(selection.getSelectionBounds());
    }

    @Override
    public boolean cancel() {
        if (selection.hasSingleEditableText())
            return false;

        active = false;
        selection.releaseTool(this);

        // Old bounds are copied first so both the moved and the restored areas repaint.
        selectionBounds.set(selection.getSelectionBounds());

        selection.getFittedBounds().offset(-offsetX, -offsetY);
        selection.getSelectionBounds().offset(-offsetX, -offsetY);

        offsetX = offsetY = 0f;

        invalidate(selectionBounds);
        invalidate(selection.getSelectionBounds());

        return false;
    }

    @Override
    public boolean commit() {
        if (selection.hasSingleEditableText())
            return false;

        document.getLayer().queueTranslateItems(selection.getSelected(), offsetX, offsetY, refresher);
        // Offsets are cleared at once, while active and the claim stay until refresher runs.
        offsetX = offsetY = 0f;
        return false;
    }

    @Override
    protected boolean onMove(float x, float y, float pressure, long time) {
        if (selection.hasSingleEditableText())
            return false;

        x -= startX;
        y -= startY;

        selectionBounds.set(selection.getSelectionBounds());

        // Shifts only by the change since the last move; for example an offset of (10,5) and a new
        // relative position of (14,5) give dx 4 and dy 0.
        float dx = x - offsetX;
        float dy = y - offsetY;

        selection.getFittedBounds().offset(dx, dy);
        selection.getSelectionBounds().offset(dx, dy);

        offsetX = x;
        offsetY = y;

        invalidate(selectionBounds);
        invalidate(selection.getSelectionBounds());

        return false;
    }

    @Override
    public boolean onStart(float x, float y, float pressure, long time, Page2 document) {
        if (selection.hasSingleEditableText())
            return false;

        this.document = document;
        startX = x;
        startY = y;
        active = true;

        selection.claimTool(this);

        return false;
    }

    public boolean moveBy(float x, float y) {
        // Adds (x, y) to the last position reached and passes that page position to the inherited
        // move with pressure 0 and time 0; for example start (100,100), offset (10,0) and
        // moveBy(5,5) give move(115,105).
        return move(startX + offsetX + x, startY + offsetY + y, 0f, 0);
    }
}
