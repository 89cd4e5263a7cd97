/*
 * Backs up the notes repository to each enabled cloud provider, either on a schedule or on demand.
 * onHandleIntent first checks the purchase, the static backingUp flag, whether anything changed
 * since the last backup, and the network. It then seeds per-provider counters and calls
 * startBackup, which writes a readme and a backup file and queues two asynchronous uploads per
 * provider on the UI thread. Each upload result arrives in onResult, which feeds
 * onProviderFinished. Once all provider-times-two uploads are counted, finishBackup clears
 * backingUp, wakes the waiting worker thread, stores success in preferences and posts an
 * UploadCompleteEvent. The static helpers schedule, cancel or immediately start the service
 * through intents and alarms.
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
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.aldabex.notes.data.AppRepo;
import com.aldabex.take.notes.R;
import com.aldabex.take.notes.application.AbstractApp;
import com.aldabex.take.notes.cloud.tasks.CloudTaskResult;
import com.aldabex.take.notes.ui.CloudErrorDialogActivity;
import com.aldabex.take.notes.ui.bus.UploadCompleteEvent;
import com.aldabex.take.notes.utils.AnalyticsEvents;
import com.aldabex.take.notes.utils.DebugFlags;
import com.aldabex.take.notes.utils.NetworkUtils;

import events.CloudStateChangedEvent;

import java.util.concurrent.ConcurrentHashMap;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import gartario.Callback;
import gartario.PairLookupResult;
import androidx.core.app.NotificationCompat;
import de.greenrobot.event.EventBus;

/**
 * IntentService that runs one backup per intent on its worker thread. Uploads report back through
 * onResult, so onHandleIntent blocks on lock until finishBackup notifies it; otherwise the
 * service would stop mid-upload.
 */
public class CloudBackupService extends IntentService implements Callback<PairLookupResult> {
	private static final String TAG = CloudBackupService.class.getSimpleName();

	/**
	 * Static, so the flag is shared across service instances and visible through isBackingUp; it
	 * is set only once at least one provider is enabled, and cleared in finishBackup.
	 */
	private static boolean backingUp = false;

	/**
	 * Enabled providers for the current run; onProviderFinished removes each provider once both of
	 * its uploads are done, so the list shrinks during a backup.
	 */
	private List<CloudObjectFactory.Provider> providers;
	/**
	 * Uploads still outstanding per provider, seeded with 2 to match the two uploadToProviders
	 * calls in uploadFiles.
	 */
	private final ConcurrentHashMap<CloudObjectFactory.Provider, AtomicInteger> pendingCounts = new ConcurrentHashMap<>();
	/**
	 * Stays true only while every upload result reported so far succeeded.
	 */
	private boolean allSucceeded = true;
	private final ConcurrentHashMap<CloudObjectFactory.Provider, Boolean> providerSucceeded = new ConcurrentHashMap<>();
	/**
	 * Monitor that onHandleIntent waits on and that finishBackup notifies.
	 */
	private final Object lock = new Object();

	/**
	 * Provider count times two; onProviderFinished ends the backup when finishedCount reaches it.
	 */
	private int totalSteps;
	private AtomicInteger finishedCount;
	/**
	 * Error text per provider; a later failure for the same provider replaces the earlier text. It
	 * is non-empty only when describeError returned a message.
	 */
	private final Map<CloudObjectFactory.Provider, String> errors = new ConcurrentHashMap<>();
	private SharedPreferences prefs;
	/**
	 * Recorded as the last backup time on success, so the start time is stored rather than the
	 * completion time.
	 */
	private long backupStartTime;
	private NotificationManager notificationManager;
	private NotificationCompat.Builder notificationBuilder;

	public CloudBackupService() {
		super(TAG);
	}

