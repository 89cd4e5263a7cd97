/*
 * Drives the cloud preference screens inside a bare Robolectric activity and checks what the app's
 * cloud code then reads: the linked-provider flag, the scheduled backup alarm, the restore service
 * intent and the backup file path. open attaches a preference fragment and commits it at once, so
 * its preference screen exists when tap runs. tap feeds the screen a row click, using the
 * preference's order as the list position. Tests that need the cloud screen unlocked set the
 * purchase flag and link the drive before opening the fragment.
 */
package com.aldabex.take.notes.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.aldabex.take.notes.R;
import com.aldabex.take.notes.Screens;
import com.aldabex.take.notes.application.AbstractApp;
import com.aldabex.take.notes.billing.PurchaseLibrary;
import com.aldabex.take.notes.cloud.CloudRestoreService;
import com.aldabex.take.notes.cloud.CloudUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import cloud.tellarel.CloudAuthManager;

/** The cloud settings: linking a provider, the backup schedule and the restore of a chosen device's backup. */
@RunWith(RobolectricTestRunner.class)
public class CloudSettingsTest {
    /**
     * Each test gets a fresh activity that is already created, started and resumed, so fragments
     * can be committed into it straight away.
     */
    private final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
    private final Activity activity = controller.get();

    private <T extends PreferenceFragment> T open(T fragment) {
        // commitNow rather than commit, so findPreference and getPreferenceScreen work on the very
        // next line.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private void tap(PreferenceFragment fragment, int keyId) {
        // The order is used as the row position, so this only hits the right row while no category
        // or other row sits ahead of the preference.
        fragment.getPreferenceScreen().onItemClick(null, null,
                fragment.findPreference(activity.getString(keyId)).getOrder(), 0);
    }

    @Test
    public void storageScreenLinksDropboxForTheBackup() {
        PreferencesFragmentStorageProviders fragment = open(new PreferencesFragmentStorageProviders());
        tap(fragment, R.string.pref_key_storage_dropbox);
        // Cycling through pause and resume runs the screen's resume path, as a return from the
        // sign-in would; the checkbox and the enabled flag are checked only after it.
        controller.pause().resume(); // back from the sign-in

        assertTrue(((CheckBoxPreference) fragment.findPreference(activity.getString(R.string.pref_key_storage_dropbox))).isChecked());
        assertTrue(CloudUtils.isDropboxEnabled(activity));
    }

    @Test
    public void cloudScreenBackupIntervalSchedulesTheBackup() {
        // The flag is set before the screen opens, so the cloud screen starts unlocked.
        AbstractApp.getPurchaseLibrary().updateStoreFlags("cloud_services", PurchaseLibrary.Store.DEV, true);
        linkDropbox();
        PreferencesFragmentCloudServices fragment = open(new PreferencesFragmentCloudServices());
        tap(fragment, R.string.pref_key_backup_db);
        tap(fragment, R.string.pref_key_backup_interval);
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Position 3 is the day entry; it is stored as "1440" minutes, and 1440 × 60,000 ms gives
        // the 86,400,000 ms interval asserted below.
        dialog.getListView().performItemClick(null, 3, 3); // Day
        // Dismissed by hand, as the list's own dismiss does not run here.
        dialog.dismiss();
        Screens.settle(50);

        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        assertEquals(24 * 60 * 60 * 1000L, shadowOf(alarms).getNextScheduledAlarm().getIntervalMs());
        assertEquals("1440", PreferenceManager.getDefaultSharedPreferences(activity)
                .getString(activity.getString(R.string.pref_key_backup_interval), null));
    }

    @Test
    public void cloudScreenRestoresTheChosenDevicesBackup() throws Exception {
        AbstractApp.getPurchaseLibrary().updateStoreFlags("cloud_services", PurchaseLibrary.Store.DEV, true);
        linkDropbox();
        // The folder name "Tablet" under this path is the device that the list offers and that the
        // restore intent names.
        File backup = new File(activity.getNoBackupFilesDir(), "cloud-standin/dropbox/Tablet/Backup/papyrus.bak");
        backup.getParentFile().mkdirs();
        kotlin.io.FilesKt.writeText(backup, "backup", kotlin.text.Charsets.UTF_8);
        PreferencesFragmentCloudServices fragment = open(new PreferencesFragmentCloudServices());

        tap(fragment, R.string.pref_key_restore);
        String tag = CloudDeviceListDialogFragment.class.getName();
        // The device list appears only once its lookup is done, so the test waits up to 10000 for
        // the tagged fragment instead of reading it at once.
        Screens.idleUntil(() -> activity.getFragmentManager().findFragmentByTag(tag) != null, 10000);
        MaterialDialog devices = (MaterialDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
        android.widget.ListView list = devices.getListView();
        // Row 0 is the only device, Tablet. The click opens a confirmation dialog, and its
        // positive button starts the restore.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Screens.settle(50);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(CloudRestoreService.class.getName(), started.getComponent().getClassName());
        assertEquals("Tablet", started.getStringExtra("deviceName"));
    }

    @Test
    public void deviceNameIsTheFolderOfTheBackup() {
        AbstractApp.getPurchaseLibrary().updateStoreFlags("cloud_services", PurchaseLibrary.Store.DEV, true);
        PreferencesFragmentCloudServices fragment = open(new PreferencesFragmentCloudServices());
        tap(fragment, R.string.pref_key_device_name);
        // The device-name dialog is shown through a fragment transaction, which has to run before
        // the latest dialog can be read.
        activity.getFragmentManager().executePendingTransactions();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.getCustomView().findViewById(R.id.text)).setText("  Tablet ");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Screens.settle(50);

        // The device name becomes the first folder of the backup path: "  Tablet " is trimmed and
        // gives "/Tablet/Backup/papyrus.bak".
        assertEquals("/Tablet/Backup/papyrus.bak", com.aldabex.take.notes.cloud.CloudObjectFactory.backupFilePath(activity));
        assertEquals("Tablet", fragment.findPreference(activity.getString(R.string.pref_key_device_name)).getSummary());
    }

    /**
     * Runs connect before completeConnect, then commits the storage flag synchronously, so a
     * screen opened afterwards already finds the drive linked.
     */
    private void linkDropbox() {
        CloudAuthManager.getInstance().connect(activity);
        CloudAuthManager.getInstance().completeConnect(activity);
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean(activity.getString(R.string.pref_key_storage_dropbox), true).commit();
    }
}
