/*
 * Renders every note to a PDF and uploads each PDF to every enabled cloud provider, then blocks
 * until every note has a result for every provider. onHandleIntent first checks the purchase, the
 * in-progress flag, whether anything changed and connectivity. startExport then walks the
 * notebooks and unfiled notes and queues each note on a shared single-thread executor. Each
 * rendered file returns through onDownloaded, which starts one upload per provider. Upload
 * results, render errors and notes that cannot be opened all go through onProviderFinished, which
 * advances a shared counter and wakes the waiting worker thread once the total is reached.
 */
package com.aldabex.take.notes.cloud;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.common.collect.Multimap;

import com.google.common.collect.Sets;
import com.google.common.collect.ArrayListMultimap;
import com.aldabex.notes.NoteOpenException;
import com.aldabex.notes.data.RepoAccess.NoteEntry;
import com.aldabex.notes.data.NoteQueries;
import com.aldabex.notes.data.Notebook;
import com.aldabex.take.notes.R;
import com.aldabex.take.notes.application.AbstractApp;
import com.aldabex.take.notes.cloud.tasks.CloudTaskResult;
import com.aldabex.take.notes.exporters.NoteExporter;
import com.aldabex.take.notes.exporters.PdfExporter;
import com.aldabex.take.notes.ui.CloudErrorDialogActivity;
import com.aldabex.take.notes.ui.bus.UploadCompleteEvent;
import com.aldabex.take.notes.utils.AnalyticsEvents;
import com.aldabex.take.notes.utils.DebugFlags;
import com.aldabex.take.notes.utils.IoUtils;
import com.aldabex.take.notes.utils.NetworkUtils;
import com.aldabex.takenotes.data.NoteDocument;

import events.CloudStateChangedEvent;

import java.util.concurrent.ConcurrentHashMap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import cloud.tellarel.BoxDownloadCallback;

import gartario.Callback;
import gartario.PairLookupResult;

import notifications.NotificationIds;
import de.greenrobot.event.EventBus;

/**
 * Receives rendered PDFs and render errors as a BoxDownloadCallback, and upload results as a
 * Callback of PairLookupResult; both feed the same progress bookkeeping.
 */
