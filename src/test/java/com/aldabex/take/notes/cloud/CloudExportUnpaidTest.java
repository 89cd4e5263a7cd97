package com.aldabex.take.notes.cloud;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.Screens;
import com.aldabex.take.notes.application.AbstractApp;
import com.aldabex.take.notes.ui.utils.PageConfig;
import com.aldabex.takenotes.data.Background;
import com.aldabex.takenotes.data.NoteDocument;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import cloud.tellarel.CloudAuthManager;

/** The PDF export to the cloud does nothing without the cloud services item (with it: BackupRestoreTest). */
@RunWith(RobolectricTestRunner.class)
public class CloudExportUnpaidTest {

    @Test
    public void exportIsRefusedWithoutCloudServices() {
        Context ctx = AbstractApp.getAppContext();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CloudAuthManager.getInstance().connect(activity);
        CloudAuthManager.getInstance().completeConnect(activity);
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putBoolean(ctx.getString(R.string.pref_key_storage_dropbox), true)
                .putBoolean(ctx.getString(R.string.pref_key_export_pdfs), true).commit();
        NoteDocument.Opener.createWithBlankPage("Trip", null,
                new PageConfig(PageConfig.NativeType.BLANK, new Background.Options(21f, 29.7f)));

        CloudExportService service = Robolectric.buildService(CloudExportService.class).create().get();
        // the service waits for its uploads, which report on the main thread: run it beside that
        Thread worker = new Thread(() -> service.onHandleIntent(new Intent().putExtra("forceExport", true)));
        worker.start();
        // Unlike the join loops in the other cloud tests, idleUntil fails the test if the worker
        // is still alive after 20 s.
        Screens.idleUntil(() -> !worker.isAlive(), 20000);

        // Checks the PDF directory itself, so not even an empty folder may have been created.
        assertFalse(new File(ctx.getNoBackupFilesDir(), "cloud-standin/dropbox" + CloudObjectFactory.pdfDirPath(ctx)).exists());
    }
}