	/**
	 * Returns false only after failAllProviders has already ended the backup, which tells
	 * onHandleIntent not to wait. Returns true once uploads are queued, before any of them has
	 * finished.
	 */
	private boolean startBackup() {
		// create readme.txt
		File readme = createReadme();
		if (readme == null) {
			if (DebugFlags.DEBUG) {
				Log.d(TAG, "Failed to create readme");
			}
			// Counts every seeded upload as failed, so finishBackup(false) runs before this method
			// returns.
			failAllProviders();
			return false;
		}

		// backup db
		File backup = null;
		try {
			backup = Backup.createBackupFile(this, getCacheDir(),
					"papyrus", (AppRepo) AbstractApp.getRepo(), AbstractApp.getDataFiles());
		}
		catch (IOException e) {
			AnalyticsEvents.logException(e);
		}
		if (backup == null) {
			if (DebugFlags.DEBUG) {
				Log.d(TAG, "Failed to create backup");
			}
			failAllProviders();
			return false;
		}

		if (DebugFlags.DEBUG) {
			Log.d(TAG, "Backup created successfully, posting to providers");
		}
		showStatus(R.string.cloud_backup_uploading);

		// upload files
		final String readmeLocalPath = readme.getAbsolutePath();
		final String backupLocalPath = backup.getAbsolutePath();
		final String readmeRemotePath = CloudObjectFactory.readmePath(this);
		final String backupRemotePath = CloudObjectFactory.backupFilePath(this);
		// Uploads are started from the UI thread, and their results come back through onResult
		// while the worker thread blocks in onHandleIntent.
		AbstractApp.runOnUiThread(() -> uploadFiles(readmeLocalPath, readmeRemotePath, backupLocalPath, backupRemotePath));

		return true;
	}

	/**
	 * Can run on the worker thread (nothing to back up, or failAllProviders) or from an upload
	 * callback. Clearing backingUp before the notify is what lets the wait loop in onHandleIntent
	 * exit.
	 */
	private void finishBackup(final boolean allSucceeded) {
		stopForeground(true);
		backingUp = false;
		synchronized (lock) {
			lock.notify();
		}

		// A success resets the retry state, so the next scheduleRetry counts attempts from 1
		// again.
		if (allSucceeded) {
			prefs.edit()
					.putLong(getString(R.string.pref_key_backup_last_time), backupStartTime)
					.putBoolean("retryBackup", false)
					.putInt("numBackupAttemptsSinceLastSuccess", 0)
					.apply();
		}
		AbstractApp.runOnUiThread(() -> postCompletion(allSucceeded));
	}

	/**
	 * Starts a backup to cloud storage immediately.
	 */
	public static void startForcedBackup(Context context) {
		// The flag skips the up-to-date check and the retry scheduling in onHandleIntent.
		// startForegroundService is matched by the startForeground call at the top of
		// onHandleIntent.
		Intent intent = new Intent(context, CloudBackupService.class);
		intent.putExtra("forceBackup", true);
		ContextCompat.startForegroundService(context, intent);
	}


	public static void cancelScheduledBackup(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, CloudBackupService.class);
		// Same component and request code 100 as scheduleRepeatingBackup, so this PendingIntent
		// matches the scheduled one and the cancel removes that alarm.
		PendingIntent pendingIntent = PendingIntent.getService(context, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		am.cancel(pendingIntent);
	}

	/**
	 * Clears notifications left from a previous run, including the progress id 100 and the failure
	 * id 300 used below.
	 */
	private void cancelNotifications() {
		notificationManager.cancel(100);
		notificationManager.cancel(300);
		notificationManager.cancel(400);
	}

	/**
	 * Prefers the external cache and falls back to the internal cache. Returns null only when both
	 * directories are unavailable.
	 */
	private File getCacheFile(final String name) {
		File tempFolder = getExternalCacheDir();
		if (tempFolder == null) {
			AnalyticsEvents.logError("getExternalCacheDir() returned null");
			Log.d(TAG, "getExternalCacheDir() returned null");
			tempFolder = getCacheDir();
			if (tempFolder == null) {
				AnalyticsEvents.logError("getCacheDir() returned null");
				Log.d(TAG, "getCacheDir() returned null");
				return null;
			}
		}
		File temp = new File(tempFolder, name);
		// The parent directory is created so that names containing subfolders also resolve.
		File dir = temp.getParentFile();
		//noinspection ResultOfMethodCallIgnored
		dir.mkdirs();

		return temp;
	}

