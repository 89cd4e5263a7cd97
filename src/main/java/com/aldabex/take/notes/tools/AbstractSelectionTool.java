/*
 * Base for selection tools that share one Selection object, report its total inset as the tool
 * size, and draw nothing themselves: every instance returns the same static NoOpDrawer.
 */
package com.aldabex.take.notes.tools;

import android.graphics.RectF;

import com.aldabex.take.notes.controller.ToolType;
import com.aldabex.take.notes.ui.drawers.NoOpDrawer;
import com.aldabex.takenotes.data.Page2;

public abstract class AbstractSelectionTool extends BaseTool {

    protected Page2 document;
    protected final Selection selection;
    protected final RectF selectionBounds = new RectF();

    AbstractSelectionTool(ToolType tool, Selection selection) {
        super(tool);
        this.selection = selection;
    }

    @Override
    public float getSize() {
        return selection.getTotalInset();
    }

    private static final NoOpDrawer drawer = new NoOpDrawer();

    @Override
    public NoOpDrawer getDrawer() {
        return drawer;
    }
}
