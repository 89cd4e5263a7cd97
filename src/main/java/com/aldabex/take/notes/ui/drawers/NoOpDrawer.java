/*
 * Implements both drawing targets with empty bodies, so PDF pages and canvases are left untouched
 * whatever drawable arrives.
 */
package com.aldabex.take.notes.ui.drawers;

import android.graphics.Canvas;

import com.radaee.pdf.Page;
import com.radaee.pdf.PageContent;
import com.aldabex.take.notes.ui.utils.PageViewport;

/**
 * Does nothing.
 */
public class NoOpDrawer extends ToolDrawer {

    @Override
    public void drawToPdf(Drawable drawable, Page page, PageContent pdfContent) {

    }

    @Override
    public void drawOnCanvas(Drawable drawable, PageViewport viewBounds, Canvas targetCanvas) {

    }
}
