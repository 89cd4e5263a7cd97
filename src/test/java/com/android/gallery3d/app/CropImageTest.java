/*
 * Starts the crop screen on a 400 by 200 PNG with the whole image as the first crop rectangle,
 * then drags the left edge, turns the image right and saves. Touch points are worked out from how
 * the image is fitted into the crop view, so the drag lands on the edge whatever the test screen's
 * size. The result intent must report the crop rectangle in image pixels and the rotation in
 * degrees.
 */
package com.android.gallery3d.app;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.aldabex.take.notes.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/** The crop screen: the left edge dragged in, turned right, saved. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageTest {

    @Test
    public void dragsAnEdgeRotatesAndReturnsTheRectInImagePixels() throws Exception {
        File file = File.createTempFile("crop", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 400 by 200 image. Only its size matters for the crop rectangle.
            Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Face detection is switched off, and the initial rectangle covers the whole image, so the
        // left edge starts at image x 0.
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "image/*")
                .setClass(org.robolectric.RuntimeEnvironment.getApplication(), CropImage.class)
                .putExtra("noFaceDetection", true).putExtra("initialCropRect", new Rect(0, 0, 400, 200));
        ActivityController<CropImage> controller = Robolectric.buildActivity(CropImage.class, intent).setup();
        Activity activity = controller.get();
        ShadowLooper.idleMainLooper();
        // The crop view is found through the save button: two parents up, then that container's
        // first child.
        View crop = ((ViewGroup) activity.findViewById(R.id.crop_save).getParent().getParent()).getChildAt(0);

        // The image is fitted to the view with one scale factor, so one image pixel covers scale
        // view pixels.
        float scale = Math.min(crop.getWidth() / 400f, crop.getHeight() / 200f);
        // The image is centred, so its left edge sits half the image width (200 image pixels) left
        // of the centre, at half the view height.
        float x = crop.getWidth() / 2f - 200 * scale, y = crop.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        crop.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moves the edge 100 image pixels to the right, which puts the crop's left side at image x
        // 100.
        crop.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x + 100 * scale, y, 0));
        crop.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x + 100 * scale, y, 0));
        activity.findViewById(R.id.crop_rotate_right).performClick();
        activity.findViewById(R.id.crop_save).performClick();

        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The rectangle stays in unrotated image pixels: left 100 from the drag, and the rest of
        // the 400 by 200 image unchanged. The turn right is reported on its own as 90 degrees.
        assertEquals(new Rect(100, 0, 400, 200), result.getParcelableExtra("cropped-rect"));
        assertEquals(90, result.getIntExtra("rotation", 0));
    }
}
