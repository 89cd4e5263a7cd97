/*
 * Shared helpers for cloud backup and export: they read from the default shared preferences which
 * providers and options are enabled, build progress, completion and retry notifications, and
 * format dates. A provider counts as enabled only when its session is authenticated and its
 * preference switch is on. getEnabledProviders feeds hasEnabledProvider and, through
 * describeProviders, the titles of the progress notifications. Each progress and non-silent retry
 * notification opens the cloud services preferences through createSettingsPendingIntent. The
 * Action enum chooses between backup and export texts, and RESTORE yields an empty string in each
 * text helper.
 */
package com.aldabex.take.notes.cloud;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.application.AbstractApp;
import com.aldabex.take.notes.preferences.PreferencesActivity;
import com.aldabex.take.notes.preferences.PreferencesFragmentCloudServices;

import notifications.NotificationIds;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import cloud.tellarel.BoxSessionManager;
import cloud.tellarel.CloudAuthManager;

public class CloudUtils {
    /**
     * The display_section extra names the preferences fragment to show. TaskStackBuilder gives the
     * intent a back stack. FLAG_UPDATE_CURRENT refreshes the extras of an existing matching
     * PendingIntent, and FLAG_IMMUTABLE states the mutability that Android 12 and later require.
     */
    public static PendingIntent createSettingsPendingIntent(Context context) {
        final Intent i = new Intent(context, PreferencesActivity.class);
        i.putExtra("display_section", PreferencesFragmentCloudServices.class.getName());

        final TaskStackBuilder stack = TaskStackBuilder.create(context);
        stack.addNextIntent(i);

        return stack.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * The order is fixed, Dropbox before Box, and describeProviders lists the names in that order.
     */
    public static List<CloudObjectFactory.Provider> getEnabledProviders(Context context) {
        List<CloudObjectFactory.Provider> result = new ArrayList<>();
        if (isDropboxEnabled(context)) {
            result.add(CloudObjectFactory.Provider.DROPBOX);
        }
        if (isBoxEnabled(context)) {
            result.add(CloudObjectFactory.Provider.BOX);
        }
        return result;
    }

    public static boolean isExportPdfsEnabled(Context context) {
        return getPref(context).getBoolean(
                context.getString(R.string.pref_key_export_pdfs), false);
    }

    /**
     * Joins the provider names with ", " and then cuts the last two characters. Example: providers
     * A and B give "A, B, ", which becomes "A, B". An empty list gives "Unknown, ", which becomes
     * "Unknown", so the delete never goes below zero. RESTORE returns an empty string.
     */
    public static String describeProviders(Context context, List<CloudObjectFactory.Provider> providers, Action action) {
        StringBuilder builder = new StringBuilder();
        for (CloudObjectFactory.Provider p : providers) {
            String name = p.getDisplayName(context);
            builder.append(name).append(", ");
        }
        if (builder.length() == 0) {
            builder.append("Unknown, ");
        }
        builder.delete(builder.length() - 2, builder.length());

        switch (action) {
            case BACKUP:
                return context.getString(R.string.cloud_backup_uploading_to, builder.toString());
            case EXPORT:
                return context.getString(R.string.cloud_export_uploading_to, builder.toString());
            case RESTORE:
                break;
        }

        return "";
    }

    /**
     * An ongoing, indeterminate notification shown before the provider list is known;
     * setOnlyAlertOnce keeps later updates under the same id from alerting again.
     */
    public static NotificationCompat.Builder createPreparingNotification(Context context,String notificationChannelId) {
        final String msg = context.getString(R.string.cloud_preparing);
        return new NotificationCompat.Builder(context,notificationChannelId)
                .setWhen(0)
                .setSmallIcon(R.drawable.ic_stat_cloud_backup_24dp)
                .setAutoCancel(false)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setProgress(0, 0, true/*max, progress, indeterminate*/)
                .setContentTitle(msg)
                .setTicker(msg)
                .setContentIntent(createSettingsPendingIntent(context));
    }

    /**
     * The title names the target providers. The progress argument fills the max slot of
     * setProgress, and because indeterminate is set the bar animates without showing a fraction.
     */
    public static NotificationCompat.Builder createBackupProgressNotification(Context context,
                                                                              List<CloudObjectFactory.Provider> providers, int progress, Action action,String notificationChannelId) {
        final String msg = describeProviders(context, providers, action);
        return new NotificationCompat.Builder(context,notificationChannelId)
                .setWhen(0)
                .setSmallIcon(R.drawable.ic_stat_cloud_backup_24dp)
                .setAutoCancel(false)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setProgress(progress, 0, true/*max, progress, indeterminate*/)
                .setContentText(context.getString(R.string.cloud_backup_creating_backup))
                .setContentTitle(msg)
                .setTicker(msg)
                .setContentIntent(createSettingsPendingIntent(context));
    }

    /**
     * Needs both an authenticated Box session and the Box storage preference; either one alone
     * returns false.
     */
    public static boolean isBoxEnabled(Context context) {
        return BoxSessionManager.getInstance().isAuthenticated() && getPref(context)
                .getBoolean(context.getString(R.string.pref_key_storage_box), false);
    }

    /**
     * Formats a medium date with a short time in the app's locale; DateFormat.format takes the
     * boxed long as milliseconds since the epoch.
     */
    public static String formatDate(long timestamp) {
        DateFormat format = DateFormat.getDateTimeInstance(
                DateFormat.MEDIUM, DateFormat.SHORT, AbstractApp.getLocale());
        return format.format(timestamp);
    }

    /**
     * Dropbox counterpart of isBoxEnabled; it uses the auth manager's connected state together
     * with the Dropbox storage preference.
     */
    public static boolean isDropboxEnabled(Context context) {
        return CloudAuthManager.getInstance().isConnected() && getPref(context)
                .getBoolean(context.getString(R.string.pref_key_storage_dropbox), false);
    }

    /**
     * Reads only the backup preference; unlike isBoxEnabled and isDropboxEnabled it checks no
     * provider state.
     */
    public static boolean isBackupEnabled(Context context) {
        SharedPreferences prefs = getPref(context);
        return prefs.getBoolean(context.getString(R.string.pref_key_backup_db), false);
    }


    private static SharedPreferences getPref(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean hasEnabledProvider(Context context) {
        return getEnabledProviders(context).size() > 0;
    }

    private static String completeTitle(Context context, Action action) {
        switch (action) {
            case BACKUP:
                return context.getString(R.string.cloud_backup_complete_title);
            case EXPORT:
                return context.getString(R.string.cloud_export_complete_title);
            case RESTORE:
                break;
        }
        return "";
    }

    private static String completeMessage(Context context, CloudObjectFactory.Provider provider, Action action) {
        switch (action) {
            case BACKUP:
                return context.getString(R.string.cloud_backup_complete_msg, provider.getDisplayName(context));
            case EXPORT:
                return context.getString(R.string.cloud_export_complete_msg, provider.getDisplayName(context));
            case RESTORE:
                break;
        }
        return "";
    }

    /**
     * Cancels itself when tapped and has no content intent, unlike the progress notifications. The
     * id comes from the provider and the action, so a later completion for the same pair replaces
     * the earlier notification.
     */
    public static void showCompleteNotification(Context context, CloudObjectFactory.Provider provider, Action action,String notificationChannelId) {
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context,notificationChannelId);

        builder
                .setSmallIcon(R.drawable.ic_stat_cloud_backup_24dp)
                .setAutoCancel(true)
                .setOnlyAlertOnce(true)
                .setContentTitle(completeTitle(context, action))
                .setTicker(completeMessage(context, provider, action));

        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final int id = NotificationIds.notificationId(provider, action);

        // Send notification
        nm.notify(id, builder.build());
    }

    private static String retryTitle(Context context, Action action) {
        switch (action) {
            case BACKUP:
                return context.getString(R.string.cloud_backup_retry_title);
            case EXPORT:
                return context.getString(R.string.cloud_export_retry_title);
            case RESTORE:
                break;
        }
        return "";
    }

    /**
     * When wifi is true the no-wifi ticker is chosen, otherwise the no-internet one, separately
     * for backup and export.
     */
    private static String retryTicker(Context context, boolean wifi, Action action) {
        switch (action) {
            case BACKUP:
                return wifi
                        ? context.getString(R.string.cloud_backup_retry_no_wifi_ticker)
                        : context.getString(R.string.cloud_backup_retry_no_internet_ticker);
            case EXPORT:
                return wifi
                        ? context.getString(R.string.cloud_export_retry_no_wifi_ticker)
                        : context.getString(R.string.cloud_export_retry_no_internet_ticker);
            case RESTORE:
                break;
        }

        return "";
    }

    /**
     * Builds a retry notification whose id depends only on the action, so each new retry for the
     * same action replaces the last one.
     */
    public static void showRetryNotification(Context context, boolean wifi, boolean silent, Action action,String notificationChannelId) {
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context,notificationChannelId);

        builder
                .setSmallIcon(R.drawable.ic_stat_cloud_backup_24dp)
                .setAutoCancel(true)
                .setOnlyAlertOnce(true)
                .setContentTitle(retryTitle(context, action))
                .setTicker(retryTicker(context, wifi, action));

        // Only a non-silent notification gets body text, the shortcut to settings and expandable
        // BigTextStyle text.
        if (!silent) {
            final String contentText = wifi
                    ? context.getString(R.string.cloud_error_no_wifi_msg)
                    : context.getString(R.string.cloud_error_no_internet_msg);

            builder
                    .setContentText(contentText)
                    .setContentIntent(createSettingsPendingIntent(context))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText));
        }

        final NotificationManager nm
                = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final int id = NotificationIds.retryNotificationId(action);
        nm.notify(id, builder.build());

        // A silent retry is posted and then cancelled at once under the same id, which also
        // removes any retry notification already shown for this action.
        if (silent) {
            nm.cancel(id);
        }
    }

    /**
     * Chooses the texts and notification ids the helpers use; RESTORE has no texts here and gets
     * empty strings.
     */
    public enum Action {
        BACKUP,
        RESTORE,
        EXPORT
    }
}
