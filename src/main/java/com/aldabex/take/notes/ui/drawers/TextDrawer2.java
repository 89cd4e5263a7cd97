/*
 * Renders text items on a canvas for display and into PDF page content for export. Canvas drawing
 * converts the item's bounds from centimetres to screen pixels and hands layout and painting to
 * TextRenderer, using a paint that is shared across calls. PDF export goes through a writer
 * created on first use, which writes the text as glyphs and picks a font for each character from
 * CharMap candidates. When some character has no candidate, the writer embeds a bitmap image
 * instead, and if that bitmap cannot be made it writes the glyphs anyway. Items older than version
 * 3 take a separate line-splitting path.
 */
package com.aldabex.take.notes.ui.drawers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.StaticLayout;
import android.text.TextPaint;

import annotation.Point;
import annotation.TextItem;

import app.charmap.CharMap;
import app.charmap.FontFallbackTable;

import com.radaee.pdf.Document;
import com.radaee.pdf.Matrix;
import com.radaee.pdf.Page;
import com.radaee.pdf.PageContent;
import com.aldabex.take.notes.ui.utils.DisplayUnits;
import com.aldabex.take.notes.ui.utils.PageViewport;
import com.aldabex.take.notes.utils.AnalyticsEvents;

import textlayout.TextLayouts;

public class TextDrawer2 extends ToolDrawer {

    private static final String TAG = "z";

    private TextPdfWriter pdfWriter;
    private final TextPaint textPaint;
    /**
     * Filled once from textPaint at construction and passed to TextRenderer on every draw.
     */
    private final Paint.FontMetrics fontMetrics;

    public TextDrawer2() {
        textPaint = TextItem.createPaint();
        textPaint.setStrokeWidth(0);
        fontMetrics = textPaint.getFontMetrics();
    }

    @Override
    public void drawToPdf(final Drawable drawable, Page pdfPage, PageContent pdfContentStream) {
        // Non-TextItem drawables, including null, are rejected.
        if (!(drawable instanceof TextItem)) {
            throw new IllegalArgumentException("drawable is not of type Text");
        }
        if (pdfWriter == null) {
            pdfWriter = new TextPdfWriter();
        }

        pdfWriter.write((TextItem) drawable, pdfPage, pdfContentStream);
    }

    @Override
    public void drawOnCanvas(final Drawable drawable, final PageViewport viewport, final Canvas canvas) {
        if (!(drawable instanceof TextItem)) {
            throw new IllegalArgumentException("drawable is not of type Text");
        }
        TextItem drawableItem = (TextItem) drawable;

        final float viewOffsetX = viewport.getOffsetX();
        final float viewOffsetY = viewport.getOffsetY();
        final float viewZoom = viewport.getZoom();

        final RectF bounds = drawableItem.getBounds();

        // Components in screen pixel coordinates
        float x = bounds.left;
        float y = bounds.top;

        x = DisplayUnits.offsetCmToPixels(x, viewOffsetX, viewZoom);
        y = DisplayUnits.offsetCmToPixels(y, viewOffsetY, viewZoom);

        // Layout width in view pixels
        final float layoutWidth = bounds.width();
        // The wrap width is ceil(width in centimetres × pixelsPerCm) and does not depend on the
        // viewport zoom; the zoom is passed to TextRenderer separately.
        int lw = (int) Math.ceil(layoutWidth * DisplayUnits.pixelsPerCm);

        TextRenderer.drawText(canvas, textPaint, fontMetrics, drawableItem.getVersion(), drawableItem.getText(), drawableItem.getWeight(), drawableItem.getColor(), drawableItem.isDirty(), drawableItem.isEditing(), x, y, viewZoom, lw);
    }

    private static class TextPdfWriter {

        /**
         * Turns layout measurements in pixels into PDF units as 72 / pixelsPerInch.
         */
        private static final float POINTS_SCALE = 72.0f / DisplayUnits.pixelsPerInch;

        private final Point origin;
        private final TextPaint textPaint;
        private final Paint.FontMetrics fontMetrics;

        public TextPdfWriter() {
            origin = new Point();
            textPaint = TextItem.createPaint();
            fontMetrics = textPaint.getFontMetrics();
        }