	/**
	 * Any write failure is logged and turned into null, which makes startBackup fail all
	 * providers.
	 */
	private File createReadme() {
		String fileName = "README.txt";
		File temp = getCacheFile(fileName);

		// write the message to the file
		if (temp != null) {
			String text = "\"papyrus.bak\" is a backup of the Squid database on your device. If you delete it, you will not be able to restore your notes.";
			try {
				kotlin.io.FilesKt.writeText(temp, text, kotlin.text.Charsets.UTF_8);
			}
			catch (Exception e) {
				AnalyticsEvents.logException(e);
				temp = null;
			}
		}

		return temp;
	}

	public static boolean isBackingUp() {
		return backingUp;
	}

	/**
	 * The readme is queued before the backup for each provider. Every call here adds one upload
	 * per provider, so the seed of 2 in onHandleIntent must change with it.
	 */
	private void uploadFiles(String readmeLocalPath, final String readmeRemotePath,
							 final String backupLocalPath, final String backupRemotePath) {
		// post readme.txt
		uploadToProviders(readmeLocalPath, readmeRemotePath);

		// post backup
		uploadToProviders(backupLocalPath, backupRemotePath);
	}

	/**
	 * The failure notification appears only if some provider supplied an error message. When
	 * failAllProviders ends the run, errors stays empty, so only FAIL_BACKUP is posted.
	 */
	private void postCompletion(boolean success) {
		EventBus.getDefault().post(new UploadCompleteEvent(success ? UploadCompleteEvent.Result.SUCCESS : UploadCompleteEvent.Result.FAIL_BACKUP));
		if (errors.size() > 0) {
			showFailureNotification();
		}
		if (DebugFlags.DEBUG) {
			Log.i(TAG, "Finished backup: " + success);
		}
	}

	private void uploadToProviders(final String localPath, final String remotePath) {
		for (CloudObjectFactory.Provider provider : providers) {
			CloudObjectFactory.createUploadTask(provider, localPath, remotePath).executeAsync(this);
		}
	}

	/**
	 * Iterates over a copy because onProviderFinished removes providers from this.providers once
	 * their count reaches 0, and doing that on the live list would break the loop.
	 */
	private void failAllProviders() {
		List<CloudObjectFactory.Provider> providers = new ArrayList<>(this.providers);
		for (CloudObjectFactory.Provider provider : providers) {
			// count every upload still pending for this provider so the backup can finish
			int pending = pendingCounts.get(provider).get();
			for (int i = 0; i < pending; i++) {
				onProviderFinished(provider, false, null, null);
			}
		}
	}


	/**
	 * Starts a retry episode immediately.
	 */
	public static void startRetry(Context context) {
		Intent intent = new Intent(context, CloudBackupService.class);
		intent.putExtra("isRetry", true);
		ContextCompat.startForegroundService(context, intent);
	}

	/**
	 * Enables the connection-change receiver so it can react to connectivity changes, shows a
	 * retry notification and persists the attempt count.
	 */
	private void scheduleRetry(boolean internetConnected) {
		// enable connection change listener
		PackageManager pm = getPackageManager();
		pm.setComponentEnabledSetting(
				new ComponentName(this, ConnectionChangeBroadcastReceiver.class),
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);

		// show notification
		int numAttempts = prefs.getInt("numBackupAttemptsSinceLastSuccess", 0) + 1;
		// The count includes this attempt: a stored value of 2 gives 3, and retrying is still
		// allowed; a stored value of 3 gives 4, and it is not.
		boolean canRetry = numAttempts < 4;
		CloudUtils.showRetryNotification(this, internetConnected, canRetry, CloudUtils.Action.BACKUP, "backup");

		// save that we're trying a backup
		prefs.edit()
				.putBoolean("retryBackup", true)
				.putInt("numBackupAttemptsSinceLastSuccess", numAttempts)
				.apply();

		// The wifi branch of onHandleIntent passes true and the no-internet branch passes false,
		// which selects the label.
		AnalyticsEvents.logEventParam("Cloud", "retry backup", internetConnected ? "wifi" : "internet");
	}

