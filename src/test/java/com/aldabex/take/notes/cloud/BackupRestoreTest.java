package com.aldabex.take.notes.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.aldabex.notes.data.AppRepo;
import com.aldabex.take.notes.R;
import com.aldabex.take.notes.application.AbstractApp;
import com.aldabex.take.notes.billing.PurchaseLibrary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import cloud.tellarel.BoxSessionManager;
import android.Manifest;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.aldabex.take.notes.Screens;
import com.aldabex.take.notes.ui.FailedAppLoadDialogActivity;
import com.aldabex.take.notes.ui.FirstRunRestoreDialogActivity;
import com.aldabex.take.notes.ui.utils.PageConfig;
import com.aldabex.takenotes.data.Background;
import com.aldabex.takenotes.data.NoteDocument;
import cloud.tellarel.CloudAuthManager;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {
    private Context ctx;
    private AppRepo repo;

    @Before
    public void setUp() {
        // the app's services are made once per process: the test works in the app's own context
        ctx = AbstractApp.getAppContext();
        repo = (AppRepo) AbstractApp.getRepo();
        // Removing every store leaves no purchase flags set, which is the state the unpaid test
        // relies on.
        for (PurchaseLibrary.Store store : PurchaseLibrary.Store.values()) {
            AbstractApp.getPurchaseLibrary().removeStore(store);
        }
        kotlin.io.FilesKt.deleteRecursively(standIn());
        // the Box session is made once per process, on the app of its day: a new process gets a new one
        try {
            java.lang.reflect.Field box = BoxSessionManager.class.getDeclaredField("instance");
            box.setAccessible(true);
            box.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void localBackupRestoresDeletedNote() {
        String id = repo.createNote("Kept", null).getId();
        // The same intent, naming one cache file through EXTRA_URI, is given to both services so
        // the restore reads what the backup wrote.
        Intent intent = new Intent().putExtra("EXTRA_URI", Uri.fromFile(new File(ctx.getCacheDir(), "notes.bak")));
        // onHandleIntent is called directly on the test thread, so the backup has finished before
        // the note is deleted.
        Robolectric.buildService(LocalBackupService.class).create().get().onHandleIntent(intent);
        repo.deleteNote(id);
        assertNull(repo.getNote(id)); // other tests' notes share the app's repository

        Robolectric.buildService(LocalRestoreService.class).create().get().onHandleIntent(intent);
        assertEquals("Kept", repo.getNote(id).getTitle());
    }

    @Test
    public void firstRunRestoresTheRescueBackup() throws Exception {
        String id = repo.createNote("Kept", null).getId();
        File rescue = FailedAppLoadDialogActivity.getBackupFile();
        // The backup is written into the folder FailedAppLoadDialogActivity takes its rescue file
        // from, while the note still exists.
        Backup.createBackupFile(ctx, rescue.getParentFile(), "papyrus", repo, AbstractApp.getDataFiles());
        repo.deleteNote(id);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Robolectric.setupActivity(FirstRunRestoreDialogActivity.class);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Waits up to 20 s for the latest dialog's title to become the completion title, which is
        // how the end of the background restore shows.
        Screens.idleUntil(() -> ctx.getString(R.string.local_backup_restore_complete_dialog_title).equals(
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString()), 20000);

        assertEquals("Kept", repo.getNote(id).getTitle());
    }

    @Test
    public void cloudBackupToEachProviderRestores() throws Exception {
        // The DEV store's cloud_services flag is set here, and the unpaid test below leaves it
        // unset.
        AbstractApp.getPurchaseLibrary().updateStoreFlags("cloud_services", PurchaseLibrary.Store.DEV, true);
        linkProviders();
        String id = repo.createNote("Kept", null).getId();

        runOffMainThread(Robolectric.buildService(CloudBackupService.class).create().get(),
                new Intent().putExtra("forceBackup", true));
        assertTrue(new File(standIn(), "dropbox" + CloudObjectFactory.backupFilePath(ctx)).isFile());
        assertTrue(new File(standIn(), "box/Apps/Papyrus App" + CloudObjectFactory.backupFilePath(ctx)).isFile());

        // The note is deleted again before each provider's restore, so each assertion is proven by
        // that provider's copy alone.
        for (CloudObjectFactory.Provider provider : CloudObjectFactory.Provider.values()) {
            repo.deleteNote(id);
            Robolectric.buildService(CloudRestoreService.class).create().get().onHandleIntent(new Intent()
                    .putExtra("cloudProvider", provider.value)
                    .putExtra("deviceName", CloudObjectFactory.DEVICE_NAME));
            // The provider name is the assertion message, telling which provider failed.
            assertEquals(provider.name(), "Kept", repo.getNote(id).getTitle());
        }
    }

    @Test
    public void cloudBackupAndRestoreRefusedUnpaid() throws Exception {
        linkProviders();
        String id = repo.createNote("Kept", null).getId();

        runOffMainThread(Robolectric.buildService(CloudBackupService.class).create().get(),
                new Intent().putExtra("forceBackup", true));
        // Without the flag nothing is uploaded, so the restore below brings nothing back.
        assertFalse(new File(standIn(), "dropbox" + CloudObjectFactory.backupFilePath(ctx)).exists());

        repo.deleteNote(id);
        Robolectric.buildService(CloudRestoreService.class).create().get().onHandleIntent(new Intent()
                .putExtra("cloudProvider", CloudObjectFactory.Provider.DROPBOX.value)
                .putExtra("deviceName", CloudObjectFactory.DEVICE_NAME));
        assertEquals(null, repo.getNote(id));
    }

    @Test
    public void cloudExportPutsEachNoteAsPdfOnEachProvider() throws Exception {
        AbstractApp.getPurchaseLibrary().updateStoreFlags("cloud_services", PurchaseLibrary.Store.DEV, true);
        linkProviders();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putBoolean(ctx.getString(R.string.pref_key_export_pdfs), true).commit();
        // A note titled Trip with one blank page of 21 by 29.7 is what should appear as Trip.pdf
        // under Unfiled Notes on each provider.
        NoteDocument.Opener.createWithBlankPage("Trip", null,
                new PageConfig(PageConfig.NativeType.BLANK, new Background.Options(21f, 29.7f)));

        CloudExportService service = Robolectric.buildService(CloudExportService.class).create().get();
        // Uses the Runnable overload because the intent overload only takes a CloudBackupService.
        runOffMainThread(() -> service.onHandleIntent(new Intent().putExtra("forceExport", true)));

        String pdf = CloudObjectFactory.pdfDirPath(ctx) + "Unfiled Notes/Trip.pdf";
        assertTrue(new File(standIn(), "dropbox" + pdf).isFile());
        assertTrue(new File(standIn(), "box/Apps/Papyrus App" + pdf).isFile());
    }

    /**
     * Folder standing in for remote storage; setUp deletes it so files from earlier tests cannot
     * satisfy the checks.
     */
    private File standIn() {
        return new File(ctx.getNoBackupFilesDir(), "cloud-standin");
    }

    /**
     * Connects Dropbox with connect then completeConnect and Box with connect, all on a throwaway
     * activity, then turns on both storage preferences and database backup.
     */
    private void linkProviders() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CloudAuthManager.getInstance().connect(activity);
        CloudAuthManager.getInstance().completeConnect(activity);
        BoxSessionManager.getInstance().connect(activity);
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putBoolean(ctx.getString(R.string.pref_key_storage_dropbox), true)
                .putBoolean(ctx.getString(R.string.pref_key_storage_box), true)
                .putBoolean(ctx.getString(R.string.pref_key_backup_db), true)
                .commit();
    }

    /** The service waits for its uploads, which report on the main thread: run it beside that. */
    private static void runOffMainThread(CloudBackupService service, Intent intent) throws InterruptedException {
        runOffMainThread(() -> service.onHandleIntent(intent));
    }

    private static void runOffMainThread(Runnable work) throws InterruptedException {
        Thread worker = new Thread(work);
        worker.start();
        // Keeps idling the main looper while the worker lives, joining for 10 ms at a time, so the
        // main-thread reports the worker waits on get delivered.
        while (worker.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            worker.join(10);
        }
        // A last idle delivers whatever the worker posted just before it ended.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