        /**
         * Writes the item as glyphs, starting at the top-left corner of its bounds after
         * copyFlippedPdfPoint. Both fonts are looked up through the page, and a single analytics
         * error is logged if any lookup returns null. Writing then continues with whichever fonts
         * were found.
         */
        private void writeTextLines(TextItem textItem, Page pdfPage, PageContent pdfContentStream) {
            origin.set(textItem.getBounds().left, textItem.getBounds().top, 1.0f);
            copyFlippedPdfPoint(origin, origin, pdfPage.i());

            float offsetX = origin.getX();
            float offsetY = origin.getY();

            textPaint.setTextSize(textItem.getWeight() * DisplayUnits.pixelsPerPoint);
            // getFontMetrics returns the recommended line spacing in pixels. After scaling, it
            // becomes the line height, which only the pre-version-3 path uses.
            float lineHeight = textPaint.getFontMetrics(fontMetrics) * POINTS_SCALE;

            // The PDF font size is the weight itself, while the paint above is sized to weight ×
            // pixelsPerPoint for layout measurement.
            float textSize = textItem.getWeight();

            boolean errorOccurred = false;

            Document.a_2 robotoDocFont = pdfPage.h().i("Roboto-Regular", 8);
            if (robotoDocFont == null) {
                String message = "E/" + TAG + ": Roboto-Regular doc font returned null";
                errorOccurred = true;
            }

            com.radaee.pdf.a_2 robotoFont = pdfPage.b(robotoDocFont);
            if (robotoFont == null) {
                String message = "E/" + TAG + ": Roboto-Regular res font returned null";
                errorOccurred = true;
            }

            Document.a_2 fallbackDocFont = pdfPage.h().i("DroidSansFallback", 8);
            if (fallbackDocFont == null) {
                String message = "E/" + TAG + ": DroidSansFallback doc font returned null";
                errorOccurred = true;
            }

            com.radaee.pdf.a_2 fallbackFont = pdfPage.b(fallbackDocFont);
            if (fallbackFont == null) {
                String message = "E/" + TAG + ": DroidSansFallback res font returned null";
                errorOccurred = true;
            }

            if (errorOccurred) {
                AnalyticsEvents.logError("TextDrawer missing font");
            }

            pdfContentStream.k(textItem.getColor());
            pdfContentStream.w(0);
            pdfContentStream.u(0.0f);
            // A missing primary font leaves the font unset here; setFontForChar likewise skips
            // null fonts.
            if (robotoFont != null) {
                pdfContentStream.v(robotoFont, textSize);
            }

            // Old item handler for versions older than v3
            if (textItem.getVersion() < 3) {
                writeMultilineText(textItem, pdfContentStream, offsetY, offsetX, lineHeight, textSize, robotoFont, fallbackFont);
                return;
            }

            // Uses the same wrap-width rule as drawOnCanvas, based on the bounds width in
            // centimetres.
            int lw = (int) Math.ceil(textItem.getBounds().width() * DisplayUnits.pixelsPerCm);

            StaticLayout layout = TextLayouts.buildLayout(textItem.getText(), textPaint, lw);

            pdfContentStream.r();
            pdfContentStream.t(offsetX, offsetY);

            for (int i = 0; i < layout.getLineCount(); ++i) {
                int lineStart = layout.getLineStart(i);
                int lineEnd = layout.getLineEnd(i);
                // Each line moves down by its own scaled baseline and moves back after its glyphs
                // are written. Every line is therefore placed relative to the same origin rather
                // than relative to the line before it.
                float lineBaseline = -layout.getLineBaseline(i) * POINTS_SCALE;


                pdfContentStream.t(0, lineBaseline);

                char[] chars = textItem.getText().substring(lineStart, lineEnd).toCharArray();

                for (char c : chars) {
                    // A newline that ends a line is inside the layout's character range but is not
                    // written as a glyph.
                    if (c == '\n') {
                        continue;
                    }
                    setFontForChar(c, pdfContentStream, textSize, robotoFont, fallbackFont);
                    pdfContentStream.e(String.valueOf(c));
                }

                pdfContentStream.t(0, -lineBaseline);
            }

            pdfContentStream.s();
        }

