/*
 * Turns app files into content URIs through the app's FileProvider and wraps them in a send intent
 * that grants read access to the receiving app. Callers first write files into the share
 * directory, then map them with getUriForFile or pass the list to createShareIntent. getMimeType
 * works in the opposite direction: it reports the type of a URI received from elsewhere.
 */
package com.aldabex.take.notes.utils;

import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Sharing files with other apps through the app's FileProvider. Shared files are written to the
 * share directory, which file_paths.xml exposes and which is emptied at each start.
 */
public final class ShareUtils {

    /**
     * The authority must match the provider declared in the manifest; otherwise FileProvider
     * cannot resolve it.
     */
    public static final String FILE_PROVIDER_AUTHORITY = "com.aldabex.take.notes.fileprovider";

    private ShareUtils() {
    }

    /**
     * The cache subdirectory "share", made if missing.
     */
    public static File getShareDir(Context context) {
        // The directory sits under the cache directory. mkdirs returns false when the directory
        // already exists, so its result is ignored.
        File dir = new File(context.getCacheDir(), "share");
        //noinspection ResultOfMethodCallIgnored
        dir.mkdirs();
        return dir;
    }

    public static Uri getUriForFile(Context context, File file) {
        // FileProvider throws IllegalArgumentException for a file outside the paths the provider
        // exposes.
        return FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file);
    }

    /**
     * An intent that sends the files to another app, readable through granted content URIs. One
     * file is sent with ACTION_SEND, several with ACTION_SEND_MULTIPLE; a null type means any.
     */
    public static Intent createShareIntent(Context context, List<File> files, @Nullable String mimeType) {
        // URIs are built in list order, so the first file becomes the main stream and the first
        // clip item.
        ArrayList<Uri> uris = new ArrayList<>();
        for (File file : files) {
            uris.add(getUriForFile(context, file));
        }
        Intent intent;
        // A list of exactly one file uses ACTION_SEND; any other size, including zero, uses
        // ACTION_SEND_MULTIPLE with the whole list.
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.setType(mimeType != null ? mimeType : "*/*");
        // The read grant covers the URIs in the clip data, so each shared URI is added there too.
        // An empty list gets no clip.
        if (!uris.isEmpty()) {
            ClipData clip = ClipData.newRawUri(null, uris.get(0));
            for (int i = 1; i < uris.size(); i++) {
                clip.addItem(new ClipData.Item(uris.get(i)));
            }
            intent.setClipData(clip);
        }
        // Without this flag, the receiving app could not open the content URIs.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /**
     * The type a content URI's provider reports; for other URIs, the type of the file extension.
     * Null when neither is known.
     */
    @Nullable
    public static String getMimeType(Context context, Uri uri) {
        // For content URIs, the type comes from the owning provider and may be null.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return context.getContentResolver().getType(uri);
        }
        // getFileExtensionFromUrl gives an empty string when the URI has no recognisable
        // extension, and that case returns null.
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        // The extension is lower-cased with the US locale, so "PDF" looks up as "pdf" under any
        // device language.
        return extension.isEmpty() ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(java.util.Locale.US));
    }
}
