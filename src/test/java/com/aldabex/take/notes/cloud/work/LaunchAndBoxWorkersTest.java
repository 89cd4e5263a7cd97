/*
 * Runs the app's workers under WorkManager, using the worker factory that the application itself
 * provides as a Configuration.Provider. Before each test, the Box session singleton and
 * WorkManager's default instance are cleared and WorkManager is initialized again. One test
 * connects Box and waits for the backup to appear in the Box folder. The other enqueues Launch, a
 * JobLaunchWorker whose request writes a backup into launchedDir. waitFor polls for up to a minute
 * and idles the main looper between checks.
 */
package com.aldabex.take.notes.cloud.work;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.work.Configuration;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.WorkerParameters;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.application.AbstractApp;
import com.aldabex.take.notes.cloud.CloudObjectFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.function.BooleanSupplier;

import cloud.tellarel.BoxSessionManager;

/** The backup workers to Box, and a launch worker handing on its work, made by the app's worker factory. */
@RunWith(RobolectricTestRunner.class)
public class LaunchAndBoxWorkersTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Static because Launch is made by the worker factory and has no reference to the test
     * instance.
     */
    static File launchedDir;

    @Before
    public void initWorkManager() throws ReflectiveOperationException {
        java.lang.reflect.Field box = BoxSessionManager.class.getDeclaredField("instance");
        box.setAccessible(true);
        box.set(null, null); // the Box session is made once per process
        // Clearing here too, so a manager left by an earlier test class cannot make initialize
        // fail.
        newWorkManager();
        WorkManager.initialize(ctx, new Configuration.Builder()
                .setWorkerFactory(((Configuration.Provider) ctx).getWorkManagerConfiguration().getWorkerFactory())
                // the in-process scheduler runs work only in the process it takes for the app's own
                .setDefaultProcessName(android.app.Application.getProcessName()).build());
    }

    /** WorkManager too is made once per process: the next test's application gets its own. */
    @After
    public void newWorkManager() throws ReflectiveOperationException {
        java.lang.reflect.Field instance = androidx.work.impl.WorkManagerImpl.class.getDeclaredField("sDefaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The delegate is cleared as well, so getInstance cannot return a manager set that way.
        androidx.work.impl.WorkManagerImpl.setDelegate(null);
    }

    @Test
    public void backupWorkersPutTheBackupOnBox() throws Exception {
        BoxSessionManager.getInstance().connect(Robolectric.setupActivity(Activity.class));
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putBoolean(ctx.getString(R.string.pref_key_storage_box), true).commit();

        CloudWorkerFactory.enqueueBackup(ctx);
        // The Box upload lands under an app folder inside the box directory, with backupFilePath
        // appended to it.
        File remote = new File(ctx.getNoBackupFilesDir(), "cloud-standin/box/Apps/Papyrus App" + CloudObjectFactory.backupFilePath(ctx));
        waitFor(remote::isFile);
    }

    @Test
    public void launchWorkerEnqueuesTheWorkItNames() throws Exception {
        // Set before enqueueing, because createWorkRequest reads it when Launch runs.
        launchedDir = new File(ctx.getCacheDir(), "launched");
        WorkManager.getInstance(ctx).enqueue(new OneTimeWorkRequest.Builder(Launch.class).build());
        waitFor(() -> new File(launchedDir, "papyrus.bak").isFile());
    }

    /** Launches the backup writer into launchedDir. */
    public static class Launch extends JobLaunchWorker {
        public Launch(@NonNull Context context, @NonNull WorkerParameters parameters) {
            super(context, parameters);
        }

        @NonNull
        @Override
        public WorkRequest createWorkRequest() {
            // The launched request writes its backup into launchedDir, where the test waits for
            // papyrus.bak.
            return new OneTimeWorkRequest.Builder(CreateAppDataBackupWorker.class)
                    .setInputData(CreateAppDataBackupWorker.Companion.buildInputData(launchedDir.getAbsolutePath())).build();
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The deadline is checked before each pause, so stuck work fails with a message instead of
        // hanging.
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            assertTrue("work not done in time", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
