/*
 * Checks when scheduled and retried cloud runs actually upload. Before each test, linkDropbox
 * enables cloud services, links an account and turns on Dropbox, database backup and PDF export.
 * Each test then gets a service intent, from a scheduled alarm or built by hand, and runs
 * onHandleIntent through CloudProvidersTest.runOffMainThread. It then checks which files appear
 * under the no-backup directory. A run uploads only when a note was created after the previous
 * run, so newNote sleeps first to give each new note a later timestamp.
 */
package com.aldabex.take.notes.cloud;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.application.AbstractApp;
import com.aldabex.take.notes.billing.PurchaseLibrary;
import com.aldabex.take.notes.ui.utils.PageConfig;
import com.aldabex.takenotes.data.Background;
import com.aldabex.takenotes.data.NoteDocument;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

import cloud.tellarel.CloudAuthManager;

/** The alarms' and retries' runs: each backs up or exports only when a note changed since the last run, over Wi-Fi when asked. */
@RunWith(RobolectricTestRunner.class)
public class ScheduledRunsTest {
    private final Context ctx = AbstractApp.getAppContext();
    /**
     * Uploads for the linked Dropbox account land under this local directory, so the tests look
     * for files here.
     */
    private final File dropbox = new File(ctx.getNoBackupFilesDir(), "cloud-standin/dropbox");

    @Before
    public void linkDropbox() {
        AbstractApp.getPurchaseLibrary().updateStoreFlags("cloud_services", PurchaseLibrary.Store.DEV, true);
        android.app.Activity activity = Robolectric.setupActivity(android.app.Activity.class);
        CloudAuthManager.getInstance().connect(activity);
        CloudAuthManager.getInstance().completeConnect(activity);
        // commit, so all three switches are stored before any service starts.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putBoolean(ctx.getString(R.string.pref_key_storage_dropbox), true)
                .putBoolean(ctx.getString(R.string.pref_key_backup_db), true)
                .putBoolean(ctx.getString(R.string.pref_key_export_pdfs), true).commit();
    }

    @Test
    public void backupAlarmBacksUpOnlyAfterAChange() throws Exception {
        newNote("First");
        // The test never waits for the alarm; it reads the alarm's saved intent and runs it by
        // hand.
        CloudBackupService.scheduleBackup(ctx, 60);
        Intent alarm = alarmIntent();
        // A file at backupFilePath under the directory means a run uploaded.
        File remote = new File(dropbox, CloudObjectFactory.backupFilePath(ctx));

        // The first run uploads the new note; deleting the result lets the next run show whether
        // it uploads again.
        backUp(alarm);
        assertTrue(remote.delete());
        // No note changed since the previous run, so nothing is written.
        backUp(alarm);
        assertFalse(remote.exists());
        // A note created after the last run makes the third run upload again.
        newNote("Second");
        backUp(alarm);
        assertTrue(remote.isFile());
    }

    @Test
    public void exportAlarmExportsOnlyAfterAChange() throws Exception {
        newNote("Trip");
        CloudExportService.scheduleExport(ctx, 60);
        Intent alarm = alarmIntent();
        // Notes outside any notebook go into a folder named by the cloud_unfiled_notes string,
        // under the PDF directory.
        String unfiled = CloudObjectFactory.pdfDirPath(ctx) + ctx.getString(R.string.cloud_unfiled_notes) + "/";

        export(alarm);
        assertTrue(new File(dropbox, unfiled + "Trip.pdf").delete());
        export(alarm);
        assertFalse(new File(dropbox, unfiled + "Trip.pdf").exists());
        newNote("Plan");
        // After a change, every note is exported again, not only the new one: Trip.pdf comes back
        // beside Plan.pdf.
        export(alarm);
        assertTrue(new File(dropbox, unfiled + "Trip.pdf").isFile() && new File(dropbox, unfiled + "Plan.pdf").isFile());
    }

