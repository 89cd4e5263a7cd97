/*
 * Draws a selection on screen. The selected items are rendered once into an offscreen bitmap sized
 * to the selection's scratch bounds at the current zoom, and for stroke selections that bitmap is
 * stretched into place. An outline and, for freeform-only selections, handles chosen by selection
 * kind are then drawn over it. The bitmap is cached on the Selection and rebuilt only when the
 * zoom differs from lastScale. A private PageViewport copy is fitted to the bitmap for item
 * rendering, while the caller's viewport drives everything drawn on the canvas.
 */
package com.aldabex.take.notes.ui.drawers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import annotation.BaseItem;
import annotation.LineItem;
import annotation.Point;
import com.aldabex.take.notes.R;
import com.aldabex.take.notes.tools.Selection;
import com.aldabex.take.notes.ui.utils.DisplayUnits;
import com.aldabex.take.notes.ui.utils.PageViewport;
import com.aldabex.take.notes.utils.AnalyticsEvents;
import com.aldabex.take.notes.utils.DebugFlags;
import theme.ThemeUtils;

public class SelectionDrawer extends CanvasOnlyDrawer {

    private final int strokeColor;
    private final Paint strokePaint;
    private final int whiteColor;
    private final Paint fillPaint;
    private final float handleRadius;
    private final float handleInnerRadius;
    private final Paint handlePaint;
    /**
     * Reused scratch objects, so drawing allocates no points or rects per frame; every helper
     * overwrites topLeft and bottomRight in place.
     */
    private final Point topLeft = new Point();
    private final Point bottomRight = new Point();
    /**
     * Private copy that is refitted to the bitmap, so fitting it leaves the caller's viewport
     * object untouched.
     */
    private final PageViewport viewTransform = new PageViewport();
    /**
     * Scratch bounds of the current selection, set at the start of each drawOnCanvas and read by
     * drawBoxSelection and drawLineSelection, which must therefore run after it.
     */
    private final RectF contentBounds = new RectF();
    private final RectF scratchRect = new RectF();
    private final int accentColor;
    /**
     * Zoom at which this drawer last built a bitmap; it starts at 0, so an existing bitmap is
     * rebuilt on the first call with a non-zero zoom.
     */
    private float lastScale;

    public SelectionDrawer(Context context) {
        accentColor = ThemeUtils.resolveColor(context, R.attr.colorAccent, Color.BLUE);
        whiteColor = Color.WHITE;
        strokeColor = accentColor;
        float density = context.getResources().getDisplayMetrics().density;
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(strokeColor);
        strokePaint.setStrokeWidth(1.0F * density);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(whiteColor);
        handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handlePaint.setStyle(Paint.Style.FILL);
        handlePaint.setColor(strokeColor);
        // Handles are a white disc of 6 dp under a 5 dp accent disc, which leaves a 1 dp white
        // ring; at density 2 the radii are 12 and 10 px.
        handleRadius = 6.0F * density;
        handleInnerRadius = density * 5.0F;
    }

    private void drawHandle(Canvas canvas, float x, float y) {
        canvas.drawCircle(x, y, handleRadius, fillPaint);
        canvas.drawCircle(x, y, handleInnerRadius, handlePaint);
    }

    /**
     * Used for a single selected line, and casts the first selected item to LineItem, so the
     * caller must ensure it is one. Both endpoints are shifted by the offset from the stroke
     * bounds to the fitted bounds: with fitted.left 3.0 and a stroke left of 2.5, both x values
     * move by 0.5.
     */
    private void drawPolygonSelection(Canvas canvas, PageViewport viewTransform, Selection s) {
        float ofsx = viewTransform.getOffsetX();
        float ofsy = viewTransform.getOffsetY();
        float zoom = viewTransform.getZoom();
        LineItem li = (LineItem) s.getSelected()[0];

        RectF fitted = s.getFittedBounds();
        RectF rect = li.getStrokeBounds();
        float dx = fitted.left - rect.left;
        float dy = fitted.top - rect.top;

        Point p1 = li.getStart();
        float sx1 = DisplayUnits.offsetCmToPixels(p1.getX() + dx, ofsx, zoom);
        float sy1 = DisplayUnits.offsetCmToPixels(p1.getY() + dy, ofsy, zoom);
        Point p2 = li.getEnd();
        float sx2 = DisplayUnits.offsetCmToPixels(p2.getX() + dx, ofsx, zoom);
        float sy2 = DisplayUnits.offsetCmToPixels(p2.getY() + dy, ofsy, zoom);

        // Shape selections draw the line item itself here, using the caller's viewport.
        if (s.isShapeSelection()) {
            li.getDrawer().drawOnCanvas(li, viewTransform, canvas);
        }

        topLeft.setX(fitted.left);
        topLeft.setY(fitted.top);
        // Source and target are the same point, so it is converted to screen pixels in place.
        ToolDrawer.copyMappedPoint(topLeft, topLeft, ofsx, ofsy, zoom);
        bottomRight.setX(fitted.right);
        bottomRight.setY(fitted.bottom);
        ToolDrawer.copyMappedPoint(bottomRight, bottomRight, ofsx, ofsy, zoom);
        canvas.drawRect(topLeft.getX(), topLeft.getY(), bottomRight.getX(), bottomRight.getY(), strokePaint);

        // Draw handles at the endpoints
        drawHandle(canvas, sx1, sy1);
        drawHandle(canvas, sx2, sy2);
    }

