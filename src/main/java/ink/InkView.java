/*
 * Shows the stroke being drawn on a transparent surface stacked above the window. beginStroke
 * resets the bitmap and buffer; each addPoint queues a point and calls render, which has the
 * Renderer draw only the pending points into the offscreen bitmap, marks them drawn and copies the
 * touched rectangle to the surface. endStroke flushes what is left, then finishOpaque or
 * finishTranslucent wipe the ink on the next animation frame or at once. The stroking flag gates
 * addPoint and drops when the stroke ends, is cleared or the surface goes away.
 */
package ink;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * A surface laid over the page that shows the pen stroke in progress before the layer has drawn
 * it. Segments are drawn into an offscreen bitmap, which is copied to the surface for the area
 * that changed, so each frame only adds the newest points.
 */
public class InkView extends SurfaceView implements SurfaceHolder.Callback {
    private final Renderer renderer;
    private final StrokeBuffer buffer;
    private Bitmap bitmap;
    private Canvas bitmapCanvas;
    private boolean stroking;

    public InkView(Context context, Renderer renderer, StrokeBuffer buffer) {
        super(context);
        this.renderer = renderer;
        this.buffer = buffer;
        // Keeping the surface on top and translucent lets cleared pixels show the page beneath.
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        getHolder().addCallback(this);
    }

    public void beginStroke(StrokePoint p) {
        eraseBitmap();
        buffer.clear();
        // stroking must be set before addPoint, which ignores points while it is false.
        stroking = true;
        addPoint(p);
    }

    public void addPoint(StrokePoint p) {
        if (!stroking) {
            return;
        }
        buffer.add(p);
        render();
    }

    public void endStroke() {
        // Flushes any points still pending so the stroke ends with its last samples shown.
        render();
        stroking = false;
    }

    /** The committed stroke is opaque: the page draws it over the ink, so the ink goes next frame. */
    public void finishOpaque() {
        postOnAnimation(this::clear);
    }

    /** A translucent stroke would show twice over the page's copy, so the ink goes at once. */
    public void finishTranslucent() {
        clear();
    }

    public void clear() {
        stroking = false;
        buffer.clear();
        eraseBitmap();
        show(null);
    }

    private void render() {
        // Before layout there is no size, so nothing is drawn and the points stay pending for the
        // next render.
        if (!buffer.hasPending() || !ensureBitmap()) {
            return;
        }
        Rect dirty = renderer.draw(bitmapCanvas, buffer.getDrawn(), buffer.getPending());
        // markDrawn runs only after draw, so the next draw receives these points as the already
        // drawn part.
        buffer.markDrawn();
        show(dirty);
    }

    private boolean ensureBitmap() {
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) {
            return false;
        }
        if (bitmap == null || bitmap.getWidth() != w || bitmap.getHeight() != h) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmapCanvas = new Canvas(bitmap);
        }
        return true;
    }

    private void eraseBitmap() {
        if (bitmap != null) {
            bitmap.eraseColor(Color.TRANSPARENT);
        }
    }

    private void show(Rect dirty) {
        SurfaceHolder holder = getHolder();
        if (holder.getSurface() == null || !holder.getSurface().isValid()) {
            return;
        }
        // A null or empty rectangle locks the whole surface; clearing and copying the bitmap
        // inside the locked area replaces exactly what changed.
        Canvas canvas = dirty == null || dirty.isEmpty() ? holder.lockCanvas() : holder.lockCanvas(dirty);
        if (canvas == null) {
            return;
        }
        try {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, 0, 0, null);
            }
        } finally {
            holder.unlockCanvasAndPost(canvas);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (DisplayRotation.supportsSharedBuffers(getContext())) {
            DisplayRotation.setSharedBufferMode(holder.getSurface(), true);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        show(null);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Points arriving after the surface is gone are ignored until the next beginStroke.
        stroking = false;
    }
}
