/*
 * Static conversions between centimetres, points and screen pixels, all derived from the
 * horizontal dpi in initFromDisplay. That method must run before any conversion: every field
 * starts at 0, so until then cmToPixels returns 0.
 */
package com.aldabex.take.notes.ui.utils;

import android.content.Context;

public class DisplayUnits {
    public static float pixelsPerPoint;
    public static float pointsPerPixel;

    public static float xdpi;
    public static float pixelsPerInch;
    public static float cmPerPixel;
    public static float pixelsPerCm;
    public static float density;

    /**
     * Example with xdpi 254 (100 px per cm): 2 cm at zoom 1.5 and offset 50 gives 2*100*1.5-50 =
     * 250 px, and offsetPixelsToCm(250, 50, 1.5) gives back (300/1.5)*0.01 = 2 cm.
     */
    public static float offsetCmToPixels(float cm, float offset, float zoom) {
        return (cm*pixelsPerCm)*zoom - offset;
    }

    public static float offsetPixelsToCm(float px, float offset, float zoom) {
        return ((px+offset)/zoom)*cmPerPixel;
    }

    public static float cmToPixels(float cm, float zoom) {
        return cm*pixelsPerCm*zoom;
    }

    public static float pixelsToCm(float px, float zoom) {
        return (px/zoom)*cmPerPixel;
    }

    public static void initFromDisplay(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        xdpi = context.getResources().getDisplayMetrics().xdpi;
        float ydpi = context.getResources().getDisplayMetrics().ydpi;
        pixelsPerInch = xdpi;
        pixelsPerCm = xdpi/2.54f;
        cmPerPixel = 2.54f/xdpi;

        // A point is 1/72 inch, so an xdpi of 144 gives 2 pixels per point.
        pixelsPerPoint = xdpi/72.f;
        pointsPerPixel = 72.f/xdpi;
    }

}
