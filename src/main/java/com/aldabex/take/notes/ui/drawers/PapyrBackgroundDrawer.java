/*
 * Paints a paper background of a solid color plus SVG layers, either into a PDF page or onto an
 * Android canvas. Each thread gets its own drawer from getInstance, and each drawer lazily builds
 * one renderer per target and reuses it. The PDF path fills the color and places each layer's SVG
 * as image tiles. The canvas path fills the color, renders each layer's tiles into an offscreen
 * buffer sized to the view, and paints them through a BitmapShader. I/O and SVG parse failures
 * surface as unchecked exceptions.
 */
package com.aldabex.take.notes.ui.drawers;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;

import annotation.PaperSource;
import com.caverock.androidsvg.SVGParseException;
import com.caverock.androidsvg.SVG;
import com.radaee.pdf.Page;
import com.radaee.pdf.PageContent;
import com.aldabex.take.notes.ui.utils.DisplayUnits;
import com.aldabex.take.notes.ui.utils.PageViewport;
import com.aldabex.takenotes.data.PapyrBackground;
import com.aldabex.takenotes.model.papyr.PapyrSpec;
import com.aldabex.takenotes.model.papyr.PapyrSpecLayer;

import java.io.IOException;
import java.util.zip.ZipFile;

import rx.exceptions.Exceptions;

/**
 * Draws a Papyr background to a PDF page or onto a canvas.
 */
public class PapyrBackgroundDrawer extends ToolDrawer {
    private PapyrPdfRenderer pdfRenderer;
    private PapyrLayerRenderer layerRenderer;
    /**
     * Each thread calling getInstance receives its own drawer, so the renderers' matrices, arrays
     * and buffer bitmaps are never shared between threads.
     */
    private static ThreadLocal<PapyrBackgroundDrawer> threadInstance = new ThreadLocal<PapyrBackgroundDrawer>() {
        @Override
        protected PapyrBackgroundDrawer initialValue() {
            return new PapyrBackgroundDrawer();
        }
    };

    public static PapyrBackgroundDrawer getInstance() {
        return threadInstance.get();
    }

    private PapyrBackgroundDrawer() {}

    @Override
    public void drawToPdf(Drawable drawable, Page page, PageContent pdfContent) {
        if (drawable instanceof PapyrBackground) {
            if(pdfRenderer == null) {
                pdfRenderer = new PapyrPdfRenderer();
            }
            pdfRenderer.addToPdf((PapyrBackground) drawable, page, pdfContent);
        } else {
            throw new IllegalArgumentException("drawable is not of type PapyrBackground");
        }
    }

    @Override
    public void drawOnCanvas(Drawable drawable, PageViewport viewBounds, Canvas targetCanvas) {
        if(drawable instanceof PapyrBackground) {
            if(layerRenderer == null) {
                layerRenderer = new PapyrLayerRenderer();
            }
            layerRenderer.drawBackground((PapyrBackground) drawable, viewBounds, targetCanvas);
        } else {
            throw new IllegalArgumentException("drawable is not of type PapyrBackground");
        }
    }

    /**
     * Draws into a fresh PageContent through drawToPdf, then hands that content to the page and
     * calls b on it.
     */
    public void addToPage(Drawable drawable, Page page) {
        PageContent pageContent = new PageContent();
        drawToPdf(drawable, page, pageContent);
        page.a(pageContent, false);
        pageContent.b();
    }

    // Draws the background onto the canvas
    private static class PapyrLayerRenderer {
        private Bitmap buffer;
        private Canvas bufferCanvas;
        private SvgPatternRenderer layerRenderer;

        public PapyrLayerRenderer() {
           layerRenderer = new SvgPatternRenderer();
        }

        /**
         * Allocates on first use and reallocates only when the view size changes, recycling the
         * old bitmap and repointing the existing canvas. Going from 1080x1920 to 1920x1080
         * replaces the buffer, while an unchanged size reuses it.
         */
        private void ensureBuffer(int width, int height) {
            if (buffer == null) {
                buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bufferCanvas = new Canvas(buffer);
            } else if (buffer.getWidth() != width || buffer.getHeight() != height) {
                buffer.recycle();
                buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bufferCanvas.setBitmap(buffer);
            }
        }

