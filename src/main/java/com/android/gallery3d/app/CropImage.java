/*
 * Lets the user choose a rectangle of an image and a quarter-turn rotation, then returns both
 * without changing the image. onCreate decodes a downsampled copy while recording the full source
 * size. CropView keeps the crop in source pixels, so the returned rect fits the original image
 * whatever sample size was used. CropView maps between those pixels and the screen with a matrix
 * rebuilt from the rotation and view size on every draw and touch. Crop and rotation survive
 * recreation through the instance state, under the same keys the result uses.
 */
package com.android.gallery3d.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.aldabex.take.notes.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Crop and rotate screen for an image. In: the image Uri as data, extras "initialCropRect" (Rect in
 * the image's pixels, whole image when absent) and "rotation" (degrees, a multiple of 90);
 * "noFaceDetection" is accepted, there is no face detection. Out (RESULT_OK): "cropped-rect" and
 * "rotation" in the same terms.
 */
public class CropImage extends Activity {

    /**
     * cropView is null until onCreate builds it and stays null when the image fails to load, which
     * onSaveInstanceState checks for.
     */
    private CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        // loadBitmap also sets sourceWidth and sourceHeight, so it must run before CropView is
        // built with them.
        final Bitmap bitmap = loadBitmap(intent.getData());
        // A missing, unreadable or undecodable image ends the screen as cancelled.
        if (bitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        cropView = new CropView(this, bitmap, sourceWidth, sourceHeight);
        Rect initial = intent.getParcelableExtra("initialCropRect");
        int rotation = intent.getIntExtra("rotation", 0);
        // Saved state overrides the extras, so a recreated screen resumes the user's edits instead
        // of the initial rect.
        if (savedInstanceState != null) {
            initial = savedInstanceState.getParcelable("cropped-rect");
            rotation = savedInstanceState.getInt("rotation");
        }
        // Without an initial rect, the constructor's whole-image crop stays. intersect clips to
        // the image, so (-10, 0, 5000, 3000) on a 4000x3000 image becomes (0, 0, 4000, 3000).
        if (initial != null) {
            cropView.crop.set(initial);
            cropView.crop.intersect(0, 0, sourceWidth, sourceHeight);
        }
        // The rotation is normalised to 0..359, so -90 becomes 270 and 450 becomes 90.
        cropView.rotation = ((rotation % 360) + 360) % 360;

        LinearLayout buttons = new LinearLayout(this);
        buttons.addView(button(R.string.crop_rotate_left, R.id.crop_rotate_left, v -> cropView.rotateBy(-90)));
        buttons.addView(button(R.string.crop_rotate_right, R.id.crop_rotate_right, v -> cropView.rotateBy(90)));
        // Cancel finishes without calling setResult, so the caller gets RESULT_CANCELED.
        buttons.addView(button(R.string.cancel, R.id.crop_cancel, v -> finish()));
        buttons.addView(button(R.string.crop_save, R.id.crop_save, v -> save()));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // A height of 0 with weight 1 gives the crop view all the height left over after the
        // button row.
        root.addView(cropView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(buttons);
        setContentView(root);
    }

    private Button button(int text, int id, View.OnClickListener listener) {
        Button b = new Button(this);
        b.setId(id);
        b.setText(text);
        b.setOnClickListener(listener);
        // Equal weights split the row's width evenly among the four buttons.
        b.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        return b;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cropView != null) {
            // These keys and types match what onCreate reads back.
            outState.putParcelable("cropped-rect", cropView.result());
            outState.putInt("rotation", cropView.rotation);
        }
    }

    private void save() {
        Intent data = new Intent();
        // The crop is rounded to whole source pixels before it is returned.
        data.putExtra("cropped-rect", cropView.result());
        data.putExtra("rotation", cropView.rotation);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * These hold the full size of the encoded image, not of the decoded bitmap, and are set by
     * loadBitmap.
     */
    private int sourceWidth, sourceHeight;

    /** Decodes the image scaled down to about the screen's size; the source size is kept. */
    private Bitmap loadBitmap(Uri uri) {
        if (uri == null) return null;
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // The first pass reads only the header for the size. The stream is then reopened,
            // because decoding consumed it.
            bounds.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null;
            sourceWidth = bounds.outWidth;
            sourceHeight = bounds.outHeight;
            int max = Math.max(getResources().getDisplayMetrics().widthPixels,
                    getResources().getDisplayMetrics().heightPixels);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = 1;
            // The sample size doubles while the halved longer side still reaches the screen's
            // longer side. For a 4000-pixel source and a 1080-pixel screen, 4000/2 = 2000 ≥ 1080
            // gives 2, then 4000/4 = 1000 stops, so the bitmap is decoded at 2000.
            while (Math.max(sourceWidth, sourceHeight) / (opts.inSampleSize * 2) >= max) {
                opts.inSampleSize *= 2;
            }
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, opts);
            }
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    /** Shows the rotated image fitted to the view, with the crop frame dragged by its edges or inside. */
    static class CropView extends View {
        /**
         * The values are bit flags, so edges combine for corners (LEFT|TOP is 3). MOVE is only
         * ever used alone.
         */
        private static final int LEFT = 1, TOP = 2, RIGHT = 4, BOTTOM = 8, MOVE = 16;

        /**
         * The crop is kept in source image pixels, not bitmap or view pixels, so rotating never
         * changes it.
         */
        final RectF crop;
        int rotation;
        private final Bitmap bitmap;
        private final int width, height;
        private final Matrix toView = new Matrix();
        private final Matrix toImage = new Matrix();
        private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint shadePaint = new Paint();
        /**
         * This is a 24dp touch tolerance in view pixels; it is converted to image pixels on every
         * touch.
         */
        private final float slop;
        /**
         * The mask is chosen on ACTION_DOWN and cleared when the gesture ends.
         */
        private int dragEdges;
        /**
         * The last touch is held in image pixels, so each move gives a delta in image space
         * whatever the rotation.
         */
        private float lastX, lastY;

        CropView(Context context, Bitmap bitmap, int width, int height) {
            super(context);
            this.bitmap = bitmap;
            this.width = width;
            this.height = height;
            crop = new RectF(0, 0, width, height);
            slop = 24 * context.getResources().getDisplayMetrics().density;
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setColor(Color.WHITE);
            framePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
            // The alpha of 0x99 darkens the image outside the frame to about 60% black.
            shadePaint.setColor(0x99000000);
            setBackgroundColor(Color.BLACK);
        }

        void rotateBy(int degrees) {
            // Only the view changes here; the crop stays in unrotated image coordinates.
            rotation = ((rotation + degrees) % 360 + 360) % 360;
            invalidate();
        }

        Rect result() {
            Rect r = new Rect();
            // Each edge is rounded to the nearest whole pixel.
            crop.round(r);
            return r;
        }

        /** Image pixels to view: turned about the image centre, then fitted and centred. */
        private void updateMatrix() {
            // At 90 or 270 degrees, width and height swap for fitting. A 4000x3000 image turned 90
            // degrees in a 1080x1600 view fits 3000x4000, so the scale is min(0.36, 0.4) = 0.36.
            boolean sideways = rotation % 180 != 0;
            float w = sideways ? height : width, h = sideways ? width : height;
            float scale = Math.min(getWidth() / w, getHeight() / h);
            toView.reset();
            // Each post step applies after the previous one: the image centre moves to the origin,
            // is rotated and scaled there, then moves to the view centre.
            toView.postTranslate(-width / 2f, -height / 2f);
            toView.postRotate(rotation);
            toView.postScale(scale, scale);
            toView.postTranslate(getWidth() / 2f, getHeight() / 2f);
            // The inverse maps touch points back into image pixels.
            toView.invert(toImage);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            updateMatrix();
            Matrix bitmapMatrix = new Matrix();
            // The bitmap is first scaled up to the source size, so one toView matrix serves both
            // the bitmap and the crop. A 2000-pixel bitmap of a 4000-pixel source is scaled by 2.
            bitmapMatrix.setScale(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
            bitmapMatrix.postConcat(toView);
            canvas.drawBitmap(bitmap, bitmapMatrix, null);
            RectF frame = new RectF();
            // Quarter turns keep a rectangle axis-aligned, so mapRect gives the exact frame on
            // screen.
            toView.mapRect(frame, crop);
            // Four strips above, below, left and right cover everything outside the frame without
            // overlapping.
            canvas.drawRect(0, 0, getWidth(), frame.top, shadePaint);
            canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), shadePaint);
            canvas.drawRect(0, frame.top, frame.left, frame.bottom, shadePaint);
            canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, shadePaint);
            canvas.drawRect(frame, framePaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The matrix is rebuilt here as well, because the size or rotation may have changed
            // since the last draw.
            updateMatrix();
            float[] p = {event.getX(), event.getY()};
            toImage.mapPoints(p);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    // This converts the slop to image pixels. At scale 0.36 with density 2, 48
                    // view pixels become about 133 image pixels.
                    float s = toImage.mapRadius(slop);
                    dragEdges = 0;
                    boolean alongX = p[0] > crop.left - s && p[0] < crop.right + s;
                    boolean alongY = p[1] > crop.top - s && p[1] < crop.bottom + s;
                    // Left is tested before right, so when the frame is narrower than two slops
                    // the left edge wins; top wins over bottom in the same way. A corner sets one
                    // edge from each axis.
                    if (alongY && Math.abs(p[0] - crop.left) < s) dragEdges |= LEFT;
                    else if (alongY && Math.abs(p[0] - crop.right) < s) dragEdges |= RIGHT;
                    if (alongX && Math.abs(p[1] - crop.top) < s) dragEdges |= TOP;
                    else if (alongX && Math.abs(p[1] - crop.bottom) < s) dragEdges |= BOTTOM;
                    // A touch inside the frame but near no edge moves the whole frame. A touch
                    // outside it selects nothing, so later moves do nothing.
                    if (dragEdges == 0 && crop.contains(p[0], p[1])) dragEdges = MOVE;
                    break;
                }
                case MotionEvent.ACTION_MOVE:
                    // The delta is measured from the previous event, not from where the gesture
                    // started.
                    drag(p[0] - lastX, p[1] - lastY);
                    invalidate();
                    break;
                // Up, cancel and extra-pointer events all end the drag.
                default:
                    dragEdges = 0;
                    break;
            }
            lastX = p[0];
            lastY = p[1];
            return true;
        }

        private void drag(float dx, float dy) {
            // The smallest frame size is the slop in image pixels, but at least 8 and at most the
            // image's shorter side. With 133-pixel slop on a 4000x3000 image, it is 133.
            float min = Math.min(Math.min(width, height), Math.max(8f, toImage.mapRadius(slop)));
            if (dragEdges == MOVE) {
                // The move is clamped so the frame stays inside the image. With left at 100 and dx
                // of -150, dx becomes -100.
                dx = Math.max(-crop.left, Math.min(width - crop.right, dx));
                dy = Math.max(-crop.top, Math.min(height - crop.bottom, dy));
                crop.offset(dx, dy);
                return;
            }
            // Each edge is held inside the image and at least min away from the opposite edge.
            if ((dragEdges & LEFT) != 0) crop.left = Math.max(0, Math.min(crop.right - min, crop.left + dx));
            if ((dragEdges & RIGHT) != 0) crop.right = Math.min(width, Math.max(crop.left + min, crop.right + dx));
            if ((dragEdges & TOP) != 0) crop.top = Math.max(0, Math.min(crop.bottom - min, crop.top + dy));
            if ((dragEdges & BOTTOM) != 0) crop.bottom = Math.min(height, Math.max(crop.top + min, crop.bottom + dy));
        }
    }
}
