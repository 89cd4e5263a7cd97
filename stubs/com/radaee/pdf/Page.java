// Stand-in for the radaee PDF engine's com.radaee.pdf.Page (not served by any registry): one page
// of a Document, backed by a PDFBox PDPage.
package com.radaee.pdf;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;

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

    PDPage pdPage() {
        return page;
    }
}
