/*
 * Compares the running device's platform API level, read from Build.VERSION.SDK_INT, with a
 * required level.
 */
package compat;

import android.os.Build;

/**
 * Platform level checks.
 */
public final class SdkVersion {

    private SdkVersion() {
    }

    /**
     * True when the device runs the given API level or a later one.
     */
    public static boolean isAtLeast(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }
}
