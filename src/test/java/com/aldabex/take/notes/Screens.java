/*
 * Helpers for driving Robolectric's main looper, which only runs when idled, from real time.
 * idleUntil polls a condition and settle idles for a fixed wall-clock span; both sleep 10 ms
 * between idles so background threads get a chance to post back. screenshot renders an already
 * laid-out view into an ARGB bitmap and writes it as a PNG. viewTree recurses through the visible
 * views, writing one indented line for each.
 */
package com.aldabex.take.notes;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/** Test helpers: wait for the main looper, draw a view into a PNG, print the view tree. */
public final class Screens {
    private Screens() {}

    /** Runs the main looper until cond holds (background work, e.g. Dispatchers.IO, posts back to it). */
    public static void idleUntil(BooleanSupplier cond, long timeoutMs) {
        // The deadline is wall-clock time, not Robolectric's clock, because the awaited work runs
        // on real threads.
        long wallEnd = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked after each idle, so one that already holds returns after a
            // single idle and no sleep.
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > wallEnd) throw new AssertionError("condition not met in " + timeoutMs + " ms");
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Idles the main looper repeatedly for wallMs of real time (lets background work post back). */
    public static void settle(long wallMs) {
        long end = System.currentTimeMillis() + wallMs;
        // do/while guarantees at least one idle and one sleep even when wallMs is zero or
        // negative.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        } while (System.currentTimeMillis() < end);
        // A last idle delivers work posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the view (use the window's decor view for the whole screen) into a PNG file. */
    public static File screenshot(View view, File out) throws IOException {
        // The view must already be measured and laid out, because a zero width or height makes
        // createBitmap throw.
        Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bmp));
        // The path is made absolute first so a bare name such as app.png still has a parent
        // directory to create.
        out.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        return out;
    }

    /** The visible view tree, one view a line: class, id, bounds, text. */
    public static String viewTree(View root) {
        StringBuilder sb = new StringBuilder();
        append(sb, root, 0);
        return sb.toString();
    }

    private static void append(StringBuilder sb, View v, int depth) {
        // Invisible and gone views are skipped together with their whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        sb.append("  ".repeat(depth)).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            // An id with no resource entry makes the lookup throw, so the raw id is printed in hex
            // instead.
            try { sb.append(" #").append(v.getResources().getResourceEntryName(v.getId())); }
            catch (RuntimeException e) { sb.append(" #0x").append(Integer.toHexString(v.getId())); }
        }
        int[] loc = new int[2];
        // The position is relative to the window, so nested views show window coordinates while
        // width and height are their own.
        v.getLocationInWindow(loc);
        sb.append(" [").append(loc[0]).append(',').append(loc[1]).append(' ')
          .append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(" \"").append(((TextView) v).getText()).append('"');
        }
        if (v.getContentDescription() != null) sb.append(" desc=\"").append(v.getContentDescription()).append('"');
        sb.append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) append(sb, g.getChildAt(i), depth + 1);
        }
    }
}
