/*
 * Base for drawers that render only onto a screen canvas: every drawToPdf call throws
 * UnsupportedOperationException.
 */
package com.aldabex.take.notes.ui.drawers;

import com.radaee.pdf.Page;
import com.radaee.pdf.PageContent;

public abstract class CanvasOnlyDrawer extends ToolDrawer {
    @Override
    public void drawToPdf(Drawable drawable, Page page, PageContent content) {
        throw new UnsupportedOperationException("Method not implemented for Tools");
    }
}
