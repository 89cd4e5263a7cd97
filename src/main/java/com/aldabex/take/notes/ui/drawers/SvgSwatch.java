/*
 * Turns a parsed SVG into a reusable tile. of() fixes a whole-pixel size and records the drawing
 * once. The getters report that size in CSS pixels and in PDF points, and toPdfImage replays the
 * same recorded Picture into a bitmap at print resolution for the given page.
 */
package com.aldabex.take.notes.ui.drawers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.RectF;

import com.caverock.androidsvg.SVG;
import com.radaee.pdf.Page;

/**
 * One SVG tile of a paper layer, recorded once as a Picture with the SVG's document size (CSS
 * pixels, 96 per inch). Into a PDF it is written as an image of the tile at 300 dpi.
 */
public class SvgSwatch {
    /** PDF points per CSS pixel */
    private static final float POINTS_PER_PIXEL = 0.75f;
    private static final float PDF_DPI = 300f;

    private final Picture picture;
    private final float width;
    private final float height;

    private SvgSwatch(Picture picture, float width, float height) {
        this.picture = picture;
        this.width = width;
        this.height = height;
    }

    /** The document's width and height, or its view box where the document gives no size. */
    public static SvgSwatch of(SVG svg) {
        float width = svg.getDocumentWidth();
        float height = svg.getDocumentHeight();
        RectF viewBox = svg.getDocumentViewBox();
        // A negative size means the document states none, so the view box supplies it; with
        // neither, the value stays negative and is raised to 1 below.
        if (width < 0 && viewBox != null) width = viewBox.width();
        if (height < 0 && viewBox != null) height = viewBox.height();
        // Rounding to whole pixels, at least 1, keeps the recorded Picture and the reported size
        // in step and never empty: a width of 100.4 becomes 100, and one of 0.3 becomes 1.
        int w = Math.max(1, Math.round(width));
        int h = Math.max(1, Math.round(height));
        return new SvgSwatch(svg.renderToPicture(w, h), w, h);
    }

    public Picture getPicture() {
        return picture;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getPdfWidth() {
        // An inch is 96 CSS pixels or 72 points, so a 200 px wide tile is 150 points wide.
        return width * POINTS_PER_PIXEL;
    }

    public float getPdfHeight() {
        return height * POINTS_PER_PIXEL;
    }

    /**
     * The tile as an image resource of the page; drawn in the unit square, so the caller scales
     * it to {@link #getPdfWidth()} x {@link #getPdfHeight()}.
     */
    public com.radaee.pdf.d_2 toPdfImage(Page page) {
        // 300 / 96 = 3.125 bitmap pixels per CSS pixel, so a 200 × 80 px tile becomes a 625 × 250
        // bitmap.
        float scale = PDF_DPI / 96f;
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, Math.round(width * scale)),
                Math.max(1, Math.round(height * scale)), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The scale is taken from the rounded bitmap size rather than from 3.125, so the picture
        // fills the bitmap exactly even when rounding changed the ratio; ARGB_8888 keeps
        // transparent areas transparent.
        canvas.scale(bitmap.getWidth() / width, bitmap.getHeight() / height);
        canvas.drawPicture(picture);
        com.radaee.pdf.d_2 image = page.e(page.h().l(bitmap, true));
        bitmap.recycle();
        return image;
    }
}
