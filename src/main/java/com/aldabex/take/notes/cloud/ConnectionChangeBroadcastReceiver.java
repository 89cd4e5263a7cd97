/*
 * Reads the pending retryBackup and retryExport flags from the default shared preferences each
 * time a connectivity broadcast arrives. When a suitable connection is up, it clears each set flag
 * and starts the matching service. If the wifi-only setting is on, only a wifi connection counts;
 * otherwise any connected network does. Once neither flag is left set, the receiver disables its
 * own component, so it gets no more broadcasts until it is enabled again through the package
 * manager.
 */
package com.aldabex.take.notes.cloud;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.net.ConnectivityManagerCompat;

import com.aldabex.take.notes.utils.DebugFlags;
import com.aldabex.take.notes.utils.NetworkUtils;

/**
 * This receives broadcasts when the connection state changes. It handles backup
 * and export retry for the case where the app attempted to perform a cloud
 * operation while there was no Internet connection.
 */
public class ConnectionChangeBroadcastReceiver extends BroadcastReceiver {

    private static final String logTag = ConnectionChangeBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (DebugFlags.enabled) {
            Log.d(logTag, "onReceive: " + intent);
        }

        final String action = intent.getAction();
        // Other actions return here, before the disable step, so the receiver stays enabled.
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            return;
        }
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Resolves the network that the broadcast refers to.
        final NetworkInfo info = ConnectivityManagerCompat.getNetworkInfoFromBroadcast(cm, intent);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // These local copies decide the disable step at the end, so each branch that starts a
        // retry must also clear its copy.
        boolean retryBackup = prefs.getBoolean("retryBackup", false);
        boolean retryExport = prefs.getBoolean("retryExport", false);
        final boolean wifiOnly = NetworkUtils.isWifiOnly(context);

        if (DebugFlags.enabled) {
            Log.d(logTag, "NetworkInfo: " + info);
            Log.d(logTag, "retryBackup: " + retryBackup);
            Log.d(logTag, "retryExport: " + retryExport);
            Log.d(logTag, "wifi only: " + wifiOnly);
        }

        if (info.isConnected()) {
            // With wifi-only on, a mobile connection leaves both flags set, so the receiver stays
            // enabled and waits for a later wifi broadcast.
            if (wifiOnly) {
                // User only wants to do cloud stuff on wifi. So ignore mobile broadcasts.
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    if (DebugFlags.enabled) {
                        Log.d(logTag, "Wifi connected");
                    }
                    if (retryBackup) {
                        if (DebugFlags.enabled) {
                            Log.d(logTag, "Retrying backup");
                        }
                        // The stored flag is cleared before the service starts, so a second
                        // broadcast does not start the same retry again.
                        retryBackup = false;
                        prefs.edit().putBoolean("retryBackup", false).apply();
                        CloudBackupService.startRetry(context);
                    }
                    if (retryExport) {
                        if (DebugFlags.enabled) {
                            Log.d(logTag, "Retrying export");
                        }
                        retryExport = false;
                        prefs.edit().putBoolean("retryExport", false).apply();
                        CloudExportService.startRetryExport(context);
                    }
                }
            } else {
                if (DebugFlags.enabled) {
                    Log.d(logTag, "Connection established");
                }
                if (retryBackup) {
                    if (DebugFlags.enabled) {
                        Log.d(logTag, "Retrying backup");
                    }
                    retryBackup = false;
                    prefs.edit().putBoolean("retryBackup", false).apply();
                    CloudBackupService.startRetry(context);
                }
                if (retryExport) {
                    if (DebugFlags.enabled) {
                        Log.d(logTag, "Retrying export");
                    }
                    retryExport = false;
                    prefs.edit().putBoolean("retryExport", false).apply();
                    CloudExportService.startRetryExport(context);
                }
            }
        }

        // This also runs when there is no connection: if nothing was pending, the receiver is
        // disabled at once. DONT_KILL_APP keeps the app's process running while the component
        // state changes.
        if (!retryBackup && !retryExport) {
            // We're done; disable the receiver
            if (DebugFlags.enabled) {
                Log.d(logTag, "Disabling receiver");
            }
            context.getPackageManager().setComponentEnabledSetting(
                    new ComponentName(context, ConnectionChangeBroadcastReceiver.class),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }
}
