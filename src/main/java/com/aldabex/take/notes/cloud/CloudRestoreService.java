/*
 * Restores notes from a backup kept with a cloud provider, and does the work on the IntentService
 * worker thread. onHandleIntent checks that cloud services are still purchased and that the intent
 * carries its extras. It then downloads the backup for the named device into a temporary file,
 * passes it to Backup.restoreFromFile, and turns any failure into a message the user can read.
 * Every exit path goes through finish, which resets the static restoring flag and posts
 * notifyResult to the UI thread. There a RestoreDismissEvent closes the dialog, and the app either
 * restarts at the landing page or shows a toast.
 */
package com.aldabex.take.notes.cloud;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.aldabex.notes.data.AppRepo;
import com.aldabex.take.notes.R;
import com.aldabex.take.notes.application.AbstractApp;
import com.aldabex.take.notes.cloud.tasks.CloudTaskResult;
import com.aldabex.take.notes.ui.LandingPageActivity;
import com.aldabex.take.notes.utils.AnalyticsEvents;
import com.aldabex.take.notes.utils.AppUtils;
import com.aldabex.take.notes.utils.DebugFlags;

import events.RestoreDismissEvent;
import gartario.PairTaskResult;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;

public class CloudRestoreService extends IntentService {

    public CloudRestoreService() {
        super(logTag);
    }

    private static final String logTag = CloudRestoreService.class.getSimpleName();

    /**
     * Static so that UI code can call isRestoring without a service instance; it is set only after
     * the start intent passes validation, and finish clears it again.
     */
    private static boolean restoring = false;

    public static boolean isRestoring() {
        return restoring;
    }

    /**
     * Runs on the worker thread and clears the thumbnail cache only when the restore succeeded. It
     * then hands the rest to the UI thread, because notifyResult posts events, starts an activity
     * and shows toasts.
     */
    private void finish(final boolean success, final String msg) {
        restoring = false;
        if (success) {
            AbstractApp.getThumbnailUtils().clearCache();
        }
        AbstractApp.runOnUiThread(() -> notifyResult(success, msg));
    }

    private void notifyResult(final boolean success, final String msg) {
        // Dismiss dialog
        EventBus.getDefault().post(new RestoreDismissEvent(success));

        if (success) {
            // Restart down to landing page.
            final Intent i = new Intent(CloudRestoreService.this, LandingPageActivity.class);
            // NEW_TASK is needed because the activity is started from a Service context rather
            // than an Activity; CLEAR_TOP drops any activities above an existing landing page.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("restart", true);
            startActivity(i);
        } else if (msg != null) {
            AppUtils.showLongToast(AbstractApp.getAppContext(), msg);
        }
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        String errorMsg = null;
        boolean success = false;

        // Fail if cloud services have not been purchased any more
        if (!AbstractApp.getPurchaseLibrary().isPurchased("cloud_services")) {
            finish(false, getString(R.string.cloud_restore_error_cloud_services_not_purchased));
            return;
        }

        // Both extras are written by start; without them there is nothing to download, so the
        // service fails with a null message and shows no toast.
        if (intent == null || !intent.hasExtra("cloudProvider") || !intent.hasExtra("deviceName")) {
            if (DebugFlags.enabled) {
                Log.e(logTag, "Invalid start command");
            }
            finish(false, null);
            return;
        }

        // Source information
        final CloudObjectFactory.Provider provider = CloudObjectFactory.Provider.fromValue(
                intent.getIntExtra("cloudProvider", 0));
        final String device = intent.getStringExtra("deviceName");

        restoring = true;

        // Download the backup file from cloud storage
        if (DebugFlags.enabled) {
            Log.d(logTag, "Downloading backup to restore");
        }
        // The download target has a fixed name in internal storage, so each restore writes over
        // the previous temporary file.
        final File destFile = new File(getFilesDir(), "tmp_papyrus.bak");
        final PairTaskResult task = (PairTaskResult) CloudObjectFactory
                .createTask(provider, destFile.getPath(), CloudObjectFactory.backupFilePathFor(device))
                .executeSync();

        // On failure the pair's second value is only logged; the toast text comes from
        // describeError.
        if (task.getStatus() != CloudTaskResult.Status.SUCCESS) {
            if (DebugFlags.enabled) {
                Log.d(logTag, "Download failed: " + task.getSecondValue());
            }
            final String error = task.describeError(CloudRestoreService.this);
            finish(false, error);
            return;
        } else if (DebugFlags.enabled) {
            Log.d(logTag, "Download successful, restoring backup");
        }

        // Restore the backup, delete the file
        final File file = new File(task.getFirstValue());
        try {
            success = Backup.restoreFromFile(
                    CloudRestoreService.this, file, (AppRepo) AbstractApp.getRepo(),
                    AbstractApp.getDataFiles());
        } catch (Backup.InvalidBackupException e) {
            AnalyticsEvents.logException(e);
            switch (e.getReason()) {
                case CORRUPTED:
                    errorMsg = getString(R.string.backup_restore_invalid_corrupt);
                    break;
                case UNREADABLE:
                    errorMsg = getString(R.string.backup_restore_invalid_unreadable);
                    break;
                case UNSUPPORTED:
                    errorMsg = getString(R.string.backup_restore_invalid_unsupported);
                    break;
            }
        } catch (IOException e) {
            AnalyticsEvents.logException(e);

            String msg = e.getLocalizedMessage();
            if (msg != null) {
                errorMsg = getString(R.string.backup_restore_error_with_msg, msg);
            }
        }

        // Log analytics
        AnalyticsEvents.logEventParam("Restore Backup", "success", Boolean.toString(success));

        // Example: an IOException whose localized message is null leaves errorMsg null, so the
        // generic cloud_restore_failed text is shown.
        if (!success && errorMsg == null) {
            errorMsg = getString(R.string.cloud_restore_failed);
        }

        // Clean up the backup file. Don't really care if it fails.
        file.delete();

        // Cleanup up
        finish(success, errorMsg);
    }

    /**
     * The filename argument is stored under the deviceName extra, which onHandleIntent passes to
     * CloudObjectFactory.backupFilePathFor. The provider travels as its int value and is turned
     * back with Provider.fromValue.
     */
    public static void start(Context context, CloudObjectFactory.Provider provider, String filename) {
        final Intent i = new Intent(context, CloudRestoreService.class);
        i.putExtra("cloudProvider", provider.value);
        i.putExtra("deviceName", filename);

        context.startService(i);
    }
}
