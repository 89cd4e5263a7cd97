/*
 * Restores notes from a backup document URI the user chose, on the IntentService worker thread.
 * onHandleIntent checks the URI extra, passes it to Backup.restoreFromUri together with the app
 * repository and data files, and maps each kind of failure to a message. finish clears the static
 * running flag and clears the thumbnail cache only after success. It then moves to the UI thread,
 * where notifyResult posts a RestoreDismissEvent and either restarts at the landing page or shows
 * the error toast.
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
import com.aldabex.take.notes.ui.LandingPageActivity;
import com.aldabex.take.notes.utils.AnalyticsEvents;
import com.aldabex.take.notes.utils.AppUtils;
import com.aldabex.take.notes.utils.DebugFlags;

import events.RestoreDismissEvent;
import de.greenrobot.event.EventBus;

import java.io.FileNotFoundException;
import java.io.IOException;

public class LocalRestoreService extends IntentService {

    private static final String logTag = LocalRestoreService.class.getSimpleName();
    private static boolean running = false;

    public LocalRestoreService() {
        super(logTag);
    }

    public static boolean isRunning() {
        return running;
    }

    private void notifyResult(final boolean success, final String msg) {
        // Dismiss dialog
        EventBus.getDefault().post(new RestoreDismissEvent(success));

        if (success) {
            // Restart down to landing page.
            final Intent i = new Intent(LocalRestoreService.this, LandingPageActivity.class);
            // NEW_TASK is needed because the activity is started from a Service context; CLEAR_TOP
            // drops any activities above an existing landing page.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("restart", true);
            startActivity(i);
        } else if (msg != null) {
            AppUtils.showLongToast(AbstractApp.getAppContext(), msg);
        }
    }

    public static void start(Context context, Uri uri) {
        final Intent i = new Intent(context, LocalRestoreService.class);
        i.putExtra("EXTRA_URI", uri);
        context.startService(i);
    }

    private void finish(final boolean success, final String msg) {
        running = false;
        if (success) {
            AbstractApp.getThumbnailUtils().clearCache();
        }
        AbstractApp.runOnUiThread(() -> notifyResult(success, msg));
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        String errorMsg = null;
        boolean success = false;

        // An invalid intent ends with a null message, so the dialog closes with no toast, and
        // running is never set.
        if (intent == null || !intent.hasExtra("EXTRA_URI")) {
            if (DebugFlags.enabled) {
                Log.e(logTag, "Invalid start command");
            }
            finish(false, null);
            return;
        }


        running = true;

        Uri uri = intent.getParcelableExtra("EXTRA_URI");

        try {
            success = Backup.restoreFromUri(
                        LocalRestoreService.this, uri, (AppRepo) AbstractApp.getRepo(), AbstractApp.getDataFiles());
        } catch (Backup.InvalidBackupException e) {
            AnalyticsEvents.logException(e);
            // Each reason carried by InvalidBackupException maps to its own message.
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
        } catch (FileNotFoundException e) {
            AnalyticsEvents.logException(e);
            errorMsg = getString(R.string.local_error_access_error);
        } catch (IOException e) {
            AnalyticsEvents.logException(e);

            String msg = e.getLocalizedMessage();
            if (msg != null) {
                errorMsg = getString(R.string.backup_restore_error_with_msg, msg);
            }
        }

        // Log analytics
        AnalyticsEvents.logEventParam("Restore Local Backup", "success", Boolean.toString(success));

        // Example: if restoreFromUri returns false without throwing, errorMsg stays null and the
        // generic backup_restore_error text is shown.
        if (!success && errorMsg == null) {
            errorMsg = getString(R.string.backup_restore_error);
        }
        finish(success, errorMsg);
    }
}