public class CloudExportService extends IntentService
        implements BoxDownloadCallback, Callback<PairLookupResult> {

    private static final String TAG = CloudExportService.class.getSimpleName();
    /**
     * Static, so every instance shares one thread and PDF renders run one at a time in the order
     * they were queued.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private NotificationManager notificationManager;
    private NotificationCompat.Builder progressBuilder;
    private SharedPreferences prefs;
    private long exportStartTime;

    private List<CloudObjectFactory.Provider> providers;
    /**
     * Uploads still outstanding for each provider; each starts at noteCount and the provider is
     * done when its count reaches zero.
     */
    private final ConcurrentHashMap<CloudObjectFactory.Provider, AtomicInteger> pendingByProvider =
        new ConcurrentHashMap<CloudObjectFactory.Provider, AtomicInteger>();
    /**
     * Any failed result clears this, and the final value is what onHandleIntent passes to
     * finishExport.
     */
    private boolean allSucceeded = true;
    /**
     * A running AND of every result for one provider; onProviderDone shows a completion
     * notification only while it is still true.
     */
    private final ConcurrentHashMap<CloudObjectFactory.Provider, Boolean> providerSucceeded =
        new ConcurrentHashMap<CloudObjectFactory.Provider, Boolean>();

    /**
     * Monitor the worker thread waits on in onHandleIntent; notifyWaiters signals it once progress
     * reaches totalCount.
     */
    private final Object waitLock = new Object();

    private int noteCount;
    /**
     * noteCount times the number of providers at start, e.g. 5 notes and 2 providers give 10
     * expected results.
     */
    private int totalCount;
    /**
     * Incremented once per (note, provider) result, from whichever thread delivers that result.
     */
    private AtomicInteger completedCount;

    /**
     * One failed upload, holding a notebook/file path and the provider's error text for the error
     * dialog.
     */
    private static class FailedExport {
        public String path;
        public String message;

        public FailedExport(String path, String message) {
            this.path = path;
            this.message = message;
        }
    }

    /**
     * Failures grouped by provider, so notifyExportFinished can post one error notification per
     * provider that has entries.
     */
    private final Multimap<CloudObjectFactory.Provider, FailedExport> failuresByProvider = ArrayListMultimap.create();
    private final List<FailedExport> failures = new ArrayList<>();

    /**
     * Static so isExporting can read it and later intents see it; startExport sets it and
     * finishExport clears it.
     */
    private static boolean exporting = false;

    public CloudExportService() {
        // The name given to IntentService is used for its worker thread.
        super(TAG);
    }

    /**
     * Enables the connectivity receiver component while keeping the app process alive
     * (DONT_KILL_APP), then persists the retry flag and the attempt count.
     */
    private void scheduleRetry(boolean isWifiError) {
        PackageManager pm = getPackageManager();
        ComponentName componentName =
                new ComponentName(this, ConnectionChangeBroadcastReceiver.class);
        pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);

        int numAttemptsSinceLastSuccess = prefs.getInt("numExportAttemptsSinceLastSuccess", 0) + 1;
        // The count is incremented before the check, e.g. a stored 2 becomes 3, which is below 4,
        // so retry-now is true; the fourth straight attempt gives false. The value only affects
        // the notification.
        boolean shouldRetryNow = (numAttemptsSinceLastSuccess < 4);
        CloudUtils.showRetryNotification(this, isWifiError, shouldRetryNow, CloudUtils.Action.EXPORT, "export");
        // Both keys are reset by finishExport after a successful run.
        prefs.edit()
                .putBoolean("retryExport", true)
                .putInt("numExportAttemptsSinceLastSuccess", numAttemptsSinceLastSuccess)
                .apply();
        AnalyticsEvents.logEventParam("Cloud", "retry export",
                isWifiError ? "wifi" : "internet");
    }

    /**
     * Uses the same value for the start delay and the interval, e.g. 3600 fires an hour from now
     * and then every hour.
     */
    public static void scheduleExport(Context context, long delaySecs) {
        scheduleRepeatingExport(context, delaySecs, delaySecs);
    }

    public static void scheduleRepeatingExport(Context context, long startDelaySecs,
                                               long repeatSecs) {
        long startDelayMs = TimeUnit.MILLISECONDS.convert(startDelaySecs, TimeUnit.SECONDS);
        long repeatMs = TimeUnit.MILLISECONDS.convert(repeatSecs, TimeUnit.SECONDS);
        // Cancels first so only one alarm for this service stays registered.
        cancelScheduledExport(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        Intent i = new Intent(context, CloudExportService.class);
        // Request code 101 and a component-only Intent must match cancelScheduledExport, since
        // Android identifies a PendingIntent by request code plus an equal Intent; FLAG_IMMUTABLE
        // satisfies the mutability flag newer Android versions require.
        PendingIntent pi = PendingIntent
                .getService(context, 101, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // RTC alarms use wall-clock time and do not wake a sleeping device, so a due export may
        // wait until the device is awake.
        alarmManager.setRepeating(AlarmManager.RTC,
                System.currentTimeMillis() + startDelayMs, repeatMs, pi);
    }

    public static void cancelScheduledExport(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        Intent i = new Intent(context, CloudExportService.class);
        PendingIntent pi = PendingIntent
                .getService(context, 101, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(pi);
    }

    /**
     * Clears the progress notification (id 200), each provider's error notification and ids 301
     * and 401 before a new run starts.
     */
    private void cancelNotifications() {
        notificationManager.cancel(200);
        notificationManager.cancel(301);
        for (CloudObjectFactory.Provider provider : CloudObjectFactory.Provider.values()) {
            notificationManager.cancel(NotificationIds.errorIdFor(provider));
        }
        notificationManager.cancel(401);
    }

    /**
     * Lays files out as <cache>/<notebook>/<note>.pdf. It falls back to internal cache when
     * getExternalCacheDir returns null (external storage unavailable). The mkdirs result is
     * ignored, so an existing folder is fine.
     */
    private static File createPdfFile(Context context, String notebookName, String noteName) {
        File baseDir = context.getExternalCacheDir();
        if (baseDir == null) {
            baseDir = context.getCacheDir();
        }
        File notebookDir = new File(baseDir, notebookName);
        File pdfFile = new File(notebookDir, noteName + ".pdf");
        pdfFile.getParentFile().mkdirs();
        return pdfFile;
    }

    /**
     * Returns false only when the note cannot be opened. On true, the render is queued and its
     * outcome arrives later through onNoteExported or onNoteExportFailed on the executor's thread.
     */
    private static boolean exportNote(
        Context context, NoteEntry note, BoxDownloadCallback callback, Set<String> fileNames,
        String notebookName
    ) {
        NoteDocument doc;
        try {
            doc = NoteDocument.openNote(note.getId(), null);
        } catch (NoteOpenException e) {
            return false;
        }

        // Lists every page index from 0 to count-1, e.g. 3 pages give {0, 1, 2}, so the whole note
        // is exported.
        int[] pageNumbers = new int[doc.getPageCount()];
        for (int i = 0; i < pageNumbers.length; i++) {
            pageNumbers[i] = i;
        }

        // The name is claimed in fileNames here, before rendering, so later notes in the same
        // notebook get a suffixed name.
        String noteName = noteFileName(context, note, fileNames);
        if (DebugFlags.DEBUG) {
            Log.i(TAG, "Exporting note: " + noteName);
        }
        PdfExporter.exportAsync(
            doc, pageNumbers, false, createPdfFile(context, notebookName, noteName),
            executor, result -> onNoteExported(doc, callback, result),
            exception -> onNoteExportFailed(doc, callback, noteName, exception)
        );
        return true;
    }

    /**
     * Releases the document's pages before handing the first output file to onDownloaded, whose
     * upload path comes from the file's folder and name.
     */
    private static void onNoteExported(
            NoteDocument doc, BoxDownloadCallback callback, NoteExporter.ExportResult result
    ) {
        doc.releasePages();
        callback.onDownloaded(result.getFiles().get(0));
    }

    /**
     * Pages are released on failure as well, then the note name is reported through onError.
     */
    private static void onNoteExportFailed(
            NoteDocument doc, BoxDownloadCallback callback, String noteName, Exception exception
    ) {
        doc.releasePages();
        callback.onError(noteName, exception);
    }

    /**
     * Runs on the UI thread via finishExport. It posts SUCCESS or FAIL_EXPORT, then one error
     * notification for each provider that recorded failures.
     */
    private void notifyExportFinished(boolean success) {
        EventBus.getDefault().post(
                new UploadCompleteEvent(
                        success ? UploadCompleteEvent.Result.SUCCESS : UploadCompleteEvent.Result.FAIL_EXPORT
                ));
        int numFailures = failures.size();
        if (failuresByProvider.size() > 0) {
            for (CloudObjectFactory.Provider provider : failuresByProvider.keySet()) {
                showFailureNotification(provider);
            }
        }
        if (DebugFlags.DEBUG) {
            Log.i(TAG, "Finished export: " + success);
        }
    }

    private void showFailureNotification(CloudObjectFactory.Provider provider) {
        String title;
        int numFailures = failuresByProvider.get(provider).size();
        // When every note failed for this provider, the "all failed" title is used, e.g. 5 of 5.
        // Otherwise the plural title carries the count, e.g. 2 of 5 gives the "2 failed" form.
        if (numFailures == this.noteCount) {
            title = getString(R.string.cloud_export_all_failed_title, provider.getDisplayName(this));
        } else {
            title = getResources().getQuantityString(
                    R.plurals.cloud_export_failed_title, numFailures, numFailures,
                    provider.getDisplayName(this));
        }
        StringBuilder errorMsg = new StringBuilder();
        for (FailedExport failure : failuresByProvider.get(provider)) {
            errorMsg.append(failure.path);
            errorMsg.append(": ");
            errorMsg.append(failure.message);
            errorMsg.append("\n\n");
        }
        // Drops the trailing "\n\n" after the last entry; the method is only called for providers
        // with at least one entry, so the builder is never empty here.
        errorMsg.delete(errorMsg.length() - 2, errorMsg.length());
        String msg = errorMsg.toString();
        int notificationId = NotificationIds.errorIdFor(provider);

        Intent intent = new Intent(this, CloudErrorDialogActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("msg", msg);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Using the provider's notification id as the request code keeps one PendingIntent per
        // provider, so FLAG_UPDATE_CURRENT cannot overwrite another provider's title and message
        // extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId,
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, "export").setSmallIcon(R.drawable.ic_stat_cloud_backup_24dp)
                        .setAutoCancel(true).setOnlyAlertOnce(true).setContentTitle(title)
                        .setContentText(getString(R.string.cloud_export_failed_msg))
                        .setTicker(title).setNumber(numFailures).setContentIntent(pendingIntent);
        notificationManager.notify(notificationId, builder.build());
    }

    /**
     * Uses id 200, the same as the foreground notification, so the bar and the "x of y" text
     * update in place.
     */
    private void updateProgress(int progress) {
        progressBuilder
                .setProgress(totalCount, progress, false);
        progressBuilder.setContentText(getString(R.string.cloud_export_exporting,
                progress, totalCount));
        notificationManager.notify(200, progressBuilder.build());
    }

    /**
     * Rebuilds the title from the providers still in the list, which shrinks as each provider
     * finishes.
     */
    private void updateProgressText() {
        progressBuilder.setContentTitle(CloudUtils.describeProviders(
                this, providers, CloudUtils.Action.EXPORT));
        notificationManager.notify(200, progressBuilder.build());
    }

    /**
     * Strips the listed characters, trims, and then applies toValidFileName, e.g. "Plan: Q3?"
     * becomes "Plan Q3". An empty or missing title falls back to the untitled label plus the
     * modified date. uniqueName then makes the result distinct within the given set.
     */
    public static String noteFileName(Context context, NoteEntry note, Set<String> fileNames) {
        String displayName = note.getTitle();
        if (!TextUtils.isEmpty(displayName)) {
            displayName = displayName.replaceAll("[|\\\\?*<\":>+\\[\\]/']+", "").trim();
            displayName = IoUtils.toValidFileName(displayName);
        }
        if (TextUtils.isEmpty(displayName)) {
            // In the date, those characters are replaced with "." instead of removed, so
            // separators still leave a gap.
            displayName = context.getString(R.string.cloud_untitled_note) + " - " +
                    CloudUtils.formatDate(note.getModified()).replaceAll(
                            "[|\\\\?*<\":>+\\[\\]/']+", ".").trim();
        }
        return uniqueName(displayName, fileNames);
    }

    /**
     * Gives the folder plus file name, e.g. /cache/Work/Plan.pdf becomes "Work/Plan.pdf"; a null
     * file gives "?".
     */
    private static String relativeFileName(File file) {
        return file != null ? (file.getParentFile().getName() + "/" + file.getName()) : "?";
    }

    /**
     * Uses the same cleanup as note titles. A name that ends up empty uses the invalid-notebook
     * label, and the shared set keeps folder names distinct across notebooks.
     */
    public static String notebookDirName(Context context, Notebook book, Set<String> fileNames) {
        String bookName = book.getName();
        bookName = bookName.replaceAll("[|\\\\?*<\":>+\\[\\]/']+", "").trim();
        bookName = IoUtils.toValidFileName(bookName);

        if (bookName.isEmpty()) {
            bookName = context.getString(R.string.cloud_invalid_notebook_name);
        }

        return uniqueName(bookName, fileNames);
    }

    /**
     * Appends a counter to the original base name rather than stacking suffixes, e.g. "Ideas"
     * taken gives "Ideas (1)", and both taken gives "Ideas (2)". The chosen name is added to the
     * set.
     */
    private static String uniqueName(String name, Set<String> fileNames) {
        String uniqueName = name;
        int suffixNum = 1;
        while (fileNames.contains(uniqueName)) {
            uniqueName = name + String.format(" (%d)", suffixNum++);
        }
        fileNames.add(uniqueName);
        return uniqueName;
    }

    /**
     * Synchronized because render callbacks, upload callbacks and the worker thread in startExport
     * all call it. Each call accounts for one note at one provider, and it needs the map entries
     * startExport creates for that provider.
     */
    private synchronized void onProviderFinished(
        CloudObjectFactory.Provider provider, boolean success, String src, String dest
    ) {
        allSucceeded = allSucceeded && success;
        this.providerSucceeded.put(
            provider, this.providerSucceeded.get(provider) && success
        );
        int numPending = this.pendingByProvider.get(provider).decrementAndGet();
        int progress = completedCount.incrementAndGet();
        // When a provider's last note is in, it is removed from providers so later PDFs are not
        // uploaded to it again.
        if (numPending == 0) {
            onProviderDone(provider);
        }

        updateProgress(progress);

        if (DebugFlags.DEBUG) {
            if (success) {
                Log.d(TAG, "Uploaded " + src + " (" + progress + " of " +
                    totalCount + ")");
            } else {
                Log.e(TAG, "Failed to upload " + src + " (" + progress + " of " +
                        totalCount + ")");
            }
        }

        // Wakes the worker only after every expected result has been counted.
        if (progress >= totalCount) {
            notifyWaiters();
        }
    }

    /**
     * Refreshes the title only while other providers remain. The completion notification is shown
     * only if every result for this provider succeeded.
     */
    private void onProviderDone(CloudObjectFactory.Provider provider) {
        this.providers.remove(provider);
        if (this.providers.size() > 0) {
            updateProgressText();
        }
        if (this.providerSucceeded.get(provider)) {
            CloudUtils.showCompleteNotification(this, provider, CloudUtils.Action.EXPORT,
                    "export");
        }
    }

    private void notifyWaiters() {
        synchronized (this.waitLock) {
            // notify wakes the single worker thread; it re-checks the counter in its loop, so an
            // early or spurious wakeup is harmless.
            this.waitLock.notify();
        }
    }

    /**
     * Starts one asynchronous upload per remaining provider; each reports back through onResult.
     */
    private void uploadToProviders(String src, String dest) {
        for (CloudObjectFactory.Provider provider : providers) {
            CloudObjectFactory.createUploadTask(provider, src, dest).executeAsync(this);
        }
    }

    /**
     * Returns false when there are no notes, after marking every provider done; true means renders
     * are queued and the caller must wait on waitLock.
     */
    private boolean startExport() {
        exporting = true;
        // exporting is set before the event is posted, so listeners that call isExporting see
        // true.
        EventBus.getDefault().post(new CloudStateChangedEvent());
        NoteQueries repo = AbstractApp.getRepo();
        this.noteCount = (int) repo.countImages();
        this.completedCount = new AtomicInteger(0);
        this.totalCount = this.noteCount * providers.size();
        this.allSucceeded = true;
        for (CloudObjectFactory.Provider provider : providers) {
            pendingByProvider.put(provider, new AtomicInteger(noteCount));
            providerSucceeded.put(provider, true);
        }

        progressBuilder = CloudUtils.createBackupProgressNotification(
                this, providers, totalCount, CloudUtils.Action.EXPORT,
                "export");
        // Reuses id 200, replacing the preparing notification posted in onHandleIntent with the
        // progress bar.
        startForeground(200,
                progressBuilder.build());

        if (noteCount == 0) {
            if (DebugFlags.DEBUG) {
                Log.d(TAG, "No notes to export");
            }

            // Iterates a copy because onProviderDone removes entries from providers.
            for (CloudObjectFactory.Provider provider : new ArrayList<>(providers)) {
                onProviderDone(provider);
            }
            return false;
        }

        List<Notebook> notebooks = repo.listNotebooks(1);
        int numExported = 0;
        Set<String> notebookNames = Sets.newHashSet();
        for (Notebook notebook : notebooks) {
            String notebookDirName = notebookDirName(this, notebook, notebookNames);
            if (DebugFlags.DEBUG) {
                Log.i(TAG, "Exporting notebook: " + notebookDirName);
            }
            List<NoteEntry> notes = repo.listNotesPaged(notebook.getId(), 1);
            // A fresh name set per notebook, so notes only need unique names within their own
            // folder.
            Set<String> fileNames = Sets.newHashSet();
            for (NoteEntry entry : notes) {
                if (exportNote(this, entry, this, fileNames, notebookDirName)) {
                    numExported++;
                }
            }
        }

        String notebookName = getString(R.string.cloud_unfiled_notes);
        if (DebugFlags.DEBUG) {
            Log.i(TAG, "Exporting notebook: Unfiled Notes");
        }
        // Unfiled notes share one folder named by the string resource, with their own name set.
        Set<String> fileNames = Sets.newHashSet();
        for (NoteEntry entry :
                repo.listNotesByStatus(1)) {
            if (exportNote(this, entry, this, fileNames, notebookName)) {
                numExported++;
            }
        }

        if (numExported < noteCount) {
            int diff = noteCount - numExported;

            // Notes that could not be opened still count toward the progress total
            List<CloudObjectFactory.Provider> providersCopy = new ArrayList<>(providers);
            // Counts each note that could not be opened once per provider, e.g. 5 notes with 3
            // exported gives 2 times 2 providers, which is 4 calls. The copy is needed because
            // providers can shrink during the loop.
            for (int i = diff; i > 0; i--) {
                for (CloudObjectFactory.Provider provide : providersCopy) {
                    onProviderFinished(provide, true, null, null);
                }
            }
        }
        return true;
    }

    /**
     * The extra is read in onHandleIntent, and startForegroundService requires the startForeground
     * call made at the top of onHandleIntent.
     */
    public static void startRetryExport(Context context) {
        Intent intent = new Intent(context, CloudExportService.class);
        intent.putExtra("isRetry", true);
        ContextCompat.startForegroundService(context, intent);
    }
    /**
     * A forced run skips the up-to-date check and never schedules a retry on network failure.
     */
    public static void startForcedExport(Context context) {
        Intent intent = new Intent(context, CloudExportService.class);
        intent.putExtra("forceExport", true);
        ContextCompat.startForegroundService(context, intent);
    }

    private void finishExport(boolean success) {
        // Removes the foreground notification (id 200) before any failure notifications are
        // posted.
        stopForeground(true);
        exporting = false;
        if (success) {
            // Only success stores the run's start time and resets the retry state; a failure keeps
            // them for the next retry decision.
            prefs.edit()
                    .putLong(getString(R.string.pref_key_export_last_time),
                            exportStartTime)
                    .putBoolean("retryExport", false)
                    .putInt("numExportAttemptsSinceLastSuccess", 0)
                    .apply();
        }

        AbstractApp.runOnUiThread(() -> notifyExportFinished(success));
    }

    public static boolean isExporting() {
        return exporting;
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time, and may block there until all
     * uploads report.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        if (DebugFlags.DEBUG) {
            Log.d(TAG, "onHandleIntent: " + intent);
        }

        // A service started with startForegroundService must call startForeground soon after, so a
        // preparing notification goes up before any check that might return.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(200,
                    CloudUtils.createPreparingNotification(this,
                            "export").build());
        }

        if (!AbstractApp.getPurchaseLibrary().isPurchased(
                "cloud_services")) {
            return;
        }

        // A run already in progress makes a new intent exit without touching shared state.
        if (exporting) {
            if (DebugFlags.DEBUG) {
                Log.d(TAG, "Already exporting, exiting");
            }
            return;
        }

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        exportStartTime = System.currentTimeMillis();

        cancelNotifications();

        long lastAttempt = prefs.getLong("lastExportAttempt", 0);
        // The attempt time is stored before the checks below, so runs that stop early still update
        // it.
        prefs.edit().putLong("lastExportAttempt", exportStartTime).apply();
        if (DebugFlags.DEBUG) {
            Log.d(TAG, "Last attempt: " + CloudUtils.formatDate(lastAttempt));
            Log.d(TAG, "Num attempts since last success: " +
                    prefs.getInt("numExportAttemptsSinceLastSuccess", 0));
        }

        final long lastExport;
        final long lastModified;

        boolean forceExport = false;
        if (intent != null) {
            forceExport = intent.getBooleanExtra("forceExport", false);
            boolean isRetry = intent.getBooleanExtra("isRetry", false);
            if (DebugFlags.DEBUG) {
                Log.d(TAG, "Force export: " + forceExport);
            }
            if (DebugFlags.DEBUG) {
                Log.d(TAG, "Is retry: " + isRetry);
            }
        }

        if (!forceExport) {
            // Without a stored value the default is 1, so the comparison below proceeds whenever
            // the repo value is at least 1.
            lastExport = prefs.getLong(getString(R.string.pref_key_export_last_time), 1);

            NoteQueries repo = AbstractApp.getRepo();
            long pagesModified = repo.countAllPages();
            long lastModifiedNote = repo.countNotes();
            lastModified = Math.max(pagesModified, lastModifiedNote);
            if (DebugFlags.DEBUG) {
                Log.d(TAG, "Last export: " + CloudUtils.formatDate(lastExport));
                Log.d(TAG, "Last modified: " +
                        CloudUtils.formatDate(lastModified));
            }
        } else {
            lastExport = 0;
            lastModified = 0;
        }

        // A forced run always proceeds; otherwise the export runs only when the larger repo value
        // is not below the stored last-export value.
        if (forceExport || lastModified >= lastExport) {
            if (NetworkUtils.isWifiOnly(this) && !NetworkUtils.isWifiConnected(this)) {
                if (DebugFlags.DEBUG) {
                    Log.d(TAG, "Export failed: no wifi");
                }
                // Only unforced runs schedule a retry; the failure event is posted either way.
                if (!forceExport) {
                    scheduleRetry(true);
                }
                EventBus.getDefault().post(
                        new UploadCompleteEvent(UploadCompleteEvent.Result.FAIL_NO_WIFI));
                return;
            }

            if (!NetworkUtils.isConnected(this)) {
                if (DebugFlags.DEBUG) {
                    Log.d(TAG, "Export failed: no internet");
                }
                if (!forceExport) {
                    scheduleRetry(false);
                }
                EventBus.getDefault().post(
                        new UploadCompleteEvent(UploadCompleteEvent.Result.FAIL_NO_INTERNET));
                return;
            }

            // These two returns, like the purchase check, end the run without finishExport, so no
            // event is posted and the retry state is unchanged.
            if (!CloudUtils.hasEnabledProvider(this)) {
                return;
            }

            if (!CloudUtils.isExportPdfsEnabled(this)) {
                return;
            }

            if (DebugFlags.DEBUG) {
                Log.d(TAG, "Starting export...");
            }
            providers = CloudUtils.getEnabledProviders(this);
            // Clears per-run state because the same service instance can handle several intents in
            // a row.
            pendingByProvider.clear();
            providerSucceeded.clear();
            failures.clear();
            failuresByProvider.clear();
            if (providers.size() > 0) {
                if (startExport()) {
                    synchronized (waitLock) {
                        Log.d(TAG, "Export service waiting for export to finish");
                        try {
                            // The loop re-checks the counter, so the wait is skipped if every
                            // result, including the ones startExport adds for notes that cannot be
                            // opened, already arrived before waiting began.
                            while (completedCount.get() < totalCount) {
                                waitLock.wait();
                            }
                        } catch (InterruptedException e) {
                            Log.d(TAG, "Export wait interrupted", e);
                        }
                        Log.d(TAG, "Export finished, exiting");
                    }
                }
                // Runs after the wait ends, even if it was interrupted, and when startExport
                // returned false because there were no notes.
                finishExport(this.allSucceeded);
            }
        } else {
            if (DebugFlags.DEBUG) {
                Log.d(TAG, "Nothing to export (up to date)");
            }
            // An up-to-date state is treated as success, which stores the time and resets the
            // retry counters.
            finishExport(true);
        }
    }

    @Override
    public void onResult(PairLookupResult result) {
        // A failure goes into failuresByProvider only when describeError returns text, but it
        // still counts as failed for the success flags.
        boolean success = result.getStatus() == CloudTaskResult.Status.SUCCESS;

        if (!success) {
            String error = result.describeError(this);
            if (error != null) {
                failuresByProvider.put(result.getProvider(),
                        new FailedExport(
                                relativeFileName(
                                        new File(result.getFirstValue())),
                                error));
            }
        }

        onProviderFinished(result.getProvider(), success,
                result.getFirstValue(), result.getSecondValue());
    }

    /**
     * A render error counts as a finished, successful result for every remaining provider. This
     * lets the counter reach totalCount without changing allSucceeded or any provider's flag.
     */
    @Override
    public synchronized void onError(String path, Throwable exception) {
        if (DebugFlags.DEBUG) {
            Log.d(TAG, "Export failed: " + path);
        }
        for (CloudObjectFactory.Provider provider : new ArrayList<>(
                providers)) {
            onProviderFinished(provider, true, null, null);
        }
    }

    /**
     * Builds the remote path from the device PDF folder plus the local notebook folder and file
     * name, e.g. .../Work/Plan.pdf becomes <pdfDirPath>Work/Plan.pdf.
     */
    @Override
    public synchronized void onDownloaded(File file) {
        String fileName = file.getName();
        String dirName = file.getParentFile().getName();
        String destination = CloudObjectFactory.pdfDirPath(this) +
                dirName + "/" + fileName;

        if (DebugFlags.DEBUG) {
            Log.i(TAG, "Export finished, uploading " + fileName);
        }
        uploadToProviders(file.getAbsolutePath(), destination);
    }
}
