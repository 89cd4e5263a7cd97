// Stand-in for the radaee PDF engine's com.radaee.pdf.Document (not served by any registry): a PDF
// document held by Apache PDFBox, with the resources (graphics states, images, fonts) pages use.
package com.radaee.pdf;

import android.graphics.Bitmap;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

public class Document {
    private PDDocument document;

    public Document() {
        this(new PDDocument());
    }

    Document(PDDocument document) {
        this.document = document;
    }

    PDDocument pdDocument() {
        return document;
    }

    /** GetPage */
    public Page d(int index) {
        return new Page(this, document.getPage(index), index);
    }

    /** NewGState */
    public c_2 k() {
        return new c_2(new PDExtendedGraphicsState());
    }

    /** NewImage from a bitmap; hasAlpha keeps its transparency. */
    public d_2 l(Bitmap bitmap, boolean hasAlpha) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        BufferedImage image = new BufferedImage(w, h,
                hasAlpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, w, h, pixels, 0, w);
        try {
            return new d_2(LosslessFactory.createFromImage(document, image));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * NewFontCID: the system font of that name (embedded), else the standard Helvetica. style is
     * the engine's embedding flags.
     */
    public a_2 i(String name, int style) {
        File file = new File("/system/fonts/" + name + ".ttf");
        PDFont font = PDType1Font.HELVETICA;
        if (file.isFile()) {
            try {
                font = PDType0Font.load(document, file);
            } catch (IOException e) {
                font = PDType1Font.HELVETICA;
            }
        }
        return new a_2(font);
    }

    /** A document graphics state: stroke and fill alpha, 0..255. */
    public static class c_2 {
        final PDExtendedGraphicsState state;

        c_2(PDExtendedGraphicsState state) {
            this.state = state;
        }

        /** SetStrokeAlpha */
        public void a(int alpha) {
            state.setStrokingAlphaConstant(alpha / 255f);
        }

        /** SetFillAlpha */
        public void b(int alpha) {
            state.setNonStrokingAlphaConstant(alpha / 255f);
        }
    }

    /** A document image. */
    public static class d_2 {
        final PDImageXObject image;

        d_2(PDImageXObject image) {
            this.image = image;
        }
    }

    /** A document font. */
    public static class a_2 {
        final PDFont font;

        a_2(PDFont font) {
            this.font = font;
        }
    }
}
