/*
 * Writes a backup of the app's notes to a document URI the caller chose, on the IntentService
 * worker thread. start puts the URI into the intent. onHandleIntent opens the URI for writing and
 * hands the stream to Backup.writeBackup. finish clears the static running flag and posts
 * notifyResult to the UI thread, which posts a BackupCompleteEvent and shows a success or error
 * toast. A StateChangedEvent is posted once the running flag has been set.
 */
package com.aldabex.take.notes.cloud;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.aldabex.notes.data.AppRepo;
import com.aldabex.take.notes.R;
import com.aldabex.take.notes.application.AbstractApp;
import com.aldabex.take.notes.ui.bus.BackupCompleteEvent;
import com.aldabex.take.notes.utils.AnalyticsEvents;
import com.aldabex.take.notes.utils.AppUtils;
import com.aldabex.take.notes.utils.DebugFlags;

import events.StateChangedEvent;
import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.OutputStream;

public class LocalBackupService extends IntentService {

    private static final String logTag = LocalBackupService.class.getSimpleName();
    /**
     * Static so that UI code can check isRunning without a service instance; it is true from just
     * before the StateChangedEvent until finish runs.
     */
    private static boolean running = false;

    public LocalBackupService() {
        super(logTag);
    }

    private void finish(final boolean success, final String msg) {
        running = false;
        AbstractApp.runOnUiThread(() -> notifyResult(success, msg));
    }

    public static void start(Context context, Uri uri) {
        final Intent i = new Intent(context, LocalBackupService.class);
        i.putExtra("EXTRA_URI", uri);
        context.startService(i);
    }

    public static boolean isRunning() {
        return running;
    }

    /**
     * Success shows a short toast from a resource; failure shows the long toast only when a
     * message exists.
     */
    private static void notifyResult(final boolean success, final String msg) {
        EventBus.getDefault().post(
                new BackupCompleteEvent(
                        success ? BackupCompleteEvent.Result.SUCCESS : BackupCompleteEvent.Result.FAIL));

        if (success) {
            AppUtils.showShortResToast(AbstractApp.getAppContext(), R.string.local_success_backup);
        } else if (msg != null) {
            AppUtils.showLongToast(AbstractApp.getAppContext(), msg);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String errorMsg = null;
        boolean success = false;

        //Only allow one backup to be running at a time.
        if (running) {
            if (DebugFlags.enabled) {
                Log.d(logTag, "Already backing up, exiting");
            }
            return;
        }

        if (intent == null || !intent.hasExtra("EXTRA_URI")) {
            if (DebugFlags.enabled) {
                Log.e(logTag, "Invalid start command");
            }
            // This runs before running is set and before StateChangedEvent, yet a FAIL completion
            // event is still posted.
            finish(false, null);
            return;
        }

        if (DebugFlags.enabled) {
            Log.d(logTag, "Starting backup...");
        }

        running = true;

        EventBus.getDefault().post(new StateChangedEvent());

        Uri uri = intent.getParcelableExtra("EXTRA_URI");

        try {
            // Mode "rwt" opens the document for read-write and truncates it, so no bytes from an
            // older, longer backup remain after the new one. A FileNotFoundException from the
            // resolver is an IOException and ends up in the catch below.
            OutputStream output = getContentResolver().openOutputStream(uri, "rwt");
            success = Backup.writeBackup(LocalBackupService.this, output
                    , (AppRepo) AbstractApp.getRepo(), AbstractApp.getDataFiles());
        } catch (IOException e) {
            AnalyticsEvents.logException(e);
            String msg = e.getLocalizedMessage();
            if (msg != null) {
                errorMsg = getString(R.string.backup_error_with_msg, msg);
            }
        }

        // A failure with no exception, or an IOException with no message, falls back to the
        // generic local_error_backup text.
        if (!success && errorMsg == null) {
            errorMsg = getString(R.string.local_error_backup);
        }

        finish(success, errorMsg);
    }
}
