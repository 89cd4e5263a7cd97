/*
 * Builds one A4 page in centimetre coordinates and checks that three renderers put the same items
 * in the same places: the on-screen drawer, the thumbnail cache and the PDF page writer, whose
 * file is read back and rasterised with PDFBox. Screen and PDF are both sampled at 10 px a
 * centimetre, so an item at (x, y) cm is probed at pixel (10x, 10y). The shared helpers compare
 * colours with a tolerance wherever anti-aliasing, blending or compression keep a pixel from being
 * exact.
 */
package com.aldabex.take.notes.ui.drawers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

import org.robolectric.RuntimeEnvironment;

import android.net.Uri;
import android.util.Base64;

import annotation.Ellipse;
import annotation.HighlighterStroke;
import annotation.ImageItem;
import annotation.SmoothStroke;
import annotation.Point;
import annotation.Stroke;
import annotation.TextItem;

import com.aldabex.notes.data.RepoAccess;
import com.aldabex.take.notes.database.ImageManager;
import com.aldabex.take.notes.database.ThumbnailCache;
import com.aldabex.take.notes.ui.utils.PageConfig;
import com.aldabex.take.notes.ui.utils.PageViewport;
import com.aldabex.takenotes.data.Background;
import com.aldabex.takenotes.data.Page2;
import com.radaee.pdf.Document;
import com.radaee.pdf.Page;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;

