package com.aldabex.take.notes.ui.drawers;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;

import annotation.ImageItem;
import annotation.Point;
import com.radaee.pdf.Document;
import com.radaee.pdf.Page;
import com.radaee.pdf.PageContent;
import com.aldabex.take.notes.application.AbstractApp;
import com.aldabex.take.notes.database.ImageManager;
import com.aldabex.take.notes.ui.utils.BoundsMapper;
import com.aldabex.take.notes.ui.utils.DisplayUnits;
import com.aldabex.take.notes.ui.utils.PageViewport;
import com.aldabex.take.notes.utils.AnalyticsEvents;

/**
 * Draws ImageItem drawables to a PDF page or a canvas. Each renderer is created on first use and
 * then reused, so its matrix and scratch fields are shared by every call on this instance.
 */
public class ImageDrawer extends ToolDrawer {
    private static final String TAG = "i";
    private CanvasImageRenderer canvasRenderer;
    private PdfImageRenderer pdfRenderer;

    @Override
    public void drawToPdf(Drawable drawable, Page page, PageContent pdfContent) {
        // Only ImageItem is accepted. Any other drawable type throws.
        if (drawable instanceof ImageItem) {
            if (pdfRenderer == null) {
                pdfRenderer = new ImageDrawer.PdfImageRenderer();
            }
            pdfRenderer.renderToPage((ImageItem) drawable, page, pdfContent);
        } else {
            throw new IllegalArgumentException("drawable is not of type Image");
        }
    }

    @Override
    public void drawOnCanvas(Drawable drawable, PageViewport viewBounds, Canvas targetCanvas) {
        if (drawable instanceof ImageItem) {
            if (canvasRenderer == null) {
                canvasRenderer = new CanvasImageRenderer();
            }
            canvasRenderer.drawImage((ImageItem) drawable, viewBounds, targetCanvas);
        } else {
            throw new IllegalArgumentException("drawable is not of type Image");
        }
    }

    /**
     * Does the work of converting the ImageItem data into PDF data
     */
    private class PdfImageRenderer {
        private final Matrix matrix = new Matrix();
        private final Point pageTransform = new Point();