    /**
     * Square counterpart of drawHandle: a white square with half-side handleRadius under an accent
     * square with half-side handleInnerRadius.
     */
    private void drawCornerHandle(Canvas canvas, float x, float y) {
        canvas.drawRect(x - handleRadius, y - handleRadius,
                x + handleRadius, y + handleRadius, fillPaint);
        canvas.drawRect(x - handleInnerRadius, y - handleInnerRadius,
                x + handleInnerRadius, y + handleInnerRadius, handlePaint);
    }

    /**
     * Outlines contentBounds rather than the fitted bounds. With DEBUG_ALL the fitted bounds are
     * outlined in red, and the paint is reset to accentColor because strokePaint is shared by
     * every outline.
     */
    private void drawBoxSelection(Canvas canvas, PageViewport viewTransform, Selection s) {
        float ofsx = viewTransform.getOffsetX();
        float ofsy = viewTransform.getOffsetY();
        float zoom = viewTransform.getZoom();

        topLeft.setX(contentBounds.left);
        topLeft.setY(contentBounds.top);
        ToolDrawer.copyMappedPoint(topLeft, topLeft, ofsx, ofsy, zoom);
        bottomRight.setX(contentBounds.right);
        bottomRight.setY(contentBounds.bottom);
        ToolDrawer.copyMappedPoint(bottomRight, bottomRight, ofsx, ofsy, zoom);
        float sl = topLeft.getX();
        float st = topLeft.getY();
        float sr = bottomRight.getX();
        float sb = bottomRight.getY();
        canvas.drawRect(sl, st, sr, sb, strokePaint);
        if (DebugFlags.DEBUG_ALL) {
            scratchRect.set(s.getFittedBounds());
            topLeft.setX(scratchRect.left);
            topLeft.setY(scratchRect.top);
            ToolDrawer.copyMappedPoint(topLeft, topLeft, ofsx, ofsy, zoom);
            bottomRight.setX(scratchRect.right);
            bottomRight.setY(scratchRect.bottom);
            ToolDrawer.copyMappedPoint(bottomRight, bottomRight, ofsx, ofsy, zoom);
            strokePaint.setColor(Color.RED);
            canvas.drawRect(topLeft.getX(), topLeft.getY(), bottomRight.getX(), bottomRight.getY(), strokePaint);
            strokePaint.setColor(accentColor);
        }
        // Handles appear only for freeform-only selections: corner squares when the aspect is
        // valid, left and right discs at mid-height when width can be fitted, and top and bottom
        // discs at mid-width when height can be fitted.
        if (s.isFreeformOnly()) {
            if (s.hasValidAspect()) {
                drawCornerHandle(canvas, sl, st);
                drawCornerHandle(canvas, sr, st);
                drawCornerHandle(canvas, sl, sb);
                drawCornerHandle(canvas, sr, sb);
            }
            if (s.hasFittedWidth()) {
                // Midpoint, e.g. st 100 and sb 300 give sy 200.
                float sy = (sb - st) / 2 + st;
                drawHandle(canvas, sl, sy);
                drawHandle(canvas, sr, sy);
            }
            if (s.hasFittedHeight()) {
                float sx = sl + (sr - sl) / 2;
                drawHandle(canvas, sx, sb);
                drawHandle(canvas, sx, st);
            }
        }
    }

