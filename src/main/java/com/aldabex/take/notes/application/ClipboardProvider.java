/*
 * Serves the app's current clipboard contents to other apps as plain text or as a rendered PNG or
 * JPEG image, through content URIs of the form items/<uuid>. A URI is honored only while its last
 * segment equals the UUID of the clipboard item currently held by AbstractApp, so older URIs get
 * no stream types and nothing written. getStreamTypes chooses the offered MIME types from the
 * kinds of items on the clipboard. openTypedAssetFile picks the first match and opens a pipe whose
 * other end writeDataToPipe fills. Insert, update, delete and query return null or zero.
 */
package com.aldabex.take.notes.application;

import android.content.ClipDescription;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import annotation.BaseItem;
import annotation.TextItem;
import app.storage.ClipboardStore.ClipboardItem;
import com.aldabex.take.notes.utils.AnalyticsEvents;
import com.aldabex.take.notes.ui.utils.DisplayUnits;
import com.aldabex.take.notes.ui.utils.PageViewport;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public class ClipboardProvider extends ContentProvider
                implements ContentProvider.PipeDataWriter<Object> {

    /**
     * A single pattern matches any one segment after items/, reported as code 0.
     */
    private static final UriMatcher uriMatcher =
            new UriMatcher(UriMatcher.NO_MATCH);
    static {
        uriMatcher.addURI("com.aldabex.take.notes.clipboardprovider",
                "items/*", 0);
    }

    /**
     * These offer lists are ordered and openTypedAssetFile takes the first entry of the filtered
     * list, so PNG comes before JPEG, and both images come before text in the mixed list.
     */
    static ClipDescription imageClipDescription =
            new ClipDescription(null, new String[]{
                    "image/png", "image/jpeg"});
    static ClipDescription textClipDescription =
            new ClipDescription(null, new String[]{
                    "text/plain"});
    static ClipDescription mixedClipDescription =
            new ClipDescription(null, new String[]{
                    "image/png", "image/jpeg", "text/plain"});

    /**
     * When set, clipboards holding only non-text items also advertise text/plain.
     */
    public static boolean useMixedMimeTypes = false;

    public static Uri buildItemsUri(String clipboardUuid) {
        return Uri.parse("content://com.aldabex.take.notes.clipboardprovider/items/"
                + clipboardUuid);
    }

    /**
     * A matching host is rejected when the authority differs, and that case is logged.
     */
    public static boolean isOwnUri(Uri uri) {
        if (uri == null) {
            return false;
        }
        // A URI's authority includes any user-info and port, so it can differ from its host; only
        // the full authority is accepted.
        if ("com.aldabex.take.notes.clipboardprovider".equals(uri.getAuthority())) {
            return true;
        }
        if ("com.aldabex.take.notes.clipboardprovider".equals(uri.getHost())) {
            uri.getAuthority();
            AnalyticsEvents.logError("Uri authority modified but host matches");
            return false;
        }
        return false;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case 0: // items
                return "application/x-vnd.papyrus-items-clip";
        }
        AnalyticsEvents.logError("getType unknown uri: " + uri);
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String[] getStreamTypes(Uri uri, String mimeTypeFilter) {
        switch (uriMatcher.match(uri)) {
            case 0: // items
                ClipboardItem item = AbstractApp.getClipboard().getItem();
                // A URI for an earlier clipboard item yields null, so callers see no stream types.
                if (item == null || !item.getUuid()
                        .equals(uri.getLastPathSegment())) {
                    return null;
                }
                BaseItem[] items = item.copyItems();
                boolean hasTextItem = false;
                boolean hasNonTextItem = false;
                // Scanning stops as soon as both kinds have been seen, since the choice below
                // needs only these two flags.
                for (BaseItem i : items) {
                    if (i instanceof TextItem) {
                        hasTextItem = true;
                    } else {
                        hasNonTextItem = true;
                    }
                    if (hasTextItem && hasNonTextItem) {
                        break;
                    }
                }
                // Example: two TextItems give text/plain only; a TextItem plus any other item, or
                // an empty clipboard, falls through to the mixed list. filterMimeTypes returns
                // null when nothing matches the caller's filter.
                if (hasTextItem && !hasNonTextItem) {
                    return textClipDescription.filterMimeTypes(mimeTypeFilter);
                }
                if (!hasTextItem && hasNonTextItem) {
                    if (useMixedMimeTypes) {
                        return mixedClipDescription.filterMimeTypes(
                                mimeTypeFilter);
                    }
                    return imageClipDescription
                                .filterMimeTypes(mimeTypeFilter);
                }
                // contains both text and images, or nothing at all
                return mixedClipDescription.filterMimeTypes(mimeTypeFilter);
        }
        AnalyticsEvents.logError("getStreamTypes unknown uri: " + uri);
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter,
                                                  Bundle opts)
            throws FileNotFoundException {
        String[] streamTypes = getStreamTypes(uri, mimeTypeFilter);
        if (streamTypes != null && streamTypes.length > 0) {
            // openPipeHelper passes this provider as the writer, so writeDataToPipe fills the pipe
            // on a background thread while the caller reads.
            return new AssetFileDescriptor(openPipeHelper(uri, streamTypes[0],
                    opts, null, this), 0, AssetFileDescriptor.UNKNOWN_LENGTH);
        }
        return super.openTypedAssetFile(uri, mimeTypeFilter, opts);
    }

    @Override
    public void writeDataToPipe(ParcelFileDescriptor output,
                                Uri uri,
                                String mimeType,
                                Bundle opts,
                                Object item) {
        ClipboardItem clip = AbstractApp.getClipboard().getItem();
        // The UUID is checked again because the clipboard may have changed after the stream types
        // were chosen.
        if (clip == null || !clip.getUuid().equals(uri.getLastPathSegment())) {
            return;
        }
        if (ClipDescription.compareMimeTypes("text/plain", mimeType)) {
            try (
                FileOutputStream os = new FileOutputStream(
                        output.getFileDescriptor());
                PrintWriter writer = new PrintWriter(
                        new OutputStreamWriter(os, "UTF-8"))
            ) {
                // Text items are joined with line breaks and no trailing one, so texts a and b
                // become a, newline, b; non-text items are skipped.
                boolean writeNewLine = false;
                for (BaseItem basicItem : clip.copyItems()) {
                    if (!(basicItem instanceof TextItem)) {
                        continue;
                    }
                    TextItem textItem = (TextItem) basicItem;
                    if (writeNewLine) {
                        writer.println();
                    }
                    writer.print(textItem.getText());
                    writeNewLine = true;
                }
            } catch (IOException e) {
                AnalyticsEvents.logException(e);
            }
        } else if (ClipDescription.compareMimeTypes(mimeType, "image/*")) {
            Bitmap.CompressFormat format;
            if (ClipDescription.compareMimeTypes("image/png", mimeType)) {
                format = Bitmap.CompressFormat.PNG;
            } else if (ClipDescription.compareMimeTypes("image/jpeg", mimeType)) {
                format = Bitmap.CompressFormat.JPEG;
            } else {
                return;
            }
            int resolution = 1;

            Bitmap bm = null;
            Canvas c = null;
            // Adding one keeps each side at least one pixel, even for zero-width or zero-height
            // bounds.
            int width = (int) DisplayUnits.cmToPixels(clip.getBounds().width(),
                    resolution) + 1;
            int height = (int) DisplayUnits.cmToPixels(clip.getBounds().height(),
                    resolution) + 1;
            // Example: if 4001 by 3001 cannot be allocated, the loop tries 2000 by 1500, then 1000
            // by 750, and gives up once either side reaches zero.
            while (bm == null) {
                // Halve the size until the bitmap fits into memory.
                try {
                    bm = Bitmap.createBitmap(width, height,
                            Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError e) {
                    width /= 2;
                    height /= 2;
                    if (width == 0 || height == 0) {
                        AnalyticsEvents.logException(e);
                        return;
                    }
                }
            }

            c = new Canvas(bm);
            PageViewport vp = new PageViewport();
            // The clip bounds are fitted to the final bitmap size, so drawing scales with any
            // halving done above.
            vp.fitToView(clip.getBounds(), width, height);

            // Every item is drawn, text included, so the image shows the whole clip.
            for (BaseItem item2 : clip.copyItems()) {
                item2.getDrawer().drawOnCanvas(item2, vp, c);
            }

            try (FileOutputStream os = new FileOutputStream(
                           output.getFileDescriptor())) {
                // Quality 100 is the top JPEG setting; PNG is lossless and ignores it.
                bm.compress(format, 100 /* quality */, os);
            } catch (IOException e) {
                AnalyticsEvents.logException(e);
            } finally {
                // Recycling in finally frees the pixel memory even when writing fails.
                bm.recycle();
            }
        }
    }
}