        /**
         * Synchronized so that one call's buffer reallocation cannot happen while another call on
         * the same renderer is drawing layers into that buffer.
         */
        public synchronized void drawBackground(PapyrBackground background, PageViewport bounds, Canvas targetCanvas) {
            ensureBuffer(bounds.getViewWidth(), bounds.getViewHeight());
            PaperSource source = background.getSource();

            // The color goes down first, and the layers then cover it in spec order.
            targetCanvas.drawColor(background.getColor());
            PapyrSpec spec = source.getSpec();
            try {
                for (PapyrSpecLayer layer : spec.getLayers()) {
                    layerRenderer.drawLayer(
                            targetCanvas, layer, source.getZipFile(), bounds.getZoom(), bounds.getOffsetX(), bounds.getOffsetY(),
                            bounds.getViewWidth(), bounds.getViewHeight(), buffer, bufferCanvas
                    );
                }
            } catch (IOException | SVGParseException e) {
                // Checked errors are rethrown unchecked, so drawOnCanvas needs no throws clause.
                throw Exceptions.propagate(e);
            }
        }
    }

    private static class PapyrPdfRenderer {
        private Matrix matrix;
        private Matrix tempMatrix;
        private float[] values;

        public PapyrPdfRenderer() {
            matrix = new Matrix();
            tempMatrix = new Matrix();
            values = new float[9];
        }

        /**
         * Reparses the layer's SVG from its zip entry on every call and makes one PDF image that
         * is placed once per tile. Sizes and margins are multiplied by 0.75, so a layer 100 wide
         * covers 75. x takes the scaled top margin and y the scaled left margin, and the placement
         * below uses y horizontally and x vertically.
         */
        private void drawLayerToPdf(PapyrSpecLayer layer, ZipFile zipFile, Page page, PageContent pdfContent) throws IOException, SVGParseException {
            SvgSwatch swatch = SvgSwatch.of(SVG.getFromInputStream(zipFile.getInputStream(zipFile.getEntry(layer.getSrc()))));
            com.radaee.pdf.d_2 tile = swatch.toPdfImage(page);
            float width = layer.getWidth() * 0.75f;
            float height = layer.getHeight() * 0.75f;
            boolean repeatX = "pattern".equals(layer.getXFill());
            boolean repeatY = "pattern".equals(layer.getYFill());
            boolean stretchX = "stretch".equals(layer.getXFill());
            boolean stretchY = "stretch".equals(layer.getYFill());
            float x = layer.getTopMargin() * 0.75f;
            float y = layer.getLeftMargin() * 0.75f;

            if (width < 0) width = page.k();
            if (height < 0) height = page.i();

            float dx;
            float dy;
            int repeatCountX;
            int repeatCountY;

            matrix.reset();
            // A stretched axis scales the tile to the full extent and steps by that extent.
            // Otherwise the step is the swatch's own PDF size.
            if (stretchX) matrix.postScale(width / swatch.getPdfWidth(), 1);
            if (stretchY) matrix.postScale(1, height / swatch.getPdfHeight());
            if (stretchX) dx = width; else dx = swatch.getPdfWidth();
            if (stretchY) dy = height; else dy = swatch.getPdfHeight();
            // Moves the first tile right by y and to page.i() - dy - x, so its top edge sits x
            // below page.i(). Later rows come from the -dy steps in the inner loop.
            matrix.postTranslate(y, page.i() - dy - x);

            // On repeating axes the count is the ceiling of extent over step, and it is 1
            // otherwise. For example, width 200 with dx 75 gives 2, plus 1 for the remainder of
            // 50, so the third tile reaches past the width.
            repeatCountX = (int)(width / dx);
            repeatCountY = (int)(height / dy);
            if(width % dx > 0) repeatCountX++;
            if(height % dy > 0) repeatCountY++;
            if(!repeatX) repeatCountX = 1;
            if(!repeatY) repeatCountY = 1;

            for (int i = 0; i < repeatCountX; i++) {
                if(i != 0) matrix.postTranslate(dx, 0);
                tempMatrix.set(matrix);

                for(int j = 0; j < repeatCountY; j++) {
                    if(j != 0) tempMatrix.postTranslate(0, -dy);

                    pdfContent.h();
                    pdfContent.j(toPdfMatrix(tempMatrix));
                    pdfContent.j(new com.radaee.pdf.Matrix(swatch.getPdfWidth(), swatch.getPdfHeight(), 0, 0));
                    pdfContent.d(tile);
                    pdfContent.g();
                }
            }
        }

        /**
         * Android keeps its 3x3 matrix row by row (scaleX, skewX, transX, skewY, scaleY, transY,
         * then the perspective row). The indices below pick the six affine terms and drop the
         * perspective row. The shared values array is overwritten on each call.
         */
        private com.radaee.pdf.Matrix toPdfMatrix(Matrix matrix) {
            matrix.getValues(values);

            return new com.radaee.pdf.Matrix(
                    values[0] /* scale x */,
                    values[3] /* shear y */,
                    values[1] /* shear x */,
                    values[4] /* scale y */,
                    values[2] /* translate x */,
                    values[5] /* translate y */
            );
        }

