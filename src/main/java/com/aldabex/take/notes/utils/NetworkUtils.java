/*
 * Answers network questions from the active network only, using the platform connectivity service,
 * and reads the Wi-Fi-only sync preference. Callers can combine the two checks to decide whether a
 * transfer may start now.
 */
package com.aldabex.take.notes.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.aldabex.take.notes.R;

/**
 * Network state, and the user's choice to sync over Wi-Fi only.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Only the active network counts: if Wi-Fi is up but another network is active, this
        // returns false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * True when the user allowed cloud transfers only over Wi-Fi.
     */
    public static boolean isWifiOnly(Context context) {
        // The preference defaults to false when it has never been set, so transfers are allowed
        // over any network.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.pref_key_wifi_only), false);
    }

    @SuppressWarnings("deprecation")
    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service gives null, which both checks read as not connected.
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }
}
