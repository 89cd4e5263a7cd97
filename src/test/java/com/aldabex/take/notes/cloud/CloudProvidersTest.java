/*
 * Drives the cloud preference screens, dialogs and services on one set-up activity. It covers
 * linking and unlinking each provider from the storage screen, signing in to Box again from its
 * update dialog, and backing up and restoring through the cloud services screen. It also covers
 * reporting a failed backup through its notification and error dialog, and a large upload and
 * download. Preference taps go straight to the preference screen's item click, and list dialogs
 * are picked once their fragment is found. Each test starts with the static Box session dropped,
 * and long services run on a worker thread while the test thread idles the main looper.
 */
package com.aldabex.take.notes.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.aldabex.notes.data.AppRepo;
import com.aldabex.take.notes.R;
import com.aldabex.take.notes.Screens;
import com.aldabex.take.notes.application.AbstractApp;
import com.aldabex.take.notes.billing.PurchaseLibrary;
import com.aldabex.take.notes.preferences.CloudDeviceListDialogFragment;
import com.aldabex.take.notes.preferences.PreferencesFragmentCloudServices;
import com.aldabex.take.notes.preferences.PreferencesFragmentStorageProviders;
import com.aldabex.take.notes.preferences.RestoreServiceDialogFragment;
import com.aldabex.take.notes.ui.CloudErrorDialogActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import cloud.tellarel.BoxSessionManager;
import cloud.tellarel.BoxUpdateDialogFragment;
import cloud.tellarel.CloudAuthManager;

/** Linking the providers, backing up to both from the settings, restoring a chosen provider's device, and failures. */
@RunWith(RobolectricTestRunner.class)
public class CloudProvidersTest {
    /**
     * Each test instance builds its own set-up activity when constructed; fragments are added to
     * it and services it starts are read from its shadow.
     */
    private final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
    private final Activity activity = controller.get();

    @Before
    public void newBoxSession() throws ReflectiveOperationException {
        // the Box session is made once per process, on the application of its day
        java.lang.reflect.Field box = BoxSessionManager.class.getDeclaredField("instance");
        box.setAccessible(true);
        box.set(null, null);
    }

    @Test
    public void storageScreenLinksAndUnlinksEachProvider() {
        PreferencesFragmentStorageProviders fragment = open(new PreferencesFragmentStorageProviders());
        int[] keys = {R.string.pref_key_storage_dropbox, R.string.pref_key_storage_box};
        for (int key : keys) {
            tap(fragment, key);
            // The checkbox is checked only after this pause and resume, which stand in for
            // returning from the provider's sign-in.
            controller.pause().resume(); // back from the sign-in
            assertTrue(((CheckBoxPreference) fragment.findPreference(activity.getString(key))).isChecked());
        }
        assertTrue(CloudUtils.isDropboxEnabled(activity) && CloudUtils.isBoxEnabled(activity));

        // Tapping a linked provider again unlinks it; afterwards neither session is connected and
        // Box keeps no stored tokens.
        for (int key : keys) {
            tap(fragment, key);
            assertFalse(((CheckBoxPreference) fragment.findPreference(activity.getString(key))).isChecked());
        }
        assertFalse(CloudAuthManager.getInstance().isConnected());
        assertFalse(BoxSessionManager.getInstance().isAuthenticated());
        assertFalse(BoxSessionManager.hasStoredTokens(activity));
    }

    @Test
    public void boxUpdateDialogSignsInAgain() {
        BoxSessionManager.getInstance().connect(activity);
        // The token from before the dialog is kept so the check below proves the positive button
        // made a new sign-in.
        String before = BoxSessionManager.getInstance().getSession().getAuthInfo().accessToken();
        // Host is a bare subclass of the app's BaseActivity, giving the dialog fragment a support
        // fragment manager to show in.
        Host host = Robolectric.setupActivity(Host.class); // any of the app's screens
        BoxUpdateDialogFragment.newInstance().show(host.getSupportFragmentManager(), "update");
        // Executing pending transactions shows the dialog now, so getLatestDialog returns it.
        host.getSupportFragmentManager().executePendingTransactions();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        String after = BoxSessionManager.getInstance().getSession().getAuthInfo().accessToken();
        assertTrue(after != null && !after.equals(before));
        assertTrue(BoxSessionManager.hasStoredTokens(activity));
    }

    @Test
    public void backupNowThenRestoreTheChosenProvidersDevice() throws Exception {
        AbstractApp.getPurchaseLibrary().updateStoreFlags("cloud_services", PurchaseLibrary.Store.DEV, true);
        linkBoth();
        AppRepo repo = (AppRepo) AbstractApp.getRepo();
        String id = repo.createNote("Kept", null).getId();
        PreferencesFragmentCloudServices fragment = open(new PreferencesFragmentCloudServices());

        tap(fragment, R.string.pref_key_backup_now);
        // Tapping backup now starts CloudBackupService; the started intent is taken from the
        // activity's shadow and run directly.
        Intent backup = shadowOf(activity).getNextStartedService();
        CloudBackupService service = Robolectric.buildService(CloudBackupService.class, backup).create().get();
        runOffMainThread(() -> service.onHandleIntent(backup));
        repo.deleteNote(id);

        tap(fragment, R.string.pref_key_restore);
        // Row 1 of the provider list is Box because Dropbox comes first, and row 0 below is the
        // first device listed.
        pick(RestoreServiceDialogFragment.class.getName(), 1); // Box, after Dropbox
        pick(CloudDeviceListDialogFragment.class.getName(), 0);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming the dialog starts the restore service, and its extras must carry the chosen
        // provider and device before it is run.
        Intent restore = shadowOf(activity).getNextStartedService();
        assertEquals(CloudObjectFactory.Provider.BOX.value, restore.getIntExtra("cloudProvider", -1));
        assertEquals(CloudObjectFactory.DEVICE_NAME, restore.getStringExtra("deviceName"));

        Robolectric.buildService(CloudRestoreService.class, restore).create().get().onHandleIntent(restore);
        assertEquals("Kept", repo.getNote(id).getTitle());
    }