        /**
         * Writes the Papyr background to the PDF
         * @param background The PapyrBackground item to draw to the PDF
         * @param page The PDF page to write to
         * @param pdfContent The PageContent used to write to the PDF page
         */
        public void addToPdf(PapyrBackground background, Page page, PageContent pdfContent) {
            PaperSource source = background.getSource();
            BackgroundDrawer.PdfShapes.fillBackground(pdfContent, page, background.getColor());

            try {
                PapyrSpec spec = source.getSpec();
                for (PapyrSpecLayer layer : spec.getLayers()) {
                    drawLayerToPdf(layer, source.getZipFile(), page, pdfContent);
                }
            } catch (IOException | SVGParseException e) {
                throw Exceptions.propagate(e);
            }
        }
    }

    /**
     * Renders one layer per drawLayer call. It pre-renders into a borrowed buffer either a small
     * tile grid for shader repetition or, when a tile is larger than the buffer, a wrapped patch
     * the size of the buffer.
     */
    private static class SvgPatternRenderer {
        /**
         * Converts sizes given at 96 per inch into device pixels; for example, 480 pixels per inch
         * gives a scale of 5.
         */
        private final float dpiScale = DisplayUnits.pixelsPerInch / 96f;
        private final RectF clipRect = new RectF();
        private final Paint paint = new Paint();
        private final int[] tileCounts = new int[2];
        private final float[] tileSizes = new float[2];

        /**
         * Set at the start of each drawLayer, so exceedsCanvas and both render helpers must only
         * run inside drawLayer.
         */
        private Bitmap buffer;
        private Canvas bufferCanvas;

        private boolean exceedsCanvas(float x, float y) {
            return x > bufferCanvas.getWidth() || y > bufferCanvas.getHeight();
        }

        /**
         * Approximates x as a continued fraction "numerator/denominator" and stores
         * the result in the provided array in the form of numerator, then denominator.
         *
         * @param x The fractional value to approximate
         * @param arr An array of length 2
         */
        private static void approximateFraction(float x, int[] arr) {
            if(x == 0f) {
                arr[0] = 1;
                arr[1] = 1;
                return;
            }

            float t = (float) Math.floor(x);
            int a = (int) t;
            int d = 1;

            // a/d is the current convergent and n/c the previous one; each pass takes the next
            // continued-fraction term t and applies the usual recurrence.
            int n = 1;
            int c = 0;

            // Stops once the leftover fraction drops below d squared times one millionth, so
            // larger denominators accept coarser remainders. Trace for 0.5: t=0 gives 0/1, the
            // remainder 0.5 leads to x=2 and t=2, giving a=1 and d=2, and the next remainder is 0,
            // so the result is 1, 2.
            while(x - t > (Math.pow(d, 2) * 0.000001f)) {
                x = 1f/(x - t);
                t = (float) Math.floor(x);

                int n_new = n + (((int) t) * a);
                n = a;
                a = n_new;

                int d_new = c + (((int) t) * d);
                c = d;
                d = d_new;
            }

            arr[0] = a;
            arr[1] = d;
        }

