/*
 * Runs the WorkManager backup chain against a linked Dropbox account and waits for it to finish.
 * WorkManager is initialized with CloudWorkerFactory before enqueueBackup is called. The test then
 * polls the work tagged with UploadWorker's class name, idling the main looper between polls,
 * until that work has finished or 30 seconds have passed. Last, it checks that the work succeeded
 * and that the backup file was uploaded.
 */
package com.aldabex.take.notes.cloud.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.cloud.CloudObjectFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import cloud.tellarel.CloudAuthManager;

@RunWith(RobolectricTestRunner.class)
public class CloudWorkersTest {
    @Test
    public void backupWorkerChainUploadsToDropbox() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CloudAuthManager.getInstance().connect(activity);
        CloudAuthManager.getInstance().completeConnect(activity);
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putBoolean(ctx.getString(R.string.pref_key_storage_dropbox), true).commit();
        // This must come before enqueueBackup, and only once per process, because WorkManager
        // refuses a second initialize.
        WorkManager.initialize(ctx, new Configuration.Builder().setWorkerFactory(new CloudWorkerFactory())
                // the in-process scheduler runs work only in the process it takes for the app's own
                .setDefaultProcessName(android.app.Application.getProcessName()).build());

        CloudWorkerFactory.enqueueBackup(ctx);
        List<WorkInfo> infos;
        long end = System.currentTimeMillis() + 30000;
        do {
            // Idling the main looper lets work posted to it run while the workers use background
            // threads.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            infos = WorkManager.getInstance(ctx).getWorkInfosByTag(UploadWorker.class.getName()).get();
        } while (!infos.get(0).getState().isFinished() && System.currentTimeMillis() < end);

        assertEquals(WorkInfo.State.SUCCEEDED, infos.get(0).getState());
        // The two paths are joined with no separator, so backupFilePath must begin with one.
        assertTrue(new File(ctx.getNoBackupFilesDir(), "cloud-standin/dropbox" + CloudObjectFactory.backupFilePath(ctx)).isFile());
    }
}
