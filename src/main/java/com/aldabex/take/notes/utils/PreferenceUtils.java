package com.aldabex.take.notes.utils;

import android.content.SharedPreferences;

/**
 * Preference values that list preferences store as strings.
 */
public final class PreferenceUtils {

    private PreferenceUtils() {
    }

    /**
     * The int a list preference holds as its string value, or the parsed default when unset.
     */
    public static int getIntPreference(SharedPreferences prefs, String key, String defaultValue) {
        // The value is parsed whether it is stored or the default; a string such as "12" gives 12,
        // and a non-numeric string throws NumberFormatException.
        return Integer.parseInt(prefs.getString(key, defaultValue));
    }
}