        /**
         * drawLayer passes an overflow that is zero or negative, and Java's remainder keeps that
         * sign. On unstretched axes translateX and translateY therefore fall in (-dx, 0] and (-dy,
         * 0], and the origin tile hangs off the buffer's top-left.
         */
        private Bitmap renderWrappedTile(SvgSwatch content, boolean repeatX, boolean repeatY, float dx, float dy, float x, float y, boolean stretchX, boolean stretchY) {
            // Covers a tile larger than the buffer with the origin copy, copies to its right across
            // the buffer width, one below, and the diagonals below those, shifted by the overflow
            // modulo the tile size.
            int rollbackState = bufferCanvas.save();
            bufferCanvas.drawColor(0, PorterDuff.Mode.SRC);

            float translateX = stretchX ? 0 : x % dx;
            float translateY = stretchY ? 0 : y % dy;
            boolean drawOrigin =
                    !((!stretchX && !repeatX) && x + dx < 0) &&
                    !((!stretchY && !repeatY) && y + dy < 0);
            // Repeats rightward only if the next tile would still start inside the buffer. For
            // example, a buffer 1000 wide with dx 1200 and x -500 gives translateX -500, and the
            // next tile, at 700, is drawn.
            boolean drawX = repeatX && translateX + dx < bufferCanvas.getWidth();
            boolean drawY = repeatY && translateY + dy < bufferCanvas.getHeight();
            boolean drawCorner = drawX && drawY;

            if(drawOrigin) {
                bufferCanvas.save();
                bufferCanvas.translate(translateX, translateY);
                bufferCanvas.scale(dx / content.getWidth(), dy / content.getHeight());
                bufferCanvas.drawPicture(content.getPicture());
                bufferCanvas.restore();
            }

            if(drawX) {
                for (float cx = translateX + dx; cx < bufferCanvas.getWidth(); cx += dx) {
                    bufferCanvas.save();
                    bufferCanvas.translate(cx, translateY);
                    bufferCanvas.scale(dx / content.getWidth(), dy / content.getHeight());
                    bufferCanvas.drawPicture(content.getPicture());
                    bufferCanvas.restore();
                }
            }

            if(drawY) {
                bufferCanvas.save();
                bufferCanvas.translate(translateX, translateY + dy);
                bufferCanvas.scale(dx / content.getWidth(), dy / content.getHeight());
                bufferCanvas.drawPicture(content.getPicture());
                bufferCanvas.restore();
            }

            if(drawCorner) {
                for (float cx = translateX + dx; cx < bufferCanvas.getWidth(); cx += dx) {
                    bufferCanvas.save();
                    bufferCanvas.translate(cx, translateY + dy);
                    bufferCanvas.scale(dx / content.getWidth(), dy / content.getHeight());
                    bufferCanvas.drawPicture(content.getPicture());
                    bufferCanvas.restore();
                }
            }

            bufferCanvas.restoreToCount(rollbackState);
            // Returns a bitmap the full size of the buffer; drawLayer paints it with CLAMP, so
            // anything past it repeats the edge pixels.
            return Bitmap.createBitmap(buffer, 0, 0, bufferCanvas.getWidth(), bufferCanvas.getHeight());
        }

        /**
         * Draws the SVG as a grid of tiles onto the internal buffer canvas, as many as fit
         * the buffer, then returns a Bitmap cut from the buffer that covers the drawn grid.
         *
         * @param content The SVG content
         * @param repeatX Whether this draws multiple tiles of the SVG onto the x-axis
         * @param repeatY Whether this draws multiple tiles of the SVG onto the y-axis
         * @param dx The width to draw the SVG with on the x-axis
         * @param dy The height to draw the SVG with on the y-axis
         * @param outBounds Receives the size of the drawn grid. Cannot be null. [width, height]
         *
         * @return A Bitmap to repeat in the specified axes.
         */
        private Bitmap renderTileGrid(SvgSwatch content, boolean repeatX, boolean repeatY, float dx, float dy, float[] outBounds) {
            int minimumColumns = Integer.MAX_VALUE;
            int minimumRows = Integer.MAX_VALUE;

            // Calculate the fraction width and height of the repeating unit and
            // approximate to get a minimum bound for column and row count, if required
            if (repeatX) {
                // The denominator of the tile size's fraction is the smallest column count whose
                // total width is near a whole pixel count. For example, dx 12.5 gives 1/2, so 2
                // columns span 25 pixels and the shader's repeat period stays on pixel boundaries.
                approximateFraction(dx - (int) dx, tileCounts);
                minimumColumns = tileCounts[1];
            }
            if (repeatY) {
                approximateFraction(dy - (int) dy, tileCounts);
                minimumRows = tileCounts[1];
            }

            // Counts are also capped by how many whole tiles fit the buffer; a 1080-wide buffer
            // with dx 12.5 fits 86, and min(2, 86) keeps 2.
            int columns = repeatX ? (int) (bufferCanvas.getWidth() / dx) : 1;
            int rows = repeatY ? (int) (bufferCanvas.getHeight() / dy) : 1;
            columns = Math.min(minimumColumns, columns);
            rows = Math.min(minimumRows, rows);

            outBounds[0] = dx * columns;
            outBounds[1] = dy * rows;

            int rollbackState = bufferCanvas.save();
            bufferCanvas.drawColor(0, PorterDuff.Mode.SRC);

            for(int i = 0; i < columns; i++) {
                bufferCanvas.save();

                for(int j = 0; j < rows; j++) {
                    bufferCanvas.save();
                    bufferCanvas.scale(dx / content.getWidth(), dy / content.getHeight());
                    bufferCanvas.drawPicture(content.getPicture());
                    bufferCanvas.restore();
                    bufferCanvas.translate(0, dy) ;
                }

                bufferCanvas.restore();
                bufferCanvas.translate(dx, 0);
            }

            bufferCanvas.restoreToCount(rollbackState);
            // The export size rounds up and stays between 1 and the buffer size, so an empty grid
            // still yields a valid one-pixel bitmap, and a width of 25.0 exports 25.
            int exportWidth = (int) Math.ceil(Math.min(bufferCanvas.getWidth(), Math.max(1, outBounds[0])));
            int exportHeight = (int) Math.ceil(Math.min(bufferCanvas.getHeight(), Math.max(1, outBounds[1])));
            return Bitmap.createBitmap(buffer, 0, 0, exportWidth, exportHeight);
        }

