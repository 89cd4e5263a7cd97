/*
 * Helpers for stylus hardware and stylus button state. Two methods send an ENABLE_STYLUS
 * broadcast, two check for stylus support through system feature names and input devices, and
 * hasAllFlags tests button masks against the flags chosen below.
 */
package com.aldabex.take.notes.ui.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.view.InputDevice;
import android.view.MotionEvent;

import compat.SdkVersion;

public final class StylusUtils {

    /**
     * Chosen once at class load: from API 23 the stylus button constants, below it the secondary
     * and tertiary mouse button bits.
     */
    public static final int stylusMainFlag = SdkVersion.isAtLeast(23) ? MotionEvent.BUTTON_STYLUS_PRIMARY : MotionEvent.BUTTON_SECONDARY;
    public static final int stylusAltFlag = SdkVersion.isAtLeast(23) ? MotionEvent.BUTTON_STYLUS_SECONDARY : MotionEvent.BUTTON_TERTIARY;

    public static void enableStylusGlobally(Context context) {
        // Differs from enableStylusForApp only in the package extra, which that method fills with
        // this app's package name.
        Intent intent = new Intent("com.nvidia.intent.action.ENABLE_STYLUS");
        intent.putExtra("package", "");
        context.sendBroadcast(intent);
    }

    public static void enableStylusForApp(Context context) {
        Intent intent = new Intent("com.nvidia.intent.action.ENABLE_STYLUS");
        intent.putExtra("package", context.getApplicationInfo().packageName);
        context.sendBroadcast(intent);
    }

    public static boolean hasDirectStylusFeature(Context context) {
        for (final FeatureInfo feature : context.getPackageManager().getSystemAvailableFeatures()) {
            if (feature.name != null &&
                    (feature.name.equals("com.nvidia.feature.DirectStylus") ||
                    feature.name.equals("com.nvidia.nvsi.feature.DirectStylus"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The system feature check runs first; if it fails, each input device is scanned for all bits
     * of SOURCE_STYLUS.
     */
    public static boolean hasStylusInput(Context context) {
        if (StylusUtils.hasDirectStylusFeature(context)) {
            return true;
        }
        int[] devices = InputDevice.getDeviceIds();
        for (int devId : devices) {
            int sources = InputDevice.getDevice(devId).getSources();
            if ((sources & InputDevice.SOURCE_STYLUS) == InputDevice.SOURCE_STYLUS) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasAllFlags(int flags, int find) {
        // Without this guard an empty mask would match any flags, since (flags & 0) == 0. Example:
        // flags 6 with find 2 gives true, while find 3 gives false.
        if (find == 0) return false;
        return (flags & find) == find;
    }
}
