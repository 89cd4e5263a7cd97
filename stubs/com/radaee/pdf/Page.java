// Stand-in for the radaee PDF engine's com.radaee.pdf.Page (not served by any registry): one page
// of a Document, backed by a PDFBox PDPage.
package com.radaee.pdf;

import android.graphics.Bitmap;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import java.io.IOException;
import java.io.UncheckedIOException;

public class Page {
    private final Document document;
    private final PDPage page;
    private final int index;

    Page(Document document, PDPage page, int index) {
        this.document = document;
        this.page = page;
        this.index = index;
    }

    /** Width in points */
    public float k() {
        return page.getMediaBox().getWidth();
    }

    /** Height in points */
    public float i() {
        return page.getMediaBox().getHeight();
    }

    /** Page number, from 0 */
    public int j() {
        return index;
    }

    /** Close: the page holds nothing beyond its document. */
    public void f() {
    }

    /** The owning document */
    public Document h() {
        return document;
    }

    /** AddContent: writes the recorded operators after the page's existing content. */
    public boolean a(PageContent content, boolean flush) {
        try (PDPageContentStream cs = new PDPageContentStream(document.pdDocument(), page,
                PDPageContentStream.AppendMode.APPEND, flush, true)) {
            content.write(cs);
            return true;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** AddResFont */
    public a_2 b(Document.a_2 font) {
        return new a_2(font.font);
    }

    /** AddResGState */
    public c_2 d(Document.c_2 state) {
        return new c_2(state.state);
    }

    /** AddResImage */
    public d_2 e(Document.d_2 image) {
        return new d_2(image.image);
    }

    /**
     * RenderToBmp: draws the page into bitmap through matrix, which maps page points (origin at
     * the bottom left) to bitmap pixels; the page area is cleared to white first, what it doesn't
     * cover keeps the bitmap's pixels.
     */
    public boolean g(Bitmap bitmap, Matrix matrix) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, w, h, pixels, 0, w);
        Graphics2D g = image.createGraphics();
        try {
            g.setBackground(java.awt.Color.WHITE);
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // PDFBox draws with y down from the page's top: flip back to page space first, then
            // apply the engine's page-to-bitmap matrix.
            g.transform(new AffineTransform(matrix.a, matrix.b, matrix.c, matrix.d, matrix.e, matrix.f));
            g.transform(new AffineTransform(1, 0, 0, -1, 0, i()));
            new PDFRenderer(document.pdDocument()).renderPageToGraphics(index, g, 1f);
        } catch (IOException e) {
            return false;
        } finally {
            g.dispose();
        }
        image.getRGB(0, 0, w, h, pixels, 0, w);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return true;
    }

    PDPage pdPage() {
        return page;
    }
}