    @Test
    public void failedBackupNotificationShowsTheErrorDialog() throws Exception {
        AbstractApp.getPurchaseLibrary().updateStoreFlags("cloud_services", PurchaseLibrary.Store.DEV, true);
        linkBoth();
        // a folder where the backup file goes: the server refuses the upload
        assertTrue(new File(activity.getNoBackupFilesDir(), "cloud-standin/dropbox" + CloudObjectFactory.backupFilePath(activity)).mkdirs());

        Intent backup = new Intent().putExtra("forceBackup", true);
        CloudBackupService service = Robolectric.buildService(CloudBackupService.class).create().get();
        runOffMainThread(() -> service.onHandleIntent(backup));
        // The failure is read back from the notification with id 300, and its content intent is
        // what tapping it would launch.
        Notification failure = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(300);
        Intent tapped = shadowOf(failure.contentIntent).getSavedIntent();
        // Building the error activity with that intent shows the dialog whose title names Dropbox
        // and whose body repeats the notification text.
        Activity errorScreen = Robolectric.buildActivity(CloudErrorDialogActivity.class, tapped).setup().get();

        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.cloud_backup_failed,
                CloudObjectFactory.Provider.DROPBOX.getDisplayName(activity)), dialog.getTitleView().getText().toString());
        assertEquals(failure.extras.getCharSequence(Notification.EXTRA_TEXT).toString(), dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Idling runs the work posted by the button, after which the error activity must be
        // finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(errorScreen.isFinishing());
    }

    @Test
    public void aFinishedBackupLeavesItsCompleteNotification() {
        CloudObjectFactory.Provider box = CloudObjectFactory.Provider.BOX;
        CloudUtils.showCompleteNotification(activity, box, CloudUtils.Action.BACKUP, "backup");
        Notification done = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(notifications.NotificationIds.notificationId(box, CloudUtils.Action.BACKUP));
        assertEquals(activity.getString(R.string.cloud_backup_complete_title), done.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void largeBackupGoesUpToDropboxInChunksAndComesBack() throws Exception {
        linkBoth();
        File big = new File(activity.getCacheDir(), "big.bak");
        // The size is 20 MiB plus 5 bytes, leaving a short remainder past whole mebibytes; the
        // fixed seed 7 makes the content the same on every run.
        byte[] data = new byte[20 * 1024 * 1024 + 5];
        new java.util.Random(7).nextBytes(data);
        java.nio.file.Files.write(big.toPath(), data);

        String remote = CloudObjectFactory.backupFilePath(activity);
        CloudObjectFactory.Provider dropbox = CloudObjectFactory.Provider.DROPBOX;
        // The upload task is called directly and run with executeSync, bypassing the services, and
        // it must report SUCCESS.
        assertEquals(com.aldabex.take.notes.cloud.tasks.CloudTaskResult.Status.SUCCESS,
                CloudObjectFactory.createUploadTask(dropbox, big.getPath(), remote).executeSync().getStatus());
        File back = new File(activity.getCacheDir(), "back.bak");
        CloudObjectFactory.createTask(dropbox, back.getPath(), remote).executeSync();
        // A byte-for-byte comparison proves the pieces came back complete and in order.
        assertTrue(java.util.Arrays.equals(data, java.nio.file.Files.readAllBytes(back.toPath())));
    }

    public static class Host extends com.aldabex.take.notes.ui.BaseActivity {
    }

    private <T extends PreferenceFragment> T open(T fragment) {
        // commitNow attaches the fragment at once, so its preference screen exists for the taps
        // that follow.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private void tap(PreferenceFragment fragment, int keyId) {
        // Passes the preference's order as the clicked position, so the click lands on that
        // preference only while its order matches its place in the list.
        fragment.getPreferenceScreen().onItemClick(null, null,
                fragment.findPreference(activity.getString(keyId)).getOrder(), 0);
    }

    /** Picks a row of the list dialog the fragment with this tag shows, once it is up. */
    private void pick(String tag, int row) {
        // The dialog fragment appears only after posted work runs, so it is awaited for up to 10
        // s.
        Screens.idleUntil(() -> activity.getFragmentManager().findFragmentByTag(tag) != null, 10000);
        ListView list = ((MaterialDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog()).getListView();
        // A fresh row view from the adapter is passed in, and the position and id given to the
        // listener both equal the row.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // Idles for 50 ms so the next dialog or started service can appear before the caller goes
        // on.
        Screens.settle(50);
    }

    /**
     * Connects Dropbox with connect then completeConnect and Box with connect on this test's
     * activity, then turns on both storage preferences and database backup.
     */
    private void linkBoth() {
        CloudAuthManager.getInstance().connect(activity);
        CloudAuthManager.getInstance().completeConnect(activity);
        BoxSessionManager.getInstance().connect(activity);
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean(activity.getString(R.string.pref_key_storage_dropbox), true)
                .putBoolean(activity.getString(R.string.pref_key_storage_box), true)
                .putBoolean(activity.getString(R.string.pref_key_backup_db), true).commit();
    }

    /** The service waits for its uploads, which report on the main thread: run it beside that. */
    static void runOffMainThread(Runnable work) throws InterruptedException {
        Thread worker = new Thread(work);
        worker.start();
        // Keeps idling the main looper while the worker lives, joining for 10 ms at a time, so the
        // reports the worker waits on are delivered.
        while (worker.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            worker.join(10);
        }
        // A last idle delivers whatever the worker posted just before it ended.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
