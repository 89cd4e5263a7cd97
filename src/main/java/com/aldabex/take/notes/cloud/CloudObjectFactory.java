/*
 * Ties each cloud provider to its task types and remote paths. The Provider enum carries a numeric
 * value, a display name and a path prefix. The factory methods choose a task implementation for
 * each provider. The path helpers build remote folders under a device name taken from preferences.
 */
package com.aldabex.take.notes.cloud;

import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.SparseArray;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.cloud.tasks.BoxBackupListTask;
import com.aldabex.take.notes.cloud.tasks.BoxDownloadTask;
import com.aldabex.take.notes.cloud.tasks.BoxUploadTask;
import com.aldabex.take.notes.cloud.tasks.DropboxBackupListTask;
import com.aldabex.take.notes.cloud.tasks.DropboxDownloadTask;
import com.aldabex.take.notes.cloud.tasks.DropboxUploadTask;

import gartario.AsyncRunner;
import gartario.PairLookupResult;
import gartario.PairTaskResult;
import gartario.StringArrayTaskResult;

public class CloudObjectFactory {
    public enum Provider {
        DROPBOX(0), BOX(1);

        /**
         * Built in a static initializer that runs after the enum constants exist, so values() is
         * populated; fromValue returns null for any number not listed.
         */
        private static final SparseArray<Provider> byValue =
                new SparseArray<Provider>() {{
                    for (Provider provider : Provider.values()) {
                        put(provider.value, provider);
                    }
                }};
        /**
         * The number fromValue maps back, e.g. fromValue(1) returns BOX.
         */
        public final int value;

        Provider(int value) {
            this.value = value;
        }

        public static Provider fromValue(int value) {
            return byValue.get(value);
        }

        public String getDisplayName(Context context) {
            switch (this) {
                case DROPBOX:
                    return context.getString(R.string.cloud_provider_dropbox);
                case BOX:
                    return context.getString(R.string.cloud_provider_box);
            }
            return null;
        }

        /**
         * Dropbox paths get an empty prefix and Box paths a leading "/".
         */
        public String getPathPrefix() {
            switch (this) {
                case DROPBOX:
                    return "";
                case BOX:
                    return "/";
            }
            return null;
        }
    }

    /**
     * Default device folder name, used when no device name preference is set.
     */
    public static final String DEVICE_NAME = Build.MANUFACTURER + " " + Build.MODEL;

    /**
     * Picks the upload-result task for the provider. Every current constant has a case, so the
     * null default is only reached by a constant added without one.
     */
    public static AsyncRunner<PairLookupResult> createUploadTask(
        Provider provider, String srcPath, String destPath
    ) {
        switch (provider) {
            case DROPBOX:
                return DropboxUploadTask.createTask(srcPath, destPath);
            case BOX:
                return BoxDownloadTask.create(srcPath, destPath);
            default:
                return null;
        }
    }

    public static AsyncRunner<PairTaskResult> createTask(Provider provider, String srcPath, String destPath
    ) {
        switch (provider) {
            case DROPBOX:
                return DropboxDownloadTask.create(srcPath, destPath);
            case BOX:
                return BoxUploadTask.create(srcPath, destPath);
            default:
                return null;
        }
    }

    public static AsyncRunner<StringArrayTaskResult> createInfoTask(Provider provider, String dir) {
        switch (provider) {
            case DROPBOX:
                return DropboxBackupListTask.create(dir);
            case BOX:
                return BoxBackupListTask.create(dir);
            default:
                return null;
        }
    }

    /**
     * Reads the device name preference or falls back to DEVICE_NAME, e.g. "Tablet" gives
     * "/Tablet/Backup/".
     */
    public static String backupDirPath(Context context) {
        return String.format("/%s/Backup/", PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.pref_key_device_name), DEVICE_NAME));
    }

    public static String backupFilePath(Context context) {
        return backupDirPath(context) + "papyrus.bak";
    }

    /**
     * Takes the device name directly instead of reading preferences, so it can address another
     * device's backup file.
     */
    public static String backupFilePathFor(String deviceName) {
        return String.format("/%s/Backup/papyrus.bak", deviceName);
    }

    public static String readmePath(Context context) {
        return backupDirPath(context) + "README.txt";
    }

    /**
     * The prefix CloudExportService.onDownloaded puts in front of notebook/file upload paths, e.g.
     * "/Tablet/PDFs/".
     */
    public static String pdfDirPath(Context context) {
        return String.format("/%s/PDFs/", PreferenceManager.getDefaultSharedPreferences(context)
                        .getString(context.getString(R.string.pref_key_device_name), DEVICE_NAME));
    }
}