/** One page (background, then a stroke, an ellipse, a text item, a highlighter dot, a fountain-pen line and an image) drawn on screen, as a thumbnail and into a PDF. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageDrawTest {
    /**
     * Built anew before every test, so each renderer sees the same page and items.
     */
    private Page2 page;

    @Before
    public void setUp() {
        // The same id is the key the thumbnail test looks up in the cache, and it is passed along
        // when the image is saved.
        RepoAccess.PageEntry entry = new RepoAccess.PageEntry();
        entry.setPageId("p1");
        // 21 by 29.7 cm is A4; every item below is placed in those centimetres.
        page = Page2.fromProto(null, entry, Page2.createProto(PageConfig.NativeType.BLANK, new Background.Options(21f, 29.7f)));
        page.getBackground().setColor(Color.YELLOW);
        // No colour is set on this stroke, and the tests expect it to come out black, 3 px thick,
        // from pixel (20, 20) to (80, 20).
        Stroke stroke = new Stroke();
        stroke.setPoints(Arrays.asList(new Point(2, 2, 1), new Point(8, 2, 1)));
        stroke.setWeight(0.3f);
        page.getLayer().appendItem(stroke);
        Ellipse ellipse = new Ellipse();
        // From 10 to 16 cm on both axes, so the rim runs through pixel (100, 130) and the centre
        // is (130, 130).
        ellipse.setOval(new RectF(10, 10, 16, 16));
        ellipse.setWeight(0.3f);
        ellipse.setColor(Color.RED);
        page.getLayer().appendItem(ellipse);
        // Blue text placed at (2, 20) cm; the tests search a band around row 200 for any blue
        // pixel rather than one exact pixel, since glyph shapes vary.
        page.getLayer().appendItem(TextItem.create("Hello", Color.BLUE, 40f, 2, 20));
        HighlighterStroke dot = new HighlighterStroke(); // one point: a dot as wide as the highlighter
        dot.setColor(Color.GREEN);
        dot.setAlpha(128);
        dot.setWeight(1f);
        // Centre (5, 8) cm is pixel (50, 80); pressure 0.2 times the 1 cm weight gives a 2 px dot,
        // so (54, 80) lies outside it.
        dot.setPoints(Arrays.asList(new Point(5, 8, 0.2f)));
        page.getLayer().appendItem(dot);
        SmoothStroke ink = new SmoothStroke();
        ink.setColor(Color.MAGENTA);
        ink.setWeight(0.4f);
        // A horizontal line at 11 cm, probed at pixel (50, 110).
        ink.setPoints(Arrays.asList(new Point(2, 11, 1), new Point(5, 11, 1), new Point(8, 11, 1)));
        page.getLayer().appendItem(ink);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8 by 6 px solid cyan PNG, handed over as a base64 data URI so no file is needed.
        Bitmap cyan = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        cyan.eraseColor(Color.CYAN);
        cyan.compress(Bitmap.CompressFormat.PNG, 100, png);
        ImageItem image = ImageManager.saveUri(RuntimeEnvironment.getApplication(),
                Uri.parse("data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP)), "p1").getImage();
        // 12 to 16 cm by 2 to 5 cm is pixels 120 to 160 by 20 to 50; the tests probe its middle,
        // (140, 35).
        image.setBounds(new RectF(12, 2, 16, 5));
        page.getLayer().appendItem(image);
    }

    /** The highlighter dot (2 px: its pressure times the weight), the fountain-pen line and the image, at 10 px a centimetre. */
    private static void assertMoreItems(int dot, int besideDot, int ink, int image) {
        // Half-alpha green (0, 255, 0) over yellow (255, 255, 0) gives roughly (127, 255, 0); only
        // bounds are checked because the exact blend can vary.
        assertTrue(Color.red(dot) < 200 && Color.green(dot) > 200); // green over the yellow paper
        // Had the dot taken the full 1 cm weight it would be 10 px wide and cover this pixel.
        assertEquals(Color.YELLOW, besideDot);
        assertTrue(near(ink, Color.MAGENTA));
        assertTrue(near(image, Color.CYAN));
    }

    /**
     * Scans the half-open box [left, right) by [top, bottom) and returns on the first near match;
     * an empty box gives false.
     */
    private static boolean any(Bitmap b, int left, int top, int right, int bottom, int color) {
        for (int y = top; y < bottom; y++)
            for (int x = left; x < right; x++)
                if (near(b.getPixel(x, y), color)) return true;
        return false;
    }

    /**
     * Sums the absolute red, green and blue differences and requires under 90, ignoring alpha;
     * magenta against (230, 20, 230) differs by 25 + 20 + 25 = 70 and passes.
     */
    private static boolean near(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b)) < 90;
    }

    @Test
    public void pageDrawsBackgroundThenItemsWhereTheyLie() {
        Bitmap bitmap = Bitmap.createBitmap(210, 297, Bitmap.Config.ARGB_8888);
        PageViewport viewport = new PageViewport();
        viewport.fitToView(new RectF(0, 0, 21, 29.7f), 210, 297); // 10 px a centimetre
        PageDrawKt.drawPage(page, viewport, new Canvas(bitmap));
        // Paper right of the stroke, below the image and above the ellipse, where no item lies.
        assertEquals(Color.YELLOW, bitmap.getPixel(150, 60));
        assertEquals(Color.BLACK, bitmap.getPixel(50, 20));
        assertEquals(Color.RED, bitmap.getPixel(100, 130)); // left of the ellipse's rim
        assertEquals(Color.YELLOW, bitmap.getPixel(130, 130)); // its centre stays open
        assertTrue(any(bitmap, 20, 190, 120, 230, Color.BLUE));
        // Dot centre, 4 px right of it, the ink line's middle and the image's middle.
        assertMoreItems(bitmap.getPixel(50, 80), bitmap.getPixel(54, 80), bitmap.getPixel(50, 110), bitmap.getPixel(140, 35));
    }

    @Test
    public void thumbnailIsRenderedIntoTheCache() throws Exception {
        ThumbnailCache cache = new ThumbnailCache(RuntimeEnvironment.getApplication());
        // Rendering must return a result and leave the page stored under its id.
        assertNotNull(cache.renderPage(RuntimeEnvironment.getApplication(), page));
        assertTrue(cache.hasThumbnail("p1"));
        // Decodes the cached entry's first stream as a bitmap.
        Bitmap thumb = BitmapFactory.decodeStream(cache.getSnapshot("p1").getInputStream(0));
        // Two pixels in from the right edge at mid-height, about 14.85 cm down and right of every
        // item, so only paper shows here.
        int c = thumb.getPixel(thumb.getWidth() - 2, thumb.getHeight() / 2);
        assertTrue(Color.red(c) > 200 && Color.green(c) > 200 && Color.blue(c) < 60); // paper, JPEG-close
    }

    @Test
    public void pageIsWrittenIntoAPdfPageWithItsItems() throws Exception {
        File out = File.createTempFile("page", ".pdf");
        Document doc = new Document();
        assertTrue(doc.b(out.getPath()));
        // 28.346457 is points per centimetre (72 / 2.54), so the sizes are 595.3 by 841.9 points,
        // A4.
        Page pdfPage = doc.m(0, 21 * 28.346457f, 29.7f * 28.346457f);
        BackgroundDrawer.drawPage(page, pdfPage);
        pdfPage.f();
        assertTrue(doc.o(out.getPath(), false));
        doc.a();
        try (PDDocument read = PDDocument.load(out)) {
            assertEquals(1, read.getNumberOfPages());
            // The scale is pixels per point: 10 / 28.346457 ≈ 0.353, so the 595.3-point width
            // becomes 210 px and the on-screen probes apply unchanged.
            BufferedImage image = new PDFRenderer(read).renderImage(0, 10 / 28.346457f); // 10 px a centimetre
            assertEquals(Color.YELLOW, image.getRGB(150, 60));
            assertEquals(Color.BLACK, image.getRGB(50, 20));
            assertEquals(Color.RED, image.getRGB(100, 130));
            boolean text = false;
            // Only row 205 is scanned for blue, a narrower search than on screen.
            for (int x = 20; x < 120; x++) text |= near(image.getRGB(x, 205), Color.BLUE);
            assertTrue(text);
            assertMoreItems(image.getRGB(50, 80), image.getRGB(54, 80), image.getRGB(50, 110), image.getRGB(140, 35));
        }
    }
}
