/*
 * Draws each kind of background two ways and counts pixels that are not white. screen draws into a
 * 216 by 279 bitmap through a viewport fitted to the page; pdf writes the background as a page of
 * a temporary PDF and renders it back with PDFBox at a scale giving the same pixel size for a
 * Letter page. Ruled and squared papers must leave some ink but far less than a fill, every
 * built-in Papyr type must draw, a hand-made tall narrow tile must reach the far right, and a PDF
 * page must show on screen and survive export under a stroke.
 */
package com.aldabex.take.notes.ui.drawers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

import android.os.Looper;

import annotation.PaperSource;
import annotation.Point;
import annotation.Stroke;
import annotation.PdfBackground;
import annotation.PdfDocument;

import com.aldabex.notes.data.RepoAccess;
import com.aldabex.take.notes.application.AbstractApp;
import com.aldabex.take.notes.database.DocumentManager;
import com.aldabex.take.notes.exporters.NoteExporter;
import com.aldabex.take.notes.exporters.PdfExporter;
import com.aldabex.take.notes.ui.utils.PageConfig;
import com.aldabex.take.notes.ui.utils.PageConfigUtils;
import com.aldabex.take.notes.ui.utils.PageViewport;
import com.aldabex.takenotes.data.Background;
import com.aldabex.takenotes.data.NoteDocument;
import com.aldabex.takenotes.data.Page2;
import com.aldabex.takenotes.data.PapyrBackground;
import com.aldabex.takenotes.data.PapyrRequest;
import com.aldabex.takenotes.data.PdfRequest;
import com.radaee.pdf.Document;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

import static org.robolectric.Shadows.shadowOf;

