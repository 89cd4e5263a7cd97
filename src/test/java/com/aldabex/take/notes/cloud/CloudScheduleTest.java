/*
 * Checks two ways a cloud backup gets rescheduled, using Robolectric's shadows of the alarm and
 * connectivity services. The first test stores a backup interval and last-backup time, delivers a
 * boot broadcast, and reads back the alarm it left. The second links a cloud account and makes a
 * changed note. It then runs the backup service while there is no active network, and after that
 * delivers a Wi-Fi connectivity broadcast, expecting a retry of the backup service to be started.
 */
package com.aldabex.take.notes.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.application.AbstractApp;
import com.aldabex.take.notes.application.BootReceiver;
import com.aldabex.take.notes.billing.PurchaseLibrary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.TimeUnit;

import cloud.tellarel.CloudAuthManager;
import com.aldabex.take.notes.ui.utils.PageConfig;
import com.aldabex.takenotes.data.Background;
import com.aldabex.takenotes.data.NoteDocument;

/** Scheduled backups: rescheduled after a reboot, retried when the network comes back. */
@RunWith(RobolectricTestRunner.class)
public class CloudScheduleTest {
    /**
     * Both tests write preferences and read system services through this one application context.
     */
    private final Context ctx = AbstractApp.getAppContext();

    @Test
    public void rebootSchedulesTheNextBackupFromTheLastOne() {
        // Read before the boot broadcast so the expected trigger time can be computed from it; the
        // 5000 ms tolerance below covers the time between here and scheduling.
        long now = System.currentTimeMillis();
        // The interval is stored as a string of minutes, and "60" must come back as an hourly
        // repeat; commit rather than apply, so the values are written before the receiver reads
        // them.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putString(ctx.getString(R.string.pref_key_backup_interval), "60")
                .putLong(ctx.getString(R.string.pref_key_backup_last_time), now - TimeUnit.MINUTES.toMillis(20))
                .commit();

        // The receiver is called directly, not reached through a dispatched broadcast.
        new BootReceiver().onReceive(ctx, new Intent(Intent.ACTION_BOOT_COMPLETED));

        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(TimeUnit.HOURS.toMillis(1), alarm.getIntervalMs());
        // Last backup 20 minutes ago plus a 60 minute interval gives a next run 40 minutes from
        // now, not a full hour after the boot.
        assertEquals(now + TimeUnit.MINUTES.toMillis(40), alarm.getTriggerAtMs(), 5000);
    }

    @Test
    public void backupWithoutNetworkIsRetriedWhenItComesBack() {
        AbstractApp.getPurchaseLibrary().updateStoreFlags("cloud_services", PurchaseLibrary.Store.DEV, true);
        android.app.Activity activity = Robolectric.setupActivity(android.app.Activity.class);
        // connect and then completeConnect, in that order and on a live activity, link the account
        // the backup targets.
        CloudAuthManager.getInstance().connect(activity);
        CloudAuthManager.getInstance().completeConnect(activity);
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putBoolean(ctx.getString(R.string.pref_key_storage_dropbox), true)
                .putBoolean(ctx.getString(R.string.pref_key_backup_db), true).commit();
        // A new note gives the backup something changed to send.
        NoteDocument.Opener.createWithBlankPage("Changed", null,
                new PageConfig(PageConfig.NativeType.BLANK, new Background.Options(21f, 29.7f)));
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is the offline state the backup run meets.
        shadowOf(cm).setActiveNetworkInfo(null);

        // onHandleIntent runs synchronously with an empty intent, so this run carries no isRetry
        // extra.
        Robolectric.buildService(CloudBackupService.class).create().get().onHandleIntent(new Intent());
        // The offline run is expected to leave the connectivity receiver component enabled, so it
        // can hear the network come back.
        ComponentName receiver = new ComponentName(ctx, ConnectionChangeBroadcastReceiver.class);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                ctx.getPackageManager().getComponentEnabledSetting(receiver));

        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Both the per-type entry and the active network are set, so lookups by type and by active
        // network agree.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        new ConnectionChangeBroadcastReceiver().onReceive(ctx,
                new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));

        Intent retry = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CloudBackupService.class.getName(), retry.getComponent().getClassName());
        // The started service must carry isRetry set to true, which sets it apart from the first,
        // plain run.
        assertTrue(retry.getBooleanExtra("isRetry", false));
    }
}
