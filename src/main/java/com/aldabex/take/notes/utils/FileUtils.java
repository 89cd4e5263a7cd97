package com.aldabex.take.notes.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;

import filename.FileExtensions;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.ZipFile;

public class FileUtils{
    private static final String TAG = "f";

    /**
     * Closes a zip file quietly, eating any exceptions.
     */
    public static void closeQuietly(ZipFile file) {
        if (file != null) {
            try {
                file.close();
            } catch (IOException e) {
                // oops, ignore.
            }
        }
    }

    /**
     * Does this file start with the contents of the byte array?
     */
    public static boolean contentEquals(File file, byte[] in) {
        byte[] fileContent = new byte[in.length];
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            // The file must be at least as long as the array.
            raf.readFully(fileContent);

            // And each byte in the file must match the expected byte.
            for (int i = 0; i < in.length; i++) {
                if (fileContent[i] != in[i]) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    //Deletes the file, or the directory with all its files and folders recursively
    public static void deleteRecursively(File dir) {
        if (dir.isDirectory()) {
            for (File child : dir.listFiles()) {
                deleteRecursively(child);
            }
        }
        dir.delete();
    }

    // Cleans the file name of disallowed characters
    public static String sanitizeFileName(String name) {
        return FileExtensions.sanitize(name);
    }

    /**
     * Returns the display name from the Uri. Returns an empty string
     * if the name is unknown.
     */
    public static String getDisplayName(Context context, Uri uri) {
        String name = "";
        if (uri != null) {
            String scheme = uri.getScheme();
            if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                // N.B. the query may return null
                try (Cursor cursor = context.getContentResolver().query(
                        uri, null, null, null, null)) {
                    if (cursor != null && cursor.moveToFirst()) {
                        int column = cursor.getColumnIndex(
                                OpenableColumns.DISPLAY_NAME);
                        // getColumnIndex returns -1 when the provider has no such column.
                        if (column >= 0) {
                            String result = cursor.getString(column);
                            if (!TextUtils.isEmpty(result)) {
                                name = result;
                            }
                        }
                    }
                } catch (Exception e) {
                    AnalyticsEvents.logException(e);
                    if (DebugFlags.DEBUG_LOGGING) {
                        Log.e(TAG, "getNameFromUri() cursor exception", e);
                    }
                }
            } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                name = uri.getLastPathSegment();
            } else {
                String msg = "Failed to get name from Uri: Unknown scheme";
                AnalyticsEvents.logError(msg);
                if (DebugFlags.DEBUG_LOGGING) {
                    Log.e(TAG, "Failed to get name from Uri: " + uri);
                }
            }
        }

        return sanitizeFileName(name);
    }
}