/** Each kind of paper drawn on screen and written into a PDF page: ruled, squared, the built-in Papyr types, a PDF page (a note made from a PDF, exported). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundsTest {
    /**
     * Width and height in centimetres, as the page options take them.
     */
    private static final Background.Options LETTER = new Background.Options(21.59f, 27.94f);

    private static Bitmap screen(Background bg) {
        // 216 by 279 has the page's proportions (21.59 / 27.94 ≈ 216 / 279), so the fitted page
        // fills the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(216, 279, Bitmap.Config.ARGB_8888);
        PageViewport viewport = new PageViewport();
        // Maps the background's own width and height onto the bitmap's pixels.
        viewport.fitToView(new RectF(0, 0, bg.getWidth(), bg.getHeight()), 216, 279);
        PageDrawKt.drawBackground(bg, viewport, new Canvas(bitmap));
        return bitmap;
    }

    private static BufferedImage pdf(Background bg) throws Exception {
        RepoAccess.PageEntry entry = new RepoAccess.PageEntry();
        // A blank Letter page is built from a fresh entry and then given the background under
        // test.
        Page2 page = Page2.fromProto(null, entry, Page2.createProto(PageConfig.NativeType.BLANK, LETTER));
        page.setBackground(bg);
        File out = File.createTempFile("paper", ".pdf");
        Document doc = new Document();
        doc.b(out.getPath());
        // The size is the background's size times 28.346457; the PDF page test shows this turns
        // centimetres into points, 200 points reading back as 200 / 28.346457.
        com.radaee.pdf.Page pdfPage = doc.m(0, bg.getWidth() * 28.346457f, bg.getHeight() * 28.346457f);
        BackgroundDrawer.drawPage(page, pdfPage);
        pdfPage.f();
        doc.o(out.getPath(), false);
        doc.a();
        try (PDDocument read = PDDocument.load(out)) {
            // Scale 1 is one pixel per point, so this gives ten pixels per centimetre: a Letter
            // page renders at about 216 by 279.
            return new PDFRenderer(read).renderImage(0, 10 / 28.346457f);
        }
    }

    /** Pixels off white in the column x (screen) or in the whole image (PDF). */
    private static int inked(Bitmap b, int x) {
        int n = 0;
        // Only exact white counts as blank, so antialiased grey edges count as ink.
        for (int y = 0; y < b.getHeight(); y++) if (b.getPixel(x, y) != Color.WHITE) n++;
        return n;
    }

    private static int inked(BufferedImage image) {
        int n = 0;
        for (int y = 0; y < image.getHeight(); y++)
            for (int x = 0; x < image.getWidth(); x++) if ((image.getRGB(x, y) & 0xffffff) != 0xffffff) n++;
        return n;
    }

    @Test
    public void ruledAndSquaredPaperDrawLinesNotAFill() throws Exception {
        for (PageConfig.NativeType type : new PageConfig.NativeType[]{PageConfig.NativeType.RULED_COLLEGE, PageConfig.NativeType.GRAPH_4X4}) {
            Background bg = PageConfigUtils.createBackground(type, LETTER);
            // Column 150 of 279 rows: more than 5 inked rows rules out a blank page, fewer than
            // 140 rules out a fill.
            int lines = inked(screen(bg), 150);
            assertTrue(type + " " + lines, lines > 5 && lines < 140);
            int ink = inked(pdf(bg));
            // Over 200 inked pixels but under half of 216 × 279 = 60264, i.e. 30132: lines, not a
            // solid colour.
            assertTrue(type + " " + ink, ink > 200 && ink < 216 * 279 / 2);
        }
    }

    @Test
    public void everyBuiltInPapyrTypeLoadsFromTheAssetsAndDraws() throws Exception {
        for (PageConfig.PapyrType type : PageConfig.PapyrType.values()) {
            PapyrRequest request = DocumentManager.loadPapyr(type.getId());
            assertTrue(type.getId(), AbstractApp.getRepo().hasDocument(request.getSource())); // stored under the manifest's SHA-1
            // A second load gives the same source, so repeated loads agree on the stored document.
            assertEquals(request.getSource(), DocumentManager.loadPapyr(type.getId()).getSource());
            PapyrBackground bg = new PapyrBackground(DocumentManager.openDoc(request), LETTER);
            Bitmap bitmap = screen(bg);
            int ink = 0;
            // Every third column is sampled; any ink at all passes.
            for (int x = 0; x < bitmap.getWidth(); x += 3) ink += inked(bitmap, x);
            assertTrue(type.getId(), ink > 0);
        }
        // One Papyr type also goes through the PDF path and must leave more than 100 inked pixels.
        PaperSource dots = DocumentManager.openDoc(DocumentManager.loadPapyr("grid-dots-4-per-in"));
        assertTrue(inked(pdf(new PapyrBackground(dots, LETTER))) > 100);
    }

    @Test
    public void aNarrowTileTallerThanTheViewRepeatsAcrossTheWholeWidth() throws Exception {
        // Writes a Papyr package by hand: a zip with spec.json and one SVG layer 10 wide and 5000
        // tall, repeated across (xFill pattern) and placed once down (yFill single); the SVG fills
        // the left 4 of every 10 units.
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(AbstractApp.getDataFiles().getDocFile("tall")))) {
            zip.putNextEntry(new java.util.zip.ZipEntry("spec.json"));
            zip.write(("{\"name\":\"tall\",\"pageWidth\":0,\"pageHeight\":0,\"backgroundColor\":\"#ffffff\",\"layers\":[{\"src\":\"t.svg\","
                    + "\"width\":10,\"height\":5000,\"xFill\":\"pattern\",\"yFill\":\"single\",\"leftMargin\":0,\"topMargin\":0}]}").getBytes());
            zip.putNextEntry(new java.util.zip.ZipEntry("t.svg"));
            zip.write("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"10\" height=\"10\"><rect width=\"4\" height=\"10\"/></svg>".getBytes());
        }
        PaperSource tall = new PaperSource(new PapyrRequest("tall"));
        tall.load();
        // Column 200 lies near the right edge of the 216-wide bitmap, far past the first tile, so
        // ink there means the tile repeated across the width.
        assertTrue(inked(screen(new PapyrBackground(tall, LETTER)), 200) > 0);
    }

    @Test
    public void pdfPageIsRenderedBehindThePageAndExportedUnderItsInk() throws Exception {
        File file = File.createTempFile("source", ".pdf");
        // A 200 by 300 point page; PDF y runs up from the bottom, so the rectangle starting at y
        // 150 fills the upper half.
        try (PDDocument source = new PDDocument()) {
            PDPage p = new PDPage(new org.apache.pdfbox.pdmodel.common.PDRectangle(200, 300));
            source.addPage(p);
            try (PDPageContentStream s = new PDPageContentStream(source, p)) {
                s.setNonStrokingColor(1f, 0f, 0f);
                s.addRect(0, 150, 200, 150); // the upper half
                s.fill();
            }
            source.save(file);
        }
        String hash = AbstractApp.getRepo().storeDocument(okio.Okio.source(file));
        PdfBackground bg = new PdfBackground(DocumentManager.openDoc(new PdfRequest(hash)), 0);
        // The width comes back in centimetres: 200 points over the factor.
        assertEquals(200 / 28.346457f, bg.getWidth(), 0.01f);
        Bitmap bitmap = screen(bg);
        // Bitmap y runs down, so row 50 falls in the red top half and row 250 in the white bottom
        // half.
        assertEquals(Color.RED, bitmap.getPixel(100, 50));
        assertEquals(Color.WHITE, bitmap.getPixel(100, 250));

        NoteDocument note = NoteDocument.Opener.importDocument("scan", null, new PdfRequest(hash), p -> { });
        Stroke stroke = new Stroke();
        stroke.setWeight(0.3f);
        // The stroke runs from 1 to 6 cm across at 8 cm down, crossing x = 100 points (about 3.5
        // cm).
        stroke.setPoints(Arrays.asList(new Point(1, 8, 1), new Point(6, 8, 1)));
        note.getPage(0, true).getLayer().appendItem(stroke);
        note.hasChanges(); // saved, as the editor saves it
        File out = File.createTempFile("export", ".pdf");
        List<Object> done = new ArrayList<>();
        // Success and failure both land in done, so the loop waits for either and the assertion
        // below tells them apart.
        PdfExporter.exportAsync(note, new int[]{0}, false, out, Executors.newSingleThreadExecutor(), done::add, done::add);
        // Up to 300 rounds of idling the main looper and sleeping 10 ms, about three seconds,
        // since Robolectric runs main-looper work only when idled.
        for (int i = 0; i < 300 && done.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(String.valueOf(done), done.get(0) instanceof NoteExporter.ExportResult);
        try (PDDocument read = PDDocument.load(out)) {
            assertEquals(300, read.getPage(0).getMediaBox().getHeight(), 0.1f); // the source page, imported
            BufferedImage image = new PDFRenderer(read).renderImage(0); // a pixel a point
            assertEquals(Color.RED, image.getRGB(100, 50));
            // 8 cm is 8 × 28.346457 ≈ 226.8 points from the top, row 227 in a one-pixel-per-point
            // render.
            assertEquals(Color.BLACK, image.getRGB(100, 227)); // the stroke at 8 cm
            // Row 250 lies below both the red half and the stroke.
            assertEquals(Color.WHITE, image.getRGB(100, 250));
        }
    }
}
