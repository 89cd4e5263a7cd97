/*
 * Draws a rounded-rectangle drop shadow from nine pieces: four corner bitmaps and four edge strips
 * cut from one blurred render, plus an optional background fill inside the shadow. ShadowState
 * renders the shadow once per corner radius, blur radius, offset and color, and the constructor
 * shares that state between drawables through a static map of weak references keyed by those
 * values. Each drawable keeps its own fill paint and hidden-side flags. onBoundsChange marks the
 * layout stale, and draw recomputes the edge rectangles from the current bounds before painting
 * corners, then edges, then the fill.
 */
package shadow;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class ShadowDrawable extends Drawable {
    /**
     * Maps the 20-byte key from createKey to a weakly held state, so a state is rebuilt only after
     * it has been collected. Every lookup and insert happens inside synchronized (cache).
     */
    private static final Map<String, WeakReference<ShadowState>> cache = new HashMap<>();
    /**
     * Per-drawable layout in bounds coordinates, recomputed by updateBounds: each edge rectangle
     * spans the gap between its two corner bitmaps and is as deep as its edge strip.
     */
    private Rect leftRect = new Rect();
    private Rect topRect = new Rect();
    private Rect rightRect = new Rect();
    private Rect bottomRect = new Rect();
    /**
     * Area the fill covers: the bounds pulled in by the shadow insets, or pushed out past any
     * hidden side.
     */
    private RectF shadowBounds = new RectF();
    private ShadowState state;
    private boolean hideLeft;
    private boolean hideTop;
    private boolean hideRight;
    private boolean hideBottom;
    /**
     * Background fill; when its color is transparent, draw skips the fill entirely.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Packs four floats and the color as 4+4+4+4+4 = 20 big-endian bytes, so two keys match only
     * when every parameter matches bit for bit; 0.0f and -0.0f, for instance, give different keys.
     */
    private static String createKey(float cornerRadius, float shadowRadius, float dx, float dy, int shadowColor) {
        ByteBuffer buffer = ByteBuffer.allocate(20);
        buffer.putFloat(cornerRadius);
        buffer.putFloat(shadowRadius);
        buffer.putFloat(dx);
        buffer.putFloat(dy);
        buffer.putInt(shadowColor);
        // ISO-8859-1 maps each byte to its own char, so different values never share a key.
        return new String(buffer.array(), StandardCharsets.ISO_8859_1);
    }

    /**
     * Set by onBoundsChange and cleared by updateBounds, so the rectangles are recomputed once per
     * bounds change rather than on every draw.
     */
    private boolean dirty = false;
    
    /**
     * A piece is drawn only when buildShadow produced a bitmap for it and its side is not hidden;
     * a corner needs both of its sides visible.
     */
    private boolean hasBottomEdge() {
        return state.bottomEdge != null && !hideBottom;
    }

    private boolean hasBottomLeftCorner() {
        return state.bottomLeftCorner != null && !hideBottom && !hideLeft;
    }

    private boolean hasBottomRightCorner() {
        return state.bottomRightCorner != null && !hideBottom && !hideRight;
    }

    private boolean hasLeftEdge() {
        return state.leftEdge != null && !hideLeft;
    }

    private boolean hasRightEdge() {
        return state.rightEdge != null && !hideRight;
    }

    private boolean hasTopEdge() {
        return state.topEdge != null && !hideTop;
    }

    private boolean hasTopLeftCorner() {
        return state.topLeftCorner != null && !hideTop && !hideLeft;
    }

    private boolean hasTopRightCorner() {
        return state.topRightCorner != null && !hideTop && !hideRight;
    }

    /**
     * Any left-out piece contributes 0, so neighbouring pieces stretch into its space. For bounds
     * (0,0,200,100), a 6-pixel-wide left edge, and left corners 10 and 14 pixels tall, leftRect
     * becomes (0,10,6,86).
     */
    private void updateBounds() {
        if (dirty) {
            Rect bounds = getBounds();
            leftRect.set(
                    bounds.left,
                    bounds.top + (hasTopLeftCorner() ? state.topLeftCorner.getHeight() : 0),
                    bounds.left + (hasLeftEdge() ? state.leftEdge.getWidth() : 0),
                    bounds.bottom - (hasBottomLeftCorner() ? state.bottomLeftCorner.getHeight() : 0)
            );
            topRect.set(
                    bounds.left + (hasTopLeftCorner() ? state.topLeftCorner.getWidth() : 0),
                    bounds.top,
                    bounds.right - (hasTopRightCorner() ? state.topRightCorner.getWidth() : 0),
                    bounds.top + (hasTopEdge() ? state.topEdge.getHeight() : 0)
            );
            rightRect.set(
                    bounds.right - (hasRightEdge() ? state.rightEdge.getWidth() : 0),
                    bounds.top + (hasTopRightCorner() ? state.topRightCorner.getHeight() : 0),
                    bounds.right,
                    bounds.bottom - (hasBottomRightCorner() ? state.bottomRightCorner.getHeight() : 0)
            );
            bottomRect.set(
                    bounds.left + (hasBottomLeftCorner() ? state.bottomLeftCorner.getWidth() : 0),
                    bounds.bottom - (hasBottomEdge() ? state.bottomEdge.getHeight() : 0),
                    bounds.right - (hasBottomRightCorner() ? state.bottomRightCorner.getWidth() : 0),
                    bounds.bottom
            );
            // A visible side is pulled in by its inset. A hidden side is pushed out by
            // state.shadowRadius, the same value draw uses as the fill's corner radius, so that
            // rounded corner falls outside the clip and the side stays straight.
            shadowBounds.set(
                    bounds.left + (!hideLeft ? state.leftInset : -state.shadowRadius),
                    bounds.top + (!hideTop ? state.topInset : -state.shadowRadius),
                    bounds.right - (!hideRight ? state.rightInset : -state.shadowRadius),
                    bounds.bottom - (!hideBottom ? state.bottomInset : -state.shadowRadius)
            );
            dirty = false;
        }
    }

    @Override
    public ConstantState getConstantState() {
        // state is shared by every drawable with the same shadow, so a copy also takes this
        // drawable's background paint and hidden sides.
        return new ConstantState() {
            @Override
            public Drawable newDrawable() {
                // Builds from the shared state through the private constructor, then copies this
                // drawable's fill and flags; dirty stays false in the copy until its bounds
                // change.
                ShadowDrawable copy = state.newDrawable();
                copy.paint.set(paint);
                copy.hideLeft = hideLeft;
                copy.hideTop = hideTop;
                copy.hideRight = hideRight;
                copy.hideBottom = hideBottom;
                return copy;
            }

            @Override
            public int getChangingConfigurations() {
                return state.getChangingConfigurations();
            }
        };
    }

    @Override
    public void draw(Canvas canvas) {
        // restoreToCount undoes everything below, including the clip.
        int saveCount = canvas.save();
        // Must run before any piece is placed, because the top-right and bottom-left corners are
        // positioned from topRect and leftRect.
        updateBounds();

        Rect bounds = getBounds();
        // Clipping to bounds cuts off the fill where a hidden side pushed shadowBounds outside
        // them.
        canvas.clipRect(bounds);

        if (hasTopLeftCorner()) {
            canvas.drawBitmap(state.topLeftCorner, bounds.left, bounds.top, null);
        }
        if (hasTopRightCorner()) {
            // topRect.right equals bounds.right minus this corner's width, so the corner sits
            // flush with the right edge.
            canvas.drawBitmap(state.topRightCorner, topRect.right, bounds.top, null);
        }
        if (hasBottomRightCorner()) {
            canvas.drawBitmap(state.bottomRightCorner,
                    bounds.right - state.bottomRightCorner.getWidth(),
                    bounds.bottom - state.bottomRightCorner.getHeight(),
                    null);
        }
        if (hasBottomLeftCorner()) {
            canvas.drawBitmap(state.bottomLeftCorner, bounds.left, leftRect.bottom, null);
        }

        if (hasLeftEdge()) {
            // The shader tile is anchored at the canvas origin. Translating to the rectangle's
            // corner makes the clamped axis start at the strip's first pixel, so the gradient
            // lines up with the edge of the bounds while the other axis repeats the one-pixel
            // strip along the side.
            canvas.save();
            canvas.translate(leftRect.left, leftRect.top);
            canvas.drawRect(0, 0, leftRect.width(), leftRect.height(), state.leftPaint);
            canvas.restore();
        }
        if (hasTopEdge()) {
            canvas.save();
            canvas.translate(topRect.left, topRect.top);
            canvas.drawRect(0, 0, topRect.width(), topRect.height(), state.topPaint);
            canvas.restore();
        }
        if (hasRightEdge()) {
            canvas.save();
            canvas.translate(rightRect.left, rightRect.top);
            canvas.drawRect(0, 0, rightRect.width(), rightRect.height(), state.rightPaint);
            canvas.restore();
        }
        if (hasBottomEdge()) {
            canvas.save();
            canvas.translate(bottomRect.left, bottomRect.top);
            canvas.drawRect(0, 0, bottomRect.width(), bottomRect.height(), state.bottomPaint);
            canvas.restore();
        }
        // The fill is drawn last, over the inner edge of the shadow pieces.
        if (paint.getColor() != Color.TRANSPARENT) {
            canvas.drawRoundRect(shadowBounds, state.shadowRadius, state.shadowRadius, paint);
        }
        canvas.restoreToCount(saveCount);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the shadow pixels are partly transparent whatever the
        // fill color.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean getPadding(Rect padding) {
        // Content is padded by each visible side's inset, rounded up to whole pixels, and a hidden
        // side pads 0. For example, shadowRadius 8 and dx 2.5 give a left inset of 5.5, which
        // becomes 6.
        padding.set(
                hideLeft ? 0 : (int) Math.ceil(state.leftInset),
                hideTop ? 0 : (int) Math.ceil(state.topInset),
                hideRight ? 0 : (int) Math.ceil(state.rightInset),
                hideBottom ? 0 : (int) Math.ceil(state.bottomInset)
        );

        return true;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Only marks the layout stale; updateBounds does the work on the next draw.
        dirty = true;
    }

    /**
     * Shows the shadow on all four sides.
     */
    public ShadowDrawable(float cornerRadius, float shadowRadius, float dx, float dy, int shadowColor, int backgroundColor) {
        this(cornerRadius, shadowRadius, dx, dy, shadowColor, backgroundColor, false, false, false, false);
    }

    public ShadowDrawable(float cornerRadius, float shadowRadius, float dx, float dy, int shadowColor, int backgroundColor, boolean hideLeft, boolean hideTop, boolean hideRight, boolean hideBottom) {
        // This check keeps every inset (shadowRadius minus or plus an offset) non-negative, which
        // buildShadow relies on when sizing its edge strips and scan arrays.
        if (Math.abs(dx) > shadowRadius || Math.abs(dy) > shadowRadius) {
            throw new IllegalArgumentException("The absolute value of dx and dy must be <= shadowRadius");
        }

        String cacheKey = createKey(cornerRadius, shadowRadius, dx, dy, shadowColor);
        synchronized (cache) {
            // A cleared weak reference yields null; a fresh state is then built and replaces the
            // stale entry. Doing lookup and insert under one lock keeps two threads from building
            // separate states for the same key.
            WeakReference<ShadowState> reference = cache.get(cacheKey);
            if (reference != null) {
                state = reference.get();
            }
            if (state == null) {
                state = new ShadowState(cornerRadius, shadowRadius, dx, dy, shadowColor);
                cache.put(cacheKey, new WeakReference<>(state));
            }
        }

        // The fill and hidden sides belong to each drawable, never to the shared state, so
        // drawables with different backgrounds can share one shadow.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);
        this.hideLeft = hideLeft;
        this.hideTop = hideTop;
        this.hideRight = hideRight;
        this.hideBottom = hideBottom;
    }

    /**
     * Used only by ShadowState.newDrawable; it leaves the fill paint and hide flags at their field
     * defaults.
     */
    private ShadowDrawable(ShadowState state) {
        this.state = state;
    }

    /**
     * Holds the rendered shadow pieces shared by every drawable with the same key; its fields are
     * written only during construction.
     */
    static final class ShadowState extends ConstantState {
        float shadowRadius;
        /**
         * Distance from each outer edge of the shadow to the shape: shadowRadius minus the offset
         * on the side the shadow moves away from, plus the offset on the side it moves toward.
         */
        float leftInset;
        float topInset;
        float rightInset;
        float bottomInset;
        Bitmap leftEdge;
        Bitmap topEdge;
        Bitmap rightEdge;
        Bitmap bottomEdge;
        /**
         * Each paint tiles its edge bitmap; a paint is null when its edge strip was empty.
         */
        Paint leftPaint;
        Paint topPaint;
        Paint rightPaint;
        Paint bottomPaint;
        /**
         * A corner is null when its scan gave a zero width or height.
         */
        Bitmap topLeftCorner;
        Bitmap topRightCorner;
        Bitmap bottomRightCorner;
        Bitmap bottomLeftCorner;

        ShadowState(float cornerRadius, float shadowRadius, float dx, float dy, int shadowColor) {
            this.shadowRadius = cornerRadius;
            buildShadow(cornerRadius, shadowRadius, dx, dy, shadowColor);
        }

        @Override
        public ShadowDrawable newDrawable() {
            return new ShadowDrawable(this);
        }

        @Override
        public int getChangingConfigurations() {
            // No configuration change affects the state.
            return 0;
        }

        /**
         * Renders one rounded rectangle's shadow into a scratch bitmap and slices it: one-pixel
         * strips through the center for the edges, and corners found by scanning outward from the
         * center.
         */
        private void buildShadow(float cornerRadius, float shadowRadius, float dx, float dy, int shadowColor) {
            // Have a bitmap that is 4 times the size needed so there is room
            // on all sides to draw the needed shadow sizes.
            double diameter = 4 * (cornerRadius * 2 + shadowRadius * 2);
            // Example: cornerRadius 4 and shadowRadius 8 give 4 * (8 + 16) = 96, a 96x96 bitmap.
            int bitmapWidth = (int) Math.ceil(diameter);
            int bitmapHeight = (int) Math.ceil(diameter);

            // With shadowRadius 8, dx 2 and dy 4, the insets are left 6, top 4, right 10 and
            // bottom 12.
            leftInset = shadowRadius - dx;
            topInset = shadowRadius - dy;
            rightInset = shadowRadius + dx;
            bottomInset = shadowRadius + dy;

            // In that example the shape is (6, 4, 86, 84), and the shadow band lies between it and
            // the bitmap border.
            RectF cornerRect = new RectF(
                    leftInset,
                    topInset,
                    bitmapWidth - rightInset,
                    bitmapHeight - bottomInset);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            // A transparent fill with a shadow layer paints only the shadow, not the shape itself.
            paint.setColor(Color.TRANSPARENT);
            paint.setShadowLayer(shadowRadius, dx, dy, shadowColor);

            Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawRoundRect(cornerRect, cornerRadius, cornerRadius, paint);

            // Draw rounded rectangle to remove inside shadow.
            paint.clearShadowLayer();
            // CLEAR erases the pixels under the shape, so a translucent background never shows
            // shadow through it.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawRoundRect(cornerRect, cornerRadius, cornerRadius, paint);

            // Figure out where we need to clip the corners and sides out of bitmap.
            int centerX = (int) (bitmapWidth / 2f + dx);
            int centerY = (int) (bitmapHeight / 2f + dy);

            Rect dstRect = new Rect();
            Rect srcRect = new Rect();

            // The left side needs to be as wide as the leftInset.
            dstRect.set(0, 0, (int) Math.ceil(cornerRect.left), 1);
            if (!dstRect.isEmpty()) {
                // Takes the single row at centerY across the left band, a 6x1 strip in the
                // example.
                srcRect.set(0, centerY, dstRect.right, centerY + 1);
                leftEdge = Bitmap.createBitmap(dstRect.width(), dstRect.height(), Bitmap.Config.ARGB_8888);
                canvas.setBitmap(leftEdge);
                canvas.drawBitmap(bitmap, srcRect, dstRect, null);
                leftPaint = new Paint();
                // CLAMP across the strip keeps the gradient, and REPEAT along it extends the strip
                // down the whole side.
                leftPaint.setShader(new BitmapShader(leftEdge, Shader.TileMode.CLAMP, Shader.TileMode.REPEAT));
            }

            // The top side needs to be as tall as the topInset.
            dstRect.set(0, 0, 1, (int) Math.ceil(cornerRect.top));
            if (!dstRect.isEmpty()) {
                srcRect.set(centerX, 0, centerX + 1, dstRect.bottom);
                topEdge = Bitmap.createBitmap(dstRect.width(), dstRect.height(), Bitmap.Config.ARGB_8888);
                canvas.setBitmap(topEdge);
                canvas.drawBitmap(bitmap, srcRect, dstRect, null);
                topPaint = new Paint();
                topPaint.setShader(new BitmapShader(topEdge, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP));
            }

            // The right side needs to be as wide as the rightInset.
            dstRect.set(0, 0, bitmapWidth - (int) cornerRect.right, 1);
            if (!dstRect.isEmpty()) {
                // The right band is taken from the bitmap's right border inward: 96 - 86 = 10
                // pixels wide in the example.
                srcRect.set(bitmapWidth - dstRect.right, centerY, bitmapWidth, centerY + 1);
                rightEdge = Bitmap.createBitmap(dstRect.width(), dstRect.height(), Bitmap.Config.ARGB_8888);
                canvas.setBitmap(rightEdge);
                canvas.drawBitmap(bitmap, srcRect, dstRect, null);
                rightPaint = new Paint();
                rightPaint.setShader(new BitmapShader(rightEdge, Shader.TileMode.CLAMP, Shader.TileMode.REPEAT));
            }

            // The bottom needs to be as tall as the bottomInset.
            dstRect.set(0, 0, 1, bitmapHeight - (int) cornerRect.bottom);
            if (!dstRect.isEmpty()) {
                srcRect.set(centerX, bitmapHeight - dstRect.bottom, centerX + 1, bitmapHeight);
                bottomEdge = Bitmap.createBitmap(dstRect.width(), dstRect.height(), Bitmap.Config.ARGB_8888);
                canvas.setBitmap(bottomEdge);
                canvas.drawBitmap(bitmap, srcRect, dstRect, null);
                bottomPaint = new Paint();
                bottomPaint.setShader(new BitmapShader(bottomEdge, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP));
            }

            // Walk from the center towards each corner; a corner ends at the first column or row
            // whose pixels differ from the previous one, or at the inset plus corner radius.
            int[] leftOffsetCache = new int[(int) Math.ceil(leftInset)];
            int[] topOffsetCache = new int[(int) Math.ceil(topInset)];
            int[] rightOffsetCache = new int[(int) Math.ceil(rightInset)];
            int[] bottomOffsetCache = new int[(int) Math.ceil(bottomInset)];

            // Fallback corner extents are the inset plus the corner radius, e.g. ceil(6 + 4) = 10
            // wide and ceil(4 + 4) = 8 tall in the example; rightCornerX and bottomCornerY are the
            // matching start positions from the far edges.
            int cornerWidth = (int) Math.ceil(leftInset + cornerRadius);
            int cornerHeight = (int) Math.ceil(topInset + cornerRadius);
            int rightCornerX = bitmapWidth - (int) Math.ceil(rightInset + cornerRadius);
            int bottomCornerY = bitmapHeight - (int) Math.ceil(bottomInset + cornerRadius);

            int topLeftWidth = cornerWidth;
            if (topOffsetCache.length > 0) {
                // Scans columns leftward from centerX through the top band. At the first differing
                // column, topLeftWidth becomes that x, and the condition x > topLeftWidth then
                // ends the loop. With no difference, the width stays cornerWidth, and the corner
                // covers columns 0 to topLeftWidth - 1.
                for (int x = centerX; x > topLeftWidth; x--) {
                    for (int y = 0; y < topOffsetCache.length; y++) {
                        int color = bitmap.getPixel(x, y);
                        if (x != centerX && topOffsetCache[y] != color) {
                            topLeftWidth = x;
                            break;
                        }
                        topOffsetCache[y] = color;
                    }
                }
            }

            int topLeftHeight = cornerHeight;
            if (leftOffsetCache.length > 0) {
                // The same scan runs up the left band, rows upward from centerY, and gives the
                // corner's height.
                for (int y = centerY; y > topLeftHeight; y--) {
                    for (int x = 0; x < leftOffsetCache.length; x++) {
                        int color = bitmap.getPixel(x, y);
                        if (y != centerY && leftOffsetCache[x] != color) {
                            topLeftHeight = y;
                            break;
                        }
                        leftOffsetCache[x] = color;
                    }
                }
            }

            // The corner is copied at its own size; a zero width or height leaves topLeftCorner
            // null, and the has checks then skip it.
            srcRect.set(0, 0, topLeftWidth, topLeftHeight);
            dstRect.set(0, 0, srcRect.width(), srcRect.height());
            if (dstRect.width() != 0 && dstRect.height() != 0) {
                topLeftCorner = Bitmap.createBitmap(dstRect.width(), dstRect.height(), Bitmap.Config.ARGB_8888);
                canvas.setBitmap(topLeftCorner);
                canvas.drawBitmap(bitmap, srcRect, dstRect, null);
            }

            int topRightX = rightCornerX;
            if (topOffsetCache.length > 0) {
                // Mirrored scan rightward: topRightX is where the corner starts, so its width is
                // bitmapWidth - topRightX.
                for (int x = centerX; x < topRightX; x++) {
                    for (int y = 0; y < topOffsetCache.length; y++) {
                        int color = bitmap.getPixel(x, y);
                        if (x != centerX && topOffsetCache[y] != color) {
                            topRightX = x;
                            break;
                        }
                        topOffsetCache[y] = color;
                    }
                }
            }

            int topRightHeight = cornerHeight;
            if (rightOffsetCache.length > 0) {
                for (int y = centerY; y > topRightHeight; y--) {
                    for (int x = 0; x < rightOffsetCache.length; x++) {
                        // Right band columns are read from the bitmap's right border inward, with
                        // index 0 as the outermost column.
                        int color = bitmap.getPixel(bitmapWidth - x - 1, y);
                        if (y != centerY && rightOffsetCache[x] != color) {
                            topRightHeight = y;
                            break;
                        }
                        rightOffsetCache[x] = color;
                    }
                }
            }

            srcRect.set(topRightX, 0, bitmapWidth, topRightHeight);
            dstRect.set(0, 0, srcRect.width(), srcRect.height());
            if (dstRect.width() != 0 && dstRect.height() != 0) {
                topRightCorner = Bitmap.createBitmap(dstRect.width(), dstRect.height(), Bitmap.Config.ARGB_8888);
                canvas.setBitmap(topRightCorner);
                canvas.drawBitmap(bitmap, srcRect, dstRect, null);
            }

            int bottomRightX = rightCornerX;
            if (bottomOffsetCache.length > 0) {
                for (int x = centerX; x < bottomRightX; x++) {
                    for (int y = 0; y < bottomOffsetCache.length; y++) {
                        // Bottom band rows are read upward from the bottom border.
                        int color = bitmap.getPixel(x, bitmapHeight - y - 1);
                        if (x != centerX && bottomOffsetCache[y] != color) {
                            bottomRightX = x;
                            break;
                        }
                        bottomOffsetCache[y] = color;
                    }
                }
            }

            int bottomRightY = bottomCornerY;
            if (rightOffsetCache.length > 0) {
                // Scans downward from centerY; bottomRightY becomes the corner's top row.
                for (int y = centerY; y < bottomRightY; y++) {
                    for (int x = 0; x < rightOffsetCache.length; x++) {
                        int color = bitmap.getPixel(bitmapWidth - x - 1, y);
                        if (y != centerY && rightOffsetCache[x] != color) {
                            bottomRightY = y;
                            break;
                        }
                        rightOffsetCache[x] = color;
                    }
                }
            }

            srcRect.set(bottomRightX, bottomRightY, bitmapWidth, bitmapHeight);
            dstRect.set(0, 0, srcRect.width(), srcRect.height());
            if (dstRect.width() != 0 && dstRect.height() != 0) {
                bottomRightCorner = Bitmap.createBitmap(dstRect.width(), dstRect.height(), Bitmap.Config.ARGB_8888);
                canvas.setBitmap(bottomRightCorner);
                canvas.drawBitmap(bitmap, srcRect, dstRect, null);
            }

            int bottomLeftWidth = cornerWidth;
            if (bottomOffsetCache.length > 0) {
                for (int x = centerX; x > bottomLeftWidth; x--) {
                    for (int y = 0; y < bottomOffsetCache.length; y++) {
                        int color = bitmap.getPixel(x, bitmapHeight - y - 1);
                        if (x != centerX && bottomOffsetCache[y] != color) {
                            bottomLeftWidth = x;
                            break;
                        }
                        bottomOffsetCache[y] = color;
                    }
                }
            }

            // Reuses leftOffsetCache from the top-left scan; the first row at centerY overwrites
            // it before any comparison.
            int bottomLeftY = bottomCornerY;
            if (leftOffsetCache.length > 0) {
                for (int y = centerY; y < bottomLeftY; y++) {
                    for (int x = 0; x < leftOffsetCache.length; x++) {
                        int color = bitmap.getPixel(x, y);
                        if (y != centerY && leftOffsetCache[x] != color) {
                            bottomLeftY = y;
                            break;
                        }
                        leftOffsetCache[x] = color;
                    }
                }
            }

            srcRect.set(0, bottomLeftY, bottomLeftWidth, bitmapHeight);
            dstRect.set(0, 0, srcRect.width(), srcRect.height());
            if (dstRect.width() != 0 && dstRect.height() != 0) {
                bottomLeftCorner = Bitmap.createBitmap(dstRect.width(), dstRect.height(), Bitmap.Config.ARGB_8888);
                canvas.setBitmap(bottomLeftCorner);
                canvas.drawBitmap(bitmap, srcRect, dstRect, null);
            }

            // Detaches the canvas from the last bitmap it drew into. No field refers to the
            // scratch bitmap, so it is dropped when this method returns.
            canvas.setBitmap(null);
        }
    }
}