        /**
         * Draws the text into a bitmap and places it as an image on the page.
         *
         * @return false if the bitmap could not be created
         */
        private boolean writeTextAsBitmap(TextItem textItem, Page pdfPage, PageContent pdfContentStream) {
            // The image is anchored at the bottom-left corner of the bounds, whereas the glyph
            // path starts from the top-left corner.
            origin.set(textItem.getBounds().left, textItem.getBounds().bottom, 1.0f);
            copyFlippedPdfPoint(origin, origin, pdfPage.i());

            final RectF field = textItem.getBounds();
            // The width is widened by 0.1 beyond the bounds width, while the height is the bounds
            // height unchanged.
            float dstWidthCm = field.width() + 0.1f;
            float dstHeightCm = field.height();

            textPaint.setColor(textItem.getColor());
            textPaint.setTextSize(textItem.getWeight() * DisplayUnits.pixelsPerPoint);

            // The bitmap is twice the pixelsPerCm size in each direction, and the canvas is scaled
            // by 2 below so that drawing still works in single-size pixels. For example, a 3 cm
            // wide field gives ceil(3.1 × pixelsPerCm × 2) pixels.
            int bitmapWidth = (int) Math.ceil(DisplayUnits.pixelsPerCm * dstWidthCm * 2);
            int bitmapHeight = (int) Math.ceil(DisplayUnits.pixelsPerCm * dstHeightCm * 2);

            // Empty or inverted bounds produce no bitmap, and write then falls back to the glyph
            // path.
            if (bitmapWidth <= 0 || bitmapHeight <= 0) {
                return false;
            }

            Bitmap textBitmap;

            try {
                textBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                AnalyticsEvents.logException(e);
                return false;
            }

            Canvas canvas = new Canvas(textBitmap);
            canvas.scale(2, 2);

            int lw = (int) Math.ceil(field.width() * DisplayUnits.pixelsPerCm);

            // The text is drawn as neither selected nor editing, at origin 0,0 with zoom 1, using
            // the same wrap-width rule as the canvas path.
            TextRenderer.drawText(canvas, textPaint, fontMetrics, textItem.getVersion(), textItem.getText(), textItem.getWeight(), textItem.getColor(), false, false, 0, 0, 1, lw);

            com.radaee.pdf.d_2 image = pdfPage.e(pdfPage.h().l(textBitmap, true));

            // Estimate target image width in PDF points for matrix
            float targetWidth = (float) textBitmap.getWidth() / 2 * DisplayUnits.cmPerPixel * 28.346457f;
            float targetHeight = (float) textBitmap.getHeight() / 2 * DisplayUnits.cmPerPixel * 28.346457f;

            Matrix matrix = new Matrix(targetWidth, targetHeight, origin.getX(), origin.getY());
            pdfContentStream.j(matrix);
            matrix.a();
            pdfContentStream.d(image);

            // The bitmap is recycled only after its image has been passed to the page content.
            textBitmap.recycle();
            return true;
        }

        /**
         * Checks if the current text can be rendered by text drawing methods.
         *
         * @return true if the text can be rendered by text drawing methods
         */
        private boolean canRenderAsText(TextItem textItem) {
            // Returns false at the first character other than newline that has no CharMap
            // candidate; an empty string returns true.
            String textItemString = textItem.getText();
            int textLength = textItemString.length();
            for (int i = 0; i < textLength; ++i) {
                char c = textItemString.charAt(i);

                if (c != '\n' && CharMap.getCandidates(c).length == 0) {
                    return false;
                }
            }

            return true;
        }

        /**
         * Writes multi-line text to the current item; old item handler for items older than version 3.
         */
        private void writeMultilineText(TextItem textItem, PageContent pdfContentStream, float offsetY, float offsetX, float lineHeight, float textSize, com.radaee.pdf.a_2 robotoFont, com.radaee.pdf.a_2 fallbackFont) {
            // The first baseline is offsetY minus one line height plus the font's bottom metric
            // scaled to PDF units.
            float descent = fontMetrics.bottom * POINTS_SCALE;
            float baseline = offsetY - lineHeight + descent;

            pdfContentStream.r();
            pdfContentStream.t(offsetX, baseline);

            // split drops trailing empty strings, so trailing newlines add no lines; after each
            // line the position moves by -lineHeight.
            String[] lines = textItem.getText().split("\n");

            for (String line : lines) {
                char[] chars = line.toCharArray();

                for (char c : chars) {
                    setFontForChar(c, pdfContentStream, textSize, robotoFont, fallbackFont);
                    pdfContentStream.e(String.valueOf(c));
                }

                pdfContentStream.t(0, -lineHeight);
            }

            pdfContentStream.s();
        }

        /**
         * Sets the appropriate font for a given character.
         */
        private void setFontForChar(char c, PageContent pdfContentStream, float textSize, com.radaee.pdf.a_2 robotoFont, com.radaee.pdf.a_2 fallbackFont) {
            // Only the first candidate face is used, and an unrecognised face falls back to the
            // primary font. With no candidates, or with a null font, the font set earlier stays in
            // effect.
            FontFallbackTable.FontFace[] candidates = CharMap.getCandidates(c);

            if (candidates.length > 0) {
                switch (candidates[0]) {
                    case ROBOTO_REGULAR:
                        if (robotoFont != null) {
                            pdfContentStream.v(robotoFont, textSize);
                        }
                        break;
                    case DROID_SANS_FALLBACK:
                        if (fallbackFont != null) {
                            pdfContentStream.v(fallbackFont, textSize);
                        }
                        break;
                    default:
                        if (robotoFont != null) {
                            pdfContentStream.v(robotoFont, textSize);
                        }
                        break;
                }
            }
        }

        public void write(final TextItem textItem, Page pdfPage, PageContent pdfContentStream) {
            // Everything written for the item sits between h() and g(), whichever path below is
            // taken.
            pdfContentStream.h();

            if (canRenderAsText(textItem)) {
                writeTextLines(textItem, pdfPage, pdfContentStream);
            } else if (!writeTextAsBitmap(textItem, pdfPage, pdfContentStream)) {
                writeTextLines(textItem, pdfPage, pdfContentStream);
            }

            pdfContentStream.g();
        }
    }
}