        /**
         * Writes the ImageItem to the PDF page
         *
         * @param image          The ImageItem to draw to the PDF
         * @param activePage      The PDF page to write to
         * @param pdfContent The PageContent used to write to the page
         */
        public void renderToPage(ImageItem image, Page activePage, PageContent pdfContent) {
            // The matrix is a reused field and every step below is a post-op, so without this
            // reset each image would stack onto the previous one's transform.
            matrix.reset();

            Bitmap borrowedBitmap = ImageManager.get(image);
            // With no bitmap, the error is logged and nothing is written to the page.
            if (borrowedBitmap == null) {
                AnalyticsEvents.logError("Image PDF drawer missing image: " + image.getImageHash());
                return;
            }

            int imgWidth = borrowedBitmap.getWidth();
            int imgHeight = borrowedBitmap.getHeight();
            final boolean isFlippedX = image.isFlipX();
            final boolean isFlippedY = image.isFlipY();
            final int rotationDegrees = image.getRotation();

            // Calculate dimensions to draw the image in PDF points
            pageTransform.set(image.getBounds().left, image.getBounds().bottom, 1);
            copyFlippedPdfPoint(pageTransform, pageTransform, activePage.i());

            // To handle rotations and flips, the source bitmap is redrawn into a new bitmap that matches them.

            int dstWidth = (int) Math.ceil(DisplayUnits.pixelsPerCm * image.getBounds().width());
            int dstHeight = (int) Math.ceil(DisplayUnits.pixelsPerCm * image.getBounds().height());

            // Check for no width/height to avoid divide by zero exception if pixels are missing
            if (dstWidth <= 0 || dstHeight <= 0) {
                // Returning here happens before pdfContent is touched, so the page gets no partial
                // output.
                return;
            }

            // The bitmap is only redrawn when it is rotated or flipped. Otherwise the source
            // bitmap goes to the document as is.
            if (rotationDegrees != 0 || isFlippedX || isFlippedY) {
                boolean xDimensionScalingRequired = true;
                // Integer division makes this true for 0, 180 or -180 and false for 90, 270 or
                // -90. For example, 270 / 90 = 3, and 3 & 1 = 1.
                xDimensionScalingRequired = xDimensionScalingRequired && ((rotationDegrees / 90) & 0x1) == 0;

                float xOffset;
                float yOffset;
                if (xDimensionScalingRequired) {
                    xOffset = 0;
                    yOffset = 0;
                } else {
                    // A quarter turn about the bitmap centre leaves the result off-origin. For a
                    // 400x200 bitmap it spans x 100..300 and y -100..300, and the offsets (-100,
                    // 100) move it back to 0..200 by 0..400.
                    xOffset = (imgHeight - imgWidth) / 2f;
                    yOffset = (imgWidth - imgHeight) / 2f;

                    // Swap the image width and height to match the rotated bitmap
                    int tempImgWidth = imgWidth;
                    int tempImgHeight = imgHeight;
                    //noinspection SuspiciousNameCombination
                    imgWidth = tempImgHeight;
                    //noinspection SuspiciousNameCombination
                    imgHeight = tempImgWidth;
                }

                // Note that the imgWidth and imgHeight values from here on are the w/h of the rotated
                // source image.
                float preScaleX = (float) dstWidth / imgWidth;
                float preScaleY = (float) dstHeight / imgHeight;
                // The redraw never enlarges pixels. On-page size comes from the bounds in the PDF
                // matrix below, so capping at scale 1 only limits the bitmap's pixel count.
                if (preScaleX > 1 || preScaleY > 1) {
                    preScaleX = 1;
                    preScaleY = 1;
                    dstWidth = imgWidth;
                    dstHeight = imgHeight;
                }

                // The order matters. First rotate about the source centre, then re-centre, then
                // scale (negative on flipped axes), then shift by the target size, because a
                // negative scale maps into negative coordinates.
                matrix.postRotate(rotationDegrees, borrowedBitmap.getWidth() / 2f, borrowedBitmap.getHeight() / 2f);
                matrix.postTranslate(xOffset, yOffset);
                matrix.postScale(isFlippedX ? -preScaleX : preScaleX, isFlippedY ? -preScaleY : preScaleY);
                matrix.postTranslate(isFlippedX ? dstWidth : 0, isFlippedY ? dstHeight : 0); // Move the image back onto the page before drawing

                Bitmap flippedAndRotatedBitmap;
                try {
                    flippedAndRotatedBitmap = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
                    Canvas flippedAndRotatedBitmapCanvas = new Canvas(flippedAndRotatedBitmap);
                    flippedAndRotatedBitmapCanvas.drawBitmap(borrowedBitmap, matrix, null);
                } catch (OutOfMemoryError e) {
                    Log.e(TAG, "Error creating bitmap to flip and/or rotate image", e);
                    AnalyticsEvents.logException(e);
                    return;
                }

                // The bitmap to draw to the PDF is now properly flipped and rotated
                borrowedBitmap = flippedAndRotatedBitmap;
            }

            // This call is paired with the one after the if/else, which runs whether or not the
            // image resource below was created.
            pdfContent.h();

            // Add the image to the document's resources
            Document.d_2 resImage = activePage.h().l(borrowedBitmap, true);
            // After this line the bitmap must not be used. It is recycled whether it came from
            // ImageManager or from the redraw above.
            borrowedBitmap.recycle();

            com.radaee.pdf.d_2 pageImage = activePage.e(resImage);
            if (pageImage != null) {
                // Draw the image using the calculated dimensions and x,y coordinates
                com.radaee.pdf.Matrix m = new com.radaee.pdf.Matrix(
                        image.getBounds().width() * 28.346457F,
                        image.getBounds().height() * 28.346457F,
                        pageTransform.getX(),
                        pageTransform.getY()
                );
                pdfContent.j(m);
                m.a();
                pdfContent.d(pageImage);
            } else {
                AnalyticsEvents.logError("Image PDF drawer: null ResImage");
            }

            pdfContent.g();
        }
    }

    /**
     * Does the work of converting the ImageItem data into Android drawing
     */
    private class CanvasImageRenderer {
        /**
         * These are scratch fields reused on every draw, so one renderer must not draw from two
         * threads at once.
         */
        private final RectF bounds = new RectF();
        private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint fillPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private final Matrix matrix;

        public CanvasImageRenderer() {
            Resources res = AbstractApp.getAppContext().getResources();
            float scale = res.getDisplayMetrics().density;
            matrix = new Matrix();

            // This is 4 density-independent pixels. At density 2.0 it gives 8 px.
            strokePaint.setStrokeWidth(4 * scale);
        }