	/**
	 * Schedules a backup to cloud storage to be run in the near future.
	 */
	public static void scheduleBackup(Context context, long delaySeconds) {
		// A single delay serves as both the first delay and the repeat interval.
		scheduleRepeatingBackup(context, delaySeconds, delaySeconds);
	}

	/**
	 * Converts seconds to milliseconds for AlarmManager, for example 3600 s becomes 3,600,000 ms.
	 * The earlier alarm is cancelled first, and the new one uses RTC, which does not wake the
	 * device.
	 */
	public static void scheduleRepeatingBackup(Context context, long delaySeconds, long intervalSeconds) {
		long delayMs = TimeUnit.MILLISECONDS.convert(delaySeconds, TimeUnit.SECONDS);
		long intervalMs = TimeUnit.MILLISECONDS.convert(intervalSeconds, TimeUnit.SECONDS);

		CloudBackupService.cancelScheduledBackup(context);
		final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		final Intent intent = new Intent(context, CloudBackupService.class);
		final PendingIntent pendingIntent = PendingIntent.getService(context, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		am.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + delayMs, intervalMs, pendingIntent);
	}

	private void showFailureNotification() {
		// build notification
		// build list of errors so we can use it in the title and the body
		StringBuilder title = new StringBuilder();
		StringBuilder errorList = new StringBuilder();
		for (CloudObjectFactory.Provider provider : errors.keySet()) {
			title.append(provider.getDisplayName(this));
			title.append(", ");
			errorList.append(errors.get(provider));
			errorList.append("\n\n");
		}
		// Removes the trailing ", " from the title, so providers A and B yield "A, B". This is
		// valid because the method runs only when errors is non-empty.
		title.delete(title.length() - 2, title.length());
		final String titleStr = getString(R.string.cloud_backup_failed, title.toString());
		// Drops the final blank-line separator.
		errorList.delete(errorList.length() - 2, errorList.length());
		final String errorsStr = errorList.toString();

		// show errors when notification is tapped
		Intent failIntent = new Intent(this, CloudErrorDialogActivity.class);
		failIntent.putExtra("title", titleStr);
		failIntent.putExtra("msg", errorsStr);
		failIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// Request code 300 matches the notification id, and FLAG_UPDATE_CURRENT puts the latest
		// title and message into the tapped intent.
		PendingIntent failPendingIntent = PendingIntent.getActivity(this, 300, failIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "backup");
				builder.setSmallIcon(R.drawable.ic_stat_cloud_backup_24dp)
				.setAutoCancel(true)
				.setOnlyAlertOnce(true)
				.setContentTitle(titleStr)
				.setContentText(errorsStr)
				.setTicker(titleStr)
				.setContentIntent(failPendingIntent)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(errorsStr));