    /**
     * Draws the same outline as drawBoxSelection and is used for a single text item; it draws only
     * the left and right mid-height handles, and only when width fitting applies.
     */
    private void drawLineSelection(Canvas canvas, PageViewport viewTransform, Selection s) {
        float ofsx = viewTransform.getOffsetX();
        float ofsy = viewTransform.getOffsetY();
        float zoom = viewTransform.getZoom();

        topLeft.setX(contentBounds.left);
        topLeft.setY(contentBounds.top);
        ToolDrawer.copyMappedPoint(topLeft, topLeft, ofsx, ofsy, zoom);
        bottomRight.setX(contentBounds.right);
        bottomRight.setY(contentBounds.bottom);
        ToolDrawer.copyMappedPoint(bottomRight, bottomRight, ofsx, ofsy, zoom);
        float sl = topLeft.getX();
        float st = topLeft.getY();
        float sr = bottomRight.getX();
        float sb = bottomRight.getY();
        canvas.drawRect(sl, st, sr, sb, strokePaint);
        if (DebugFlags.DEBUG_ALL) {
            scratchRect.set(s.getFittedBounds());
            topLeft.setX(scratchRect.left);
            topLeft.setY(scratchRect.top);
            ToolDrawer.copyMappedPoint(topLeft, topLeft, ofsx, ofsy, zoom);
            bottomRight.setX(scratchRect.right);
            bottomRight.setY(scratchRect.bottom);
            ToolDrawer.copyMappedPoint(bottomRight, bottomRight, ofsx, ofsy, zoom);
            strokePaint.setColor(Color.RED);
            canvas.drawRect(topLeft.getX(), topLeft.getY(), bottomRight.getX(), bottomRight.getY(), strokePaint);
            strokePaint.setColor(accentColor);
        }
        if (s.isFreeformOnly() && s.hasFittedWidth()) {
            float sy = st + (sb - st) / 2;
            drawHandle(canvas, sr, sy);
            drawHandle(canvas, sl, sy);
        }
    }