        /**
         * Stands in for an image whose bitmap is missing: a white box, a grey border and a red X
         * over the middle half. With 200 px wide bounds the X runs from 50 to 150.
         */
        private void drawPlaceholder(Canvas targetCanvas, RectF bounds) {
            // Colour and style are set on every call, since one Paint is shared by the fill and
            // stroke passes.
            strokePaint.setColor(0xFFFFFFFF);
            strokePaint.setStyle(Paint.Style.FILL);
            targetCanvas.drawRect(bounds, strokePaint);

            strokePaint.setColor(0xFF858585);
            strokePaint.setStyle(Paint.Style.STROKE);
            targetCanvas.drawRect(bounds, strokePaint);

            float xInset = bounds.width() / 4;
            float yInset = bounds.height() / 4;
            strokePaint.setColor(0xFFFF0000);
            targetCanvas.drawLine(bounds.left + xInset, bounds.top + yInset, bounds.right - xInset, bounds.bottom - yInset, strokePaint);
            targetCanvas.drawLine(bounds.left + xInset, bounds.bottom - yInset, bounds.right - xInset, bounds.top + yInset, strokePaint);
        }

        /**
         * Writes the ImageItem to the canvas
         *
         * @param image         The ImageItem to draw to the canvas
         * @param viewBounds    The bounds of the current view
         * @param targetCanvas The canvas used for drawing
         */
        public void drawImage(ImageItem image, PageViewport viewBounds, Canvas targetCanvas) {
            // This is a cheap test in page space before any mapping work.
            if (!RectF.intersects(viewBounds.getPageRect(), image.getBounds())) {
                // The object is not in view - nothing to do.
                return;
            }

            BoundsMapper.mapItemToRectF(image, viewBounds, this.bounds);
            if (targetCanvas.quickReject(this.bounds, Canvas.EdgeType.AA)) {
                return;
            }

            final int rotationDegrees = image.getRotation();
            // True when the rotation leaves the image's width and height unswapped.
            // Images are rotated during the drawing operation.
            boolean xDimensionScalingRequired = true;
            xDimensionScalingRequired = xDimensionScalingRequired && ((rotationDegrees / 90) & 0x1) == 0;

            final boolean isFlippedX = image.isFlipX();
            final boolean isFlippedY = image.isFlipY();

            float xOffset = bounds.left;
            float yOffset = bounds.top;

            float preScaleX, preScaleY;
            float preTranslateX, preTranslateY;

            // Load the image
            Bitmap borrowedBitmap = ImageManager.get(image);
            // Unlike the PDF path, a missing bitmap still gets something drawn on screen.
            if (borrowedBitmap == null) {
                drawPlaceholder(targetCanvas, this.bounds);
                return;
            }

            int imgWidth, imgHeight;
            if (xDimensionScalingRequired) {
                imgWidth = borrowedBitmap.getWidth();
                imgHeight = borrowedBitmap.getHeight();
                preTranslateX = 0;
                preTranslateY = 0;
            } else {
                // On a quarter turn the rotated width is the source height, and the source width
                // becomes the rotated height.
                imgWidth = borrowedBitmap.getHeight();
                imgHeight = borrowedBitmap.getWidth();
                preTranslateX = (borrowedBitmap.getHeight() - borrowedBitmap.getWidth()) / 2f;
                preTranslateY = (borrowedBitmap.getWidth() - borrowedBitmap.getHeight()) / 2f;
            }
            // Scales map the rotated image onto the on-screen bounds. There is no upscale cap
            // here, because the canvas scales while drawing.
            preScaleX = bounds.width() / imgWidth;
            preScaleY = bounds.height() / imgHeight;

            // Reset the matrix back to the default identity
            matrix.reset();
            // Apply scaling to set image width/height after rotating
            matrix.postRotate(rotationDegrees, borrowedBitmap.getWidth() / 2f, borrowedBitmap.getHeight() / 2f);
            matrix.postTranslate(preTranslateX, preTranslateY);
            matrix.postScale(isFlippedX ? -preScaleX : preScaleX, isFlippedY ? -preScaleY : preScaleY);
            matrix.postTranslate(isFlippedX ? xOffset + bounds.width() : xOffset, isFlippedY ? yOffset + bounds.height() : yOffset); // Move the image back onto the page before drawing

            targetCanvas.drawBitmap(borrowedBitmap, matrix, fillPaint);
        }
    }
}
