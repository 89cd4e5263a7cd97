/*
 * Runs when a broadcast arrives. It reschedules periodic cloud backup and export from saved
 * preferences, and turns the connectivity receiver back on when either job awaits a retry. Each
 * job reads its interval in minutes from a string preference. A negative value cancels that job's
 * schedule; otherwise repeats are scheduled to start when the time left since the job's last run
 * is used up. Both jobs share one default interval resource and one snapshot of the current time.
 */
package com.aldabex.take.notes.application;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.cloud.CloudBackupService;
import com.aldabex.take.notes.cloud.CloudExportService;
import com.aldabex.take.notes.cloud.ConnectionChangeBroadcastReceiver;

import java.util.concurrent.TimeUnit;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Throws at once when the kddi flag is set, so none of the scheduling below runs in that
        // case.
        if (com.aldabex.take.notes.utils.DebugFlags.kddi) {
            throw new IllegalStateException(
                "BOOT_COMPLETED should be disabled for KDDI");
        }
        SharedPreferences preferences = PreferenceManager
            .getDefaultSharedPreferences(context);
        String defaultIntervalMin = context.getString(
            R.string.pref_cloud_interval_default_value);
        long now = System.currentTimeMillis();
        // Integer.parseInt throws NumberFormatException if the stored string is not a whole
        // number.
        int backupIntervalMin = Integer.parseInt(preferences.getString(
            context.getString(R.string.pref_key_backup_interval),
            defaultIntervalMin));
        if (backupIntervalMin < 0) {
            // backup is disabled
            CloudBackupService.cancelScheduledBackup(context);
        } else {
            // Defaulting to now makes a job that never ran wait one full interval.
            long lastBackupTimeStamp = preferences.getLong(
                context.getString(R.string.pref_key_backup_last_time),
                now);
            long backupIntervalSeconds = TimeUnit.SECONDS.convert(
                backupIntervalMin, TimeUnit.MINUTES);
            long timeBetweenLastBackupAndNow = TimeUnit.SECONDS.convert(
                now - lastBackupTimeStamp, TimeUnit.MILLISECONDS);
            // Example: a 60-minute interval is 3600 s, and a last backup 20 minutes ago gives 1200
            // s elapsed, so the next run is 2400 s away; when the backup is overdue the difference
            // is negative.
            long timeUntilNextBackup = backupIntervalSeconds -
                timeBetweenLastBackupAndNow;
            CloudBackupService.scheduleRepeatingBackup(context,
                timeUntilNextBackup, backupIntervalSeconds);
        }

        int exportIntervalMin = Integer.parseInt(preferences.getString(
            context.getString(R.string.pref_key_export_interval),
            defaultIntervalMin));
        if (exportIntervalMin < 0) {
            // Export is disabled.
            CloudExportService.cancelScheduledExport(context);
        } else {
            long lastExportTimeStamp = preferences.getLong(
                context.getString(R.string.pref_key_export_last_time),
                now);
            long exportIntervalSeconds = TimeUnit.SECONDS.convert(
                exportIntervalMin, TimeUnit.MINUTES);
            long timeBetweenLastExportAndNow = TimeUnit.SECONDS.convert(
                now - lastExportTimeStamp, TimeUnit.MILLISECONDS);
            long timeUntilNextExport = exportIntervalSeconds -
                timeBetweenLastExportAndNow;
            CloudExportService.scheduleRepeatingExport(context,
                timeUntilNextExport, exportIntervalSeconds);
        }
        if (preferences.getBoolean("retryBackup", false) ||
            preferences.getBoolean("retryExport", false)) {
            // A backup or export is pending a retry, so start
            // listening to connectivity changes.
            PackageManager pm = context.getPackageManager();
            // DONT_KILL_APP keeps the running process alive while the receiver component is
            // enabled.
            pm.setComponentEnabledSetting(new ComponentName(context,
                        ConnectionChangeBroadcastReceiver.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
        }

    }
}