    /**
     * Throws IllegalArgumentException for anything but a Selection. Otherwise it refreshes the
     * cached bitmap if needed, draws it for stroke selections, then delegates the outline and
     * handles.
     */
    @Override
    public void drawOnCanvas(Drawable drawable, PageViewport viewTransform, Canvas canvas) {
        if (!(drawable instanceof Selection)) {
            throw new IllegalArgumentException("drawable is not of type SelectionTool");
        }
        Selection s = (Selection) drawable;
        float ofsx = viewTransform.getOffsetX();
        float ofsy = viewTransform.getOffsetY();
        float zoom = viewTransform.getZoom();
        // Must run before any helper below, since the box and line helpers read contentBounds.
        contentBounds.set(s.getScratchBounds());
        this.viewTransform.copyFrom(viewTransform);
        Bitmap b = s.getBitmap();
        // A cached bitmap built at another zoom is recycled and cleared from the selection, so it
        // is rebuilt below at the new scale.
        if (b != null && zoom != lastScale) {
            b.recycle();
            s.setBitmap(null);
            b = null;
        }
        if (b == null) {
            lastScale = zoom;
            // Pixel size is truncated to int and then increased by one, e.g. 158.7 becomes 159.
            long bmpWidth = (int) DisplayUnits.cmToPixels(contentBounds.width(), zoom) + 1;
            long bmpHeight = (int) DisplayUnits.cmToPixels(contentBounds.height(), zoom) + 1;
            // The size cap is twice the canvas area in pixels (canvas width × height × 2).
            long maxSize = canvas.getWidth() * canvas.getHeight() * 2;
            // If either size or the cap is not positive, no bitmap is built, b stays null and
            // nothing is stretched below.
            if (bmpWidth > 0 && bmpHeight > 0 && maxSize > 0) {
                // If too large, scale down to the maximum size, keeping the aspect ratio
                if (bmpWidth * bmpHeight > maxSize) {
                    double aspect = (double) bmpWidth / bmpHeight;
                    bmpHeight = (long) Math.sqrt(maxSize / aspect);
                    bmpWidth = (long) (bmpHeight * aspect);
                    String message = "Selection bitmap larger than max size. Reducing to " + bmpWidth + "x" + bmpHeight;
                }
                // Retries until a bitmap exists. Each OutOfMemoryError halves both sides, e.g.
                // 3265×2449 becomes 1632×1224, and the loop gives up once a side reaches 0. Any
                // other exception is logged and ends the loop.
                while (b == null) {
                    try {
                        b = Bitmap.createBitmap((int) bmpWidth, (int) bmpHeight, Bitmap.Config.ARGB_8888);
                        Canvas bmpCanvas = new Canvas(b);
                        // Fits the private viewport so contentBounds covers the bitmap's actual
                        // size, which makes each item drawer render in bitmap pixels.
                        this.viewTransform.fitToView(contentBounds, b.getWidth(), b.getHeight());
                        for (BaseItem di : s.getSelected()) {
                            di.getDrawer().drawOnCanvas(di, this.viewTransform, bmpCanvas);
                        }
                        // Stored on the selection, so later frames at the same zoom reuse it.
                        s.setBitmap(b);
                    } catch (OutOfMemoryError e) {
                        bmpWidth /= 2;
                        bmpHeight /= 2;
                        String message = "Failed to create selection bitmap. Reducing size to " + bmpWidth + "x" + bmpHeight;
                        if (bmpWidth == 0 || bmpHeight == 0) {
                            String tooSmallMessage = "Selection bitmap too small: " + bmpWidth + "x" + bmpHeight;
                            AnalyticsEvents.logException(e);
                            break;
                        }
                    } catch (IllegalArgumentException e) {
                        AnalyticsEvents.logException(e);
                        break;
                    } catch (Exception e) {
                        AnalyticsEvents.logException(e);
                        break;
                    }
                }
            }
        }

        // Debug overlay: the selection bounds, grown by the total inset, are mapped to screen and
        // filled; fillPaint is reset to white afterwards because the handles use it.
        if (DebugFlags.DEBUG_ALL) {
            float half = s.getTotalInset();
            scratchRect.set(s.getSelectionBounds());
            // A negative inset grows the rect, e.g. an inset of 0.2 turns left 1.0 and right 3.0
            // into 0.8 and 3.2.
            scratchRect.inset(-half, -half);
            scratchRect.set(
                    DisplayUnits.offsetCmToPixels(scratchRect.left, ofsx, zoom),
                    DisplayUnits.offsetCmToPixels(scratchRect.top, ofsy, zoom),
                    DisplayUnits.offsetCmToPixels(scratchRect.right, ofsx, zoom),
                    DisplayUnits.offsetCmToPixels(scratchRect.bottom, ofsy, zoom)
            );
            fillPaint.setColor(0x8800FFFF);
            canvas.drawRect(scratchRect, fillPaint);
            fillPaint.setColor(whiteColor);
        }

        if (b != null) {
            // Only stroke selections show the bitmap. It is stretched from its own size into
            // contentBounds mapped to screen pixels, which absorbs the extra pixel and any
            // downscaling applied above.
            if (s.isStrokeSelection()) {
                scratchRect.set(
                        DisplayUnits.offsetCmToPixels(contentBounds.left, ofsx, zoom),
                        DisplayUnits.offsetCmToPixels(contentBounds.top, ofsy, zoom),
                        DisplayUnits.offsetCmToPixels(contentBounds.right, ofsx, zoom),
                        DisplayUnits.offsetCmToPixels(contentBounds.bottom, ofsy, zoom)
                );
                try {
                    canvas.drawBitmap(b, null, scratchRect, null);
                } catch (Exception e) {
                    AnalyticsEvents.logException(e);
                }
                if (DebugFlags.DEBUG_ALL) {
                    strokePaint.setColor(Color.GREEN);
                    canvas.drawRect(scratchRect, strokePaint);
                    strokePaint.setColor(accentColor);
                }
            }
        }
        // Selections that are not freeform-only always get the box outline, and drawBoxSelection
        // then draws no handles for them.
        if (s.isFreeformOnly()) {
            if (s.isSingleLineSelected()) {
                drawPolygonSelection(canvas, viewTransform, s);
            } else if (s.isSingleTextSelected()) {
                drawLineSelection(canvas, viewTransform, s);
            } else {
                drawBoxSelection(canvas, viewTransform, s);
            }
        } else {
            drawBoxSelection(canvas, viewTransform, s);
        }
    }

    public float getHandleRadius() {
        return handleRadius;
    }

}
