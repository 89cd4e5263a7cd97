/*
 * Renders a note page into a PDF page in two steps: drawBackground picks a routine by background
 * type and emits a fill plus ruled or grid lines, then drawDrawables hands each layer item to its
 * own drawer. Every routine builds a fresh PageContent, writes into it, passes it to pdfPage.a and
 * then calls content.b on it, so no content object outlives one call. The paper routines share the
 * PdfShapes helpers for the fill and for each line.
 */
package com.aldabex.take.notes.ui.drawers;

import annotation.BaseItem;
import com.radaee.pdf.Page;
import com.radaee.pdf.PageContent;
import com.radaee.pdf.Path;
import com.aldabex.takenotes.data.BlankBackground;
import com.aldabex.takenotes.data.Background;
import com.aldabex.takenotes.data.Layer;
import com.aldabex.takenotes.data.Page2;
import com.aldabex.takenotes.data.PapyrBackground;
import com.aldabex.takenotes.data.QuadPaperBackground;
import com.aldabex.takenotes.data.RuledPaperBackground;

public class BackgroundDrawer {

    /**
     * Path helpers shared by the background routines; each builds a throwaway Path, hands it to
     * the content and calls c on it when done.
     */
    public static class PdfShapes {

        /**
         * Passes color to content.k, then emits a rectangle from (0, 0) to (page.k(), page.i()),
         * the values the paper routines below use as page width and height.
         */
        public static void fillBackground(PageContent content, Page page, int color) {
            content.k(color);
            drawRect(content, 0, 0, page.k(), page.i());
        }

        public static void drawLine(PageContent content, float x1, float y1, float x2, float y2) {
            Path p = new Path();
            p.g(x1, y1);
            p.f(x2, y2);
            content.q(p);
            p.c();
        }

        /**
         * The last two arguments act as absolute far-corner coordinates, not sizes added to x and
         * y: the path visits (x, y), (x, height), (width, height), (width, y). With x = y = 0, as
         * fillBackground passes, both readings agree.
         */
        public static void drawRect(PageContent content, float x, float y, float width, float height) {
            Path p = new Path();
            p.g(x, y);
            p.f(x, height);
            p.f(width, height);
            p.f(width, y);
            p.a();
            content.f(p, false);
            p.c();
        }

    }

    /**
     * The background is written first and the layer items second, each through its own
     * PageContent.
     */
    public static void drawPage(Page2 page2, Page pdfPage) {
        drawBackground(page2.getBackground(), pdfPage);
        drawDrawables(page2.getLayer(), pdfPage);
    }

    /**
     * Every item's drawer writes into the same PageContent, which is passed to the page once after
     * the loop; an empty layer still passes an empty content.
     */
    private static void drawDrawables(Layer layer, Page pdfPage) {
        PageContent content = new PageContent();
        for (BaseItem di : layer.getItems()) {
            di.getDrawer().drawToPdf(di, pdfPage, content);
        }
        pdfPage.a(content, false);
        content.b();
    }

    /**
     * Each case casts, so getType must match the concrete class or a ClassCastException is thrown.
     * Papyr goes through the shared PapyrBackgroundDrawer instance; any other type draws nothing.
     */
    private static void drawBackground(Background background, Page pdfPage) {
        switch (background.getType()) {
            case RuledPaper:
                drawRuledPaperBackground((RuledPaperBackground) background, pdfPage);
                break;
            case QuadPaper:
                drawQuadPaperBackground((QuadPaperBackground) background, pdfPage);
                break;
            case Blank:
                drawBlankBackground((BlankBackground) background, pdfPage);
                break;
            case Papyr:
                PapyrBackgroundDrawer.getInstance().addToPage((PapyrBackground) background, pdfPage);
                break;
            default:
        }
    }

    private static void drawBlankBackground(BlankBackground background, Page pdfPage) {
        PageContent content = new PageContent();
        PdfShapes.fillBackground(content, pdfPage, background.getColor());
        pdfPage.a(content, false);
        content.b();
    }

    private static void drawRuledPaperBackground(RuledPaperBackground background, Page pdfPage) {
        // Spacing and weight are both scaled by 28.346457, e.g. a spacing of 0.8 gives about 22.68
        // units between lines.
        float lineSpacing = background.getLineSpacing() * 28.346457F;
        PageContent content = new PageContent();
        content.p(background.getLineWeight() * 28.346457F);
        content.m(-3744001);
        PdfShapes.fillBackground(content, pdfPage, background.getColor());
        float pageWidth = pdfPage.k();
        float pageHeight = pdfPage.i();
        float y = pageHeight;
        // Lines start one spacing below pageHeight and stop before 0: with pageHeight 842 and
        // spacing 22.68, 37 lines are drawn, the last near 2.84. The spacing must be positive,
        // because zero leaves y unchanged and the loop never ends.
        while ((y = y - lineSpacing) > 0) {
            PdfShapes.drawLine(content, 0, y, pageWidth, y);
        }
        pdfPage.a(content, false);
        content.b();
    }

    private static void drawQuadPaperBackground(QuadPaperBackground background, Page pdfPage) {
        float lineSpacing = background.getLineSpacing() * 28.346457F;
        int boldInterval = background.getBoldLine();
        float lineWeight = background.getLineWeight() * 28.346457F;
        // Bold lines are twice the regular weight.
        float boldWeight = 2 * lineWeight;
        PageContent content = new PageContent();
        content.m(-3744001);
        PdfShapes.fillBackground(content, pdfPage, background.getColor());
        float pageWidth = pdfPage.k();
        float pageHeight = pdfPage.i();
        // Vertical lines start one spacing in from x = 0 and stop before pageWidth, so neither
        // edge gets a line.
        float x = lineSpacing;
        // A bold interval of zero or less means no bold lines: the weight is set once and both
        // loops draw plain lines.
        if (boldInterval <= 0) {
            content.p(lineWeight);
            while (x < pageWidth) {
                PdfShapes.drawLine(content, x, 0, x, pageHeight);
                x += lineSpacing;
            }
            float y = pageHeight;
            while ((y -= lineSpacing) > 0) {
                PdfShapes.drawLine(content, 0, y, pageWidth, y);
            }
        } else {
            int lineNumber = 1;
            int nextBoldAt = boldInterval;
            while (x < pageWidth) {
                if (lineNumber == nextBoldAt) {
                    content.p(boldWeight);
                    nextBoldAt += boldInterval;
                } else {
                    content.p(lineWeight);
                }
                PdfShapes.drawLine(content, x, 0, x, pageHeight);
                x += lineSpacing;
                lineNumber++;
            }
            float y = pageHeight;
            // Counter and next bold mark are reset, so horizontal lines are numbered from the
            // first line below pageHeight, independently of the vertical count.
            lineNumber = 1;
            nextBoldAt = boldInterval;
            while ((y -= lineSpacing) > 0) {
                if (lineNumber == nextBoldAt) {
                    content.p(boldWeight);
                    nextBoldAt += boldInterval;
                } else {
                    content.p(lineWeight);
                }
                PdfShapes.drawLine(content, 0, y, pageWidth, y);
                lineNumber++;
            }
        }
        pdfPage.a(content, false);
        content.b();
    }

}