    @Test
    public void exportPutsNotebookNotesInTheirFolderAndLeavesTrashOut() throws Exception {
        // A note in the Trips notebook must be exported into a Trips folder.
        newNote("Rome", ((com.aldabex.notes.data.AppRepo) AbstractApp.getRepo()).createNotebook("Trips").getId());
        // Old is trashed before the export, so no PDF may appear for it.
        String old = newNote("Old").getNoteEntry().getId();
        ((com.aldabex.notes.data.AppRepo) AbstractApp.getRepo()).trashNote(old);

        // forceExport makes the run export even though no earlier run exists to compare against.
        export(new Intent().putExtra("forceExport", true));
        String pdfs = CloudObjectFactory.pdfDirPath(ctx);
        assertTrue(new File(dropbox, pdfs + "Trips/Rome.pdf").isFile());
        assertFalse(new File(dropbox, pdfs + ctx.getString(R.string.cloud_unfiled_notes) + "/Old.pdf").exists());
        // The exporting flag must be clear once the run has finished.
        assertFalse(CloudExportService.isExporting());
    }

    @Test
    public void wifiOnlyBackupWaitsOutTheMobileNetworkForWifi() throws Exception {
        // With wifi_only set, a mobile connection must not be used for the upload.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putBoolean(ctx.getString(R.string.pref_key_wifi_only), true).commit();
        newNote("First");
        File remote = new File(dropbox, CloudObjectFactory.backupFilePath(ctx));
        NetworkInfo mobile = connect(ConnectivityManager.TYPE_MOBILE);
        // On mobile the run writes nothing.
        backUp(new Intent());
        assertFalse(remote.exists());

        ConnectionChangeBroadcastReceiver receiver = new ConnectionChangeBroadcastReceiver();
        // A change to a mobile network starts no retry.
        receiver.onReceive(ctx, new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, mobile));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        NetworkInfo wifi = connect(ConnectivityManager.TYPE_WIFI);
        // The change to Wi-Fi must start the backup service again with isRetry set.
        receiver.onReceive(ctx, new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));

        Intent retry = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertTrue(retry.getBooleanExtra("isRetry", false));
        // Running that retry intent completes the upload.
        backUp(retry);
        assertTrue(remote.isFile());
    }

    /**
     * Makes a connected network of the given type both its type's entry and the active network,
     * and returns it for use as the broadcast's extra.
     */
    private NetworkInfo connect(int type) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(type, info);
        shadowOf(cm).setActiveNetworkInfo(info);
        return info;
    }

    /**
     * Reads the intent saved in the pending intent of the next scheduled alarm; with no alarm set,
     * this fails on a null.
     */
    private Intent alarmIntent() {
        AlarmManager alarms = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        return shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
    }

    /**
     * A fresh service is built for each run; the asserts after each call rely on onHandleIntent
     * having finished on the other thread.
     */
    private static void backUp(Intent intent) throws InterruptedException {
        CloudBackupService service = Robolectric.buildService(CloudBackupService.class, intent).create().get();
        CloudProvidersTest.runOffMainThread(() -> service.onHandleIntent(intent));
    }

    private static void export(Intent intent) throws InterruptedException {
        CloudExportService service = Robolectric.buildService(CloudExportService.class, intent).create().get();
        CloudProvidersTest.runOffMainThread(() -> service.onHandleIntent(intent));
    }

    private static NoteDocument newNote(String title) throws InterruptedException {
        return newNote(title, null);
    }

    /**
     * A null notebookId leaves the note unfiled, which sends its PDF to the unfiled folder.
     */
    private static NoteDocument newNote(String title, String notebookId) throws InterruptedException {
        Thread.sleep(5); // a later time than the last run's start
        return NoteDocument.Opener.createWithBlankPage(title, notebookId,
                new PageConfig(PageConfig.NativeType.BLANK, new Background.Options(21f, 29.7f)));
    }
}