        private Bitmap setRepeatShader(Bitmap bitmap, boolean repeat) {
            if(repeat) {
                paint.setShader(new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            } else {
                paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            }

            return bitmap;
        }

        public void drawLayer(
                Canvas mainCanvas, PapyrSpecLayer layer, ZipFile zipFile, float zoom, float offsetX, float offsetY,
                int width, int height, Bitmap buffer, Canvas bufferCanvas
        ) throws IOException, SVGParseException {
            this.buffer = buffer;
            this.bufferCanvas = bufferCanvas;

            // The parsed swatch is cached on the layer, so the zip entry is read only on the first
            // frame that draws this layer.
            SvgSwatch swatch = layer.getSwatch();
            if (swatch == null) {
                swatch = SvgSwatch.of(SVG.getFromInputStream(zipFile.getInputStream(zipFile.getEntry(layer.getSrc()))));
                layer.setSwatch(swatch);
            }
            float dx = layer.getWidth();
            float dy = layer.getHeight();
            boolean repeatX = "pattern".equals(layer.getXFill());
            boolean repeatY = "pattern".equals(layer.getYFill());
            boolean stretchX = "stretch".equals(layer.getXFill());
            boolean stretchY = "stretch".equals(layer.getYFill());
            float x = layer.getLeftMargin();
            float y = layer.getTopMargin();

            if (dx < 0) dx = swatch.getWidth();
            if (dy < 0) dy = swatch.getHeight();

            int saveState = mainCanvas.save();
            // Stretched axes span the whole view; other sizes and margins scale by dpiScale and
            // zoom, so 20 at dpiScale 3 and zoom 2 becomes 120.
            dx = stretchX ? width : dx * dpiScale * zoom;
            dy = stretchY ? height : dy * dpiScale * zoom;
            x = x * dpiScale * zoom;
            y = y * dpiScale * zoom;

            // If the margin lies past the scroll offset, the canvas shifts by the difference and
            // the overflow is 0. Otherwise the canvas stays put and the overflow is x - offsetX.
            // For example, x 120 with offsetX 50 shifts by 70, and with offsetX 200 the overflow
            // is -80.
            float translateX = Math.max(x - offsetX, 0);
            float translateY = Math.max(y - offsetY, 0);
            float leftOverflow = (translateX > 0 ? 0 : -1) * (offsetX - x);
            float topOverflow = (translateY > 0 ? 0 : -1) * (offsetY - y);
            mainCanvas.translate(translateX, translateY);

            // A tile larger than the buffer cannot form a grid, so the wrapped patch is painted
            // once across the view with CLAMP.
            if (exceedsCanvas(dx, dy)) {
                setRepeatShader(renderWrappedTile(swatch, repeatX, repeatY, dx, dy, leftOverflow, topOverflow, stretchX, stretchY), false);
                mainCanvas.drawRect(0, 0, width, height, paint);
            } else {
                Bitmap tileGrid = renderTileGrid(swatch, repeatX, repeatY, dx, dy, tileSizes);
                if(tileGrid != null) {
                    setRepeatShader(tileGrid, repeatX || repeatY);
                }

                // On repeating axes the overflow is taken modulo the grid size, so the pattern
                // keeps its phase while scrolling; -80 % 25 is -5. A single tile shifts by the
                // full overflow, and a stretched axis does not shift.
                float left = stretchX ? 0 : repeatX ? leftOverflow % tileSizes[0] : leftOverflow;
                float top = stretchY ? 0 : repeatY ? topOverflow % tileSizes[1] : topOverflow;

                mainCanvas.translate(left, top);
                mainCanvas.save();
                // In the shifted frame the clip starts at the view's corner. A repeating axis
                // extends it across the view, while a single tile is clipped at its own far edge,
                // so only its visible part is painted.
                this.clipRect.set(-left, -top, repeatX ? width - left : dx, repeatY ? height - top : dy);
                mainCanvas.clipRect(this.clipRect);
                mainCanvas.drawRect(this.clipRect, this.paint);
                mainCanvas.restore();
            }

            // Undoes every translate and clip, so the next layer starts from the caller's canvas
            // state.
            mainCanvas.restoreToCount(saveState);
        }
    }
}
