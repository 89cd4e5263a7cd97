/*
 * Tracks a page's scroll offsets in screen pixels, already multiplied by zoom, together with the
 * zoom, the view size and pageRect in centimetres. setViewSize makes pageRect the visible area of
 * the page, while setPage stores the whole page rectangle. setState restores saved scroll and zoom
 * but clears the view size and pageRect, so setViewSize must follow before pageRect is read. Every
 * conversion uses the cmPerPixel value fixed at construction.
 */
package com.aldabex.take.notes.ui.utils;

import android.graphics.RectF;

import com.aldabex.notes.data.RepoAccess;

public class PageViewport {
    private float offsetX = 0;
    private float offsetY = 0;
    private float zoom = 1;
    private int viewWidth = 0;
    private int viewHeight = 0;

    private final float cmPerPixel;

    private RepoAccess.PageEntry.FitMode fitMode = RepoAccess.PageEntry.FitMode.NONE;

    public PageViewport() {
        // Captures DisplayUnits.cmPerPixel once, so DisplayUnits.initFromDisplay must have run
        // first. Otherwise the value stays 0 and every derived centimetre value is 0.
        cmPerPixel = DisplayUnits.cmPerPixel;
    }

    public PageViewport(float pixelsPerInch) {
        cmPerPixel = 2.54f/pixelsPerInch;
    }

    private final RectF pageRect = new RectF();

    /**
     * Example with cmPerPixel 0.01, zoom 2, offsetX 400 and viewWidth 1000: the left edge is
     * 400*0.01/2 = 2 cm and the right edge is 2 + 1000*0.01/2 = 7 cm.
     */
    public void setViewSize(int viewWidth, int viewHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        float scaledOffsetX = offsetX*cmPerPixel/zoom;
        float scaledOffsetY = offsetY*cmPerPixel/zoom;
        pageRect.set(
                scaledOffsetX,
                scaledOffsetY,
                viewWidth *cmPerPixel/zoom + scaledOffsetX,
                viewHeight *cmPerPixel/zoom + scaledOffsetY);
    }

    /**
     * The side to fit is chosen by the page's shape, not the view's: a page wider than it is tall
     * fills the view width. Example: a 21 by 29.7 cm page in a 2000 px tall view at 0.01 cm per
     * pixel gets a zoom of 20/29.7, about 0.67.
     */
    public void fitToView(RectF cmPageRect, int viewWidth, int viewHeight) {
        float fitZoom;
        if (cmPageRect.width() > cmPageRect.height()) {
            //  fit width
            fitZoom = (viewWidth *cmPerPixel)/cmPageRect.width();
        } else {
            //  fit height
            fitZoom = (viewHeight *cmPerPixel)/cmPageRect.height();
        }
        setPage(cmPageRect, viewWidth, viewHeight, fitZoom);
    }

    public void setPage(RectF cmPageRect, int viewWidth, int viewHeight, float zoom) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.zoom = zoom;
        pageRect.set(cmPageRect);
        // Offsets are truncated to whole pixels, so converting back through getScaledOffsetX can
        // be short by up to one pixel's worth of centimetres.
        this.offsetX = (int) (cmPageRect.left *zoom/cmPerPixel);
        this.offsetY = (int) (cmPageRect.top *zoom/cmPerPixel);
    }

    public RepoAccess.PageEntry.FitMode getFitMode() {
        return fitMode;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public float getOffsetX() {
        return offsetX;
    }


    public float getScaledOffsetX() {
        return offsetX * cmPerPixel/zoom;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public float getScaledOffsetY() {
        return offsetY * cmPerPixel/zoom;
    }

    /**
     * Returns the viewport's own RectF, so changes the caller makes to it change this viewport.
     */
    public RectF getPageRect() {
        return pageRect;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public float getZoom() {
        return zoom;
    }

    public void setScale(float scale) {
        zoom = scale;
    }

    public void reset() {
        offsetX = 0;
        offsetY = 0;
        zoom = 1;
        viewWidth = 0;
        viewHeight = 0;
        pageRect.setEmpty();
        fitMode = RepoAccess.PageEntry.FitMode.NONE;
    }

    public void setState(float scrollX, float scrollY, float zoom, RepoAccess.PageEntry.FitMode fitMode) {
        // Scroll positions arrive in centimetres and are stored as zoomed pixels, truncated the
        // same way as in setPage.
        offsetX = (int) (scrollX * zoom / cmPerPixel);
        offsetY = (int) (scrollY * zoom / cmPerPixel);
        this.zoom = zoom;
        this.fitMode = fitMode;
        viewWidth = 0;
        viewHeight = 0;
        pageRect.setEmpty();
    }

    public void copyFrom(PageViewport other) {
        if (other == null) {
            reset();
        } else {
            offsetX = other.offsetX;
            offsetY = other.offsetY;
            zoom = other.zoom;
            viewWidth = other.viewWidth;
            viewHeight = other.viewHeight;
            pageRect.set(other.pageRect);
            fitMode = other.fitMode;
        }
    }

    public void setFitMode(RepoAccess.PageEntry.FitMode fitMode) {
        this.fitMode = fitMode;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    @Override
    public String toString() {
        return "zoom: "+zoom+", offsetX: "+offsetX+", offsetY: "+offsetY;
    }
}