		notificationManager.notify(300, builder.build());
	}

	/**
	 * Progress runs from 0 to totalSteps on the foreground notification, id 100.
	 */
	private void updateProgress(int progress) {
		notificationBuilder.setProgress(totalSteps, progress, false);
		notificationManager.notify(100, notificationBuilder.build());
	}

	private void showStatus(int msgId) {
		notificationBuilder.setContentText(getString(msgId));
		notificationManager.notify(100, notificationBuilder.build());
	}

	private void showProviderSummary() {
		String providerStr = CloudUtils.describeProviders(this, providers, CloudUtils.Action.BACKUP);
		notificationBuilder.setContentTitle(providerStr);
		notificationManager.notify(100, notificationBuilder.build());
	}

	/**
	 * Status SUCCESS is the only success. A failure without a description still counts as failed
	 * but adds nothing to errors.
	 */
	@Override
	public void onResult(PairLookupResult result) {
		boolean success = (result.getStatus() == CloudTaskResult.Status.SUCCESS);
		if (!success) {
			String msg = result.describeError(this);
			if (msg != null) {
				errors.put(result.getProvider(), msg);
			}
		}
		// The pair's second value is passed as the uploaded file name and the first value as the
		// local value.
		onProviderFinished(result.getProvider(), success, result.getSecondValue(), result.getFirstValue());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (DebugFlags.DEBUG) {
			Log.d(TAG, "onHandleIntent: " + intent);
		}
		// A service started with startForegroundService must call startForeground promptly, so
		// this runs before any early return.
		if (android.os.Build.VERSION.SDK_INT >= 26) {
			startForeground(100, CloudUtils.createPreparingNotification(this, "backup").build());
		}
		if (!AbstractApp.getPurchaseLibrary().isPurchased("cloud_services")) {
			return;
		}

		// Skips the run if a backup is already in progress, for example one that another service
		// instance started.
		if (backingUp) {
			if (DebugFlags.DEBUG) {
				Log.d(TAG, "Already backing up, exiting");
			}
			return;
		}

		// notification service and preferences
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// mark the time we're starting
		backupStartTime = System.currentTimeMillis();
		cancelNotifications();

		// show what times were last marked
		long lastAttempt = prefs.getLong("lastBackupAttempt", 0);
		// Saves this start as the latest attempt, whatever the result.
		prefs.edit().putLong("lastBackupAttempt", backupStartTime).apply();
		if (DebugFlags.DEBUG) {
			Log.d(TAG, "Last attempt: " + CloudUtils.formatDate(lastAttempt));
			Log.d(TAG, "Num attempts since last success: " + prefs.getInt("numBackupAttemptsSinceLastSuccess", 0));
		}

		// get intent flags
		boolean forceBackup = false;
		// A null intent leaves forceBackup false and goes through the normal checks.
		if (intent != null) {
			forceBackup = intent.getBooleanExtra("forceBackup", false);
			boolean isRetry = intent.getBooleanExtra("isRetry", false);
			if (DebugFlags.DEBUG) {
				Log.d(TAG, "Force backup: " + forceBackup);
			}
			if (DebugFlags.DEBUG) {
				Log.d(TAG, "Is retry: " + isRetry);
			}
		}

		// With forceBackup both values stay 0, so 0 < 0 is false and the up-to-date branch is
		// skipped.
		long lastModified = 0;
		long lastBackup = 0;
		if (!forceBackup) {
			// A default of 1 means that with no stored backup time, the run is skipped only when
			// both repo values below are 0.
			lastBackup = prefs.getLong(getString(R.string.pref_key_backup_last_time), 1);
			lastModified = AbstractApp.getRepo().countAllPages();
			long lastNoteModified = AbstractApp.getRepo().countNotes();
			// Keeps the larger of the two repo values; the comparison below skips the backup while
			// it is less than lastBackup.
			lastModified = (lastModified < lastNoteModified) ? lastNoteModified : lastModified;
			if (DebugFlags.DEBUG) {
				Log.d(TAG, "Last backup: " + CloudUtils.formatDate(lastBackup));
				Log.d(TAG, "Last modified: " + CloudUtils.formatDate(lastModified));
			}
		}

		// abort if we have nothing to backup.  Mark the backup as successful
		if (!forceBackup && lastModified < lastBackup) {
			if (DebugFlags.DEBUG) {
				Log.d(TAG, "Nothing to back up (up to date)");
			}
			// Treated as a success, which stores this start time and clears the retry state.
			finishBackup(true);
		}

		// abort if there's no wifi
		else if (NetworkUtils.isWifiOnly(this) && !NetworkUtils.isWifiConnected(this)) {
			if (DebugFlags.DEBUG) {
				Log.d(TAG, "Backup failed: no wifi");
			}
			// Forced runs fail without scheduling a retry; in both network branches the service
			// returns without calling finishBackup.
			if (!forceBackup) {
				scheduleRetry(true);
			}
			EventBus.getDefault().post(new UploadCompleteEvent(UploadCompleteEvent.Result.FAIL_NO_WIFI));
		}

		// abort if there's no internet
		else if (!NetworkUtils.isConnected(this)) {
			if (DebugFlags.DEBUG) {
				Log.d(TAG, "Backup failed: no internet");
			}
			if (!forceBackup) {
				scheduleRetry(false);
			}
			EventBus.getDefault().post(new UploadCompleteEvent(UploadCompleteEvent.Result.FAIL_NO_INTERNET));
		}

		else if (!CloudUtils.hasEnabledProvider(this) || !CloudUtils.isBackupEnabled(this)) {
			// do nothing
		}

		// start backup
		else {
			if (DebugFlags.DEBUG) {
				Log.d(TAG, "Starting backup...");
			}
			providers = CloudUtils.getEnabledProviders(this);

			// Per-run state is reset because a service instance can handle several queued intents
			// one after another.
			pendingCounts.clear();
			providerSucceeded.clear();
			errors.clear();
			if (providers.size() > 0) {
				backingUp = true;
				EventBus.getDefault().post(new CloudStateChangedEvent());
				notificationBuilder = CloudUtils.createBackupProgressNotification(this, providers, totalSteps, CloudUtils.Action.BACKUP, "backup");
				startForeground(100, notificationBuilder.build());
				finishedCount = new AtomicInteger(0);

				// Two uploads per provider: 3 providers give 6 steps.
				totalSteps = providers.size() * 2;
				allSucceeded = true;
				for (CloudObjectFactory.Provider provider : providers) {
					// Every provider starts as successful, and onProviderFinished ANDs each result
					// into this entry.
					pendingCounts.put(provider, new AtomicInteger(2));
					providerSucceeded.put(provider, Boolean.TRUE);
				}

				if (startBackup()) {
					// block until the uploads have finished
					synchronized (lock) {
						Log.d(TAG, "Backup service waiting for backup to finish");
						try {
							// The loop skips the wait when the uploads finished before this thread
							// took the lock, so an earlier notify is not missed.
							while (backingUp) {
								lock.wait();
							}
						}
						catch (InterruptedException x) {
							// An interrupt ends the wait even if uploads are still running.
							Log.d(TAG, "Backup wait interrupted", x);
						}
						Log.d(TAG, "Backup finished, exiting");
					}
				}
			}
		}
	}

	/**
	 * Synchronized on the service instance so that results arriving together update the counters
	 * and notifications one at a time.
	 */
	public synchronized void onProviderFinished(CloudObjectFactory.Provider provider, boolean success, String fileName, String local) {
		allSucceeded = allSucceeded && success;
		providerSucceeded.put(provider, providerSucceeded.get(provider) && success);
		int left = pendingCounts.get(provider).decrementAndGet();
		int finishedTotal = finishedCount.incrementAndGet();

		// post notification
		if (left == 0) {
			// When a provider's count reaches 0, both of its uploads are done. The title then
			// lists only the providers still working, and a completion notice appears only if both
			// uploads succeeded.
			providers.remove(provider);
			if (providers.size() > 0) {
				showProviderSummary();
			}
			if (providerSucceeded.get(provider)) {
				CloudUtils.showCompleteNotification(this, provider, CloudUtils.Action.BACKUP, "backup");
			}
		}
		updateProgress(finishedTotal);

		// log progress
		if (DebugFlags.DEBUG) {
			if (success) {
				Log.d(TAG, "Uploaded " + fileName + " (" + finishedTotal + " of " + totalSteps + ")");
			}
			else {
				Log.e(TAG, "Failed to upload " + fileName + " (" + finishedTotal + " of " + totalSteps + ")");
			}
		}

		// With 2 providers, the 4th result reaches totalSteps 4 and ends the backup; >= still ends
		// it if extra results push the count past the total.
		if (finishedTotal >= totalSteps) {
			finishBackup(allSucceeded);
		}
	}
}
