/*
 * Renders page thumbnails to JPEG in a DiskLruCache under the app cache directory and reports them
 * as ThumbnailInfo carrying the in-memory write time. Disk keys are page entry ids plus
 * "-viewport"; every disk lookup applies viewportKey, so callers pass bare ids. Dirty marks in a
 * separate SharedPreferences file, keyed by bare id, record pages whose rendering began but did
 * not finish, and ThumbnailManager skips such pages. Timestamps are memory-only, so after a
 * restart an existing thumbnail reports 0 until it is rendered again.
 */
package com.aldabex.take.notes.database;

import com.jakewharton.disklrucache.DiskLruCache;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.aldabex.notes.data.RepoAccess;
import com.aldabex.take.notes.R;
import com.aldabex.take.notes.application.AbstractApp;
import com.aldabex.take.notes.ui.drawers.PageDrawKt;
import com.aldabex.take.notes.ui.utils.DisplayUnits;
import com.aldabex.take.notes.ui.utils.PageViewport;
import com.aldabex.take.notes.utils.AnalyticsEvents;
import com.aldabex.takenotes.data.Page2;

import java.util.concurrent.ConcurrentHashMap;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ConcurrentMap;

/**
 * Wraps a disk cache of page thumbnail images and keeps the times at which
 * they were written in memory.
 */

public class ThumbnailCache {
    /**
     * Stays null if opening failed; hasThumbnail and renderPage then behave as if the cache were
     * empty.
     */
    private DiskLruCache diskCache;
    /**
     * Keyed by viewport key; holds the time of the last successful write in this process only.
     */
    private final ConcurrentMap<String, Long> viewportTimestamps = new ConcurrentHashMap<>();
    /**
     * Any nonzero value marks a page dirty: renderPage stores 1 while drawing and ThumbnailManager
     * stores -1 after a timeout.
     */
    private SharedPreferences thumbPrefs;
    private SharedPreferences defaultPrefs;
    private String firstPageThumbKey;

    public ThumbnailCache(Context context) {
        openDiskCache(new File(context.getCacheDir(), "PageThumbCache"));
        thumbPrefs = context.getSharedPreferences("ThumbPrefs", 0);
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        firstPageThumbKey = context.getString(R.string.pref_key_show_first_page_thumb);
    }

    private void openDiskCache(File cacheDir) {
        try {
            // App version 1, one value per entry and a 104857600-byte (100 MiB) limit beyond which
            // least recently used entries are evicted.
            diskCache = DiskLruCache.open(
                    cacheDir,
                    1,
                    1,
                    104857600L);
        } catch (IOException e) {
            AnalyticsEvents.logException(e);
        }
    }

    public void removeThumbnail(String pageEntryId) {
        try {
            diskCache.remove(viewportKey(pageEntryId));
        } catch (IOException e) {
            AnalyticsEvents.logException(e);
        } catch (NullPointerException npe) {
            AnalyticsEvents.logException(npe);
        }
    }

    public boolean hasThumbnail(String id) {
        boolean found = false;
        try {
            DiskLruCache.Snapshot snapshot = diskCache == null ? null : diskCache.get(viewportKey(id));
            if (snapshot != null) {
                found = true;
                // Closing the snapshot releases the entry's open stream; only its existence
                // matters here.
                snapshot.close();
            }
        } catch (IOException e) {
            AnalyticsEvents.logException(e);
        }
        return found;
    }

    /**
     * Takes a square region starting at the viewport's scaled offset whose side is the larger
     * screen dimension converted to cm at the current zoom, clipped to the page for fixed-size
     * pages, and fits it to the thumbnail square. Example: offset (2, 3) on a 21 x 29.7 page with
     * a 30 cm side gives min(19, 26.7, 30) = 19. Returns null if the bitmap cannot be allocated.
     */
    public ThumbnailManager.ThumbnailInfo renderPage(Context ctx, Page2 page) {
        final int thumbnailSize = ctx.getResources().getDimensionPixelSize(R.dimen.page_thumbnail_size);
        final Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(thumbnailSize, thumbnailSize, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            AnalyticsEvents.logException(e);
            return null;
        }

        PageViewport offsets = page.getMetadata();
        float bitmapX = offsets.getScaledOffsetX();
        float bitmapY = offsets.getScaledOffsetY();
        DisplayMetrics displayMetrics = ctx.getResources().getDisplayMetrics();
        float bitmapHeight = DisplayUnits.pixelsToCm(
                Math.max(
                        displayMetrics.widthPixels,
                        displayMetrics.heightPixels),
                offsets.getZoom());
        if (page.hasFixedSize()) {
            bitmapHeight = Math.min(
                    Math.min(
                            page.getPageWidth() - bitmapX,
                            page.getPageHeight() - bitmapY),
                    bitmapHeight);
        }
        DisplayUnits.cmToPixels(bitmapHeight, offsets.getZoom());
        PageViewport bitmapViewport = new PageViewport();
        bitmapViewport.copyFrom(page.getMetadata());
        // Square rectangle: both sides use bitmapHeight.
        RectF viewportRect = new RectF(bitmapX, bitmapY, bitmapX + bitmapHeight, bitmapHeight + bitmapY);
        bitmapViewport.fitToView(
                viewportRect,
                thumbnailSize,
                thumbnailSize);
        // The page stays marked dirty if drawing does not finish
        setDirtyMark(page.getEntryId(), 1);
        PageDrawKt.drawPage(
                page,
                bitmapViewport,
                new Canvas(bitmap));
        clearDirtyMark(page.getEntryId());
        String itemKey = viewportKey(page.getEntryId());
        try {
            // A null editor means nothing is saved, but ThumbnailInfo is still returned with the
            // previous timestamp or 0.
            DiskLruCache.Editor edit = diskCache == null ? null : diskCache.edit(itemKey);
            if (edit != null) {
                OutputStream out = edit.newOutputStream(0);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                edit.commit();
                out.close();
                // The timestamp is recorded only after a successful commit, so it tracks the disk
                // contents.
                viewportTimestamps.put(itemKey, System.currentTimeMillis());
            }
        } catch (IOException e) {
            AnalyticsEvents.logException(e);
        }
        return new ThumbnailManager.ThumbnailInfo(page.getEntryId(), getViewportTimestamp(page.getEntryId()));
    }

    public ThumbnailManager.ThumbnailInfo getThumbnailIfPresent(String id) {
        if (hasThumbnail(id)) {
            return new ThumbnailManager.ThumbnailInfo(id, getViewportTimestamp(id));
        } else {
            return null;
        }
    }

    /**
     * Example: "abc" becomes "abc-viewport".
     */
    public String viewportKey(String sourceId) {
        return String.format("%s-viewport", sourceId);
    }

    public long getViewportTimestamp(String pageEntryId) {
        Long timestamp = viewportTimestamps.get(viewportKey(pageEntryId));
        return timestamp == null ? 0L : timestamp;
    }

    public DiskLruCache.Snapshot getSnapshot(String key) throws IOException {
        return diskCache.get(viewportKey(key));
    }

    /**
     * Uses the note's first page (index 0) when the show-first-page preference is on, otherwise
     * the entry's own page id; ThumbnailManager uses the result as its cache key.
     */
    String resolveThumbnailSource(RepoAccess.NoteEntry entry) {
        String thumbKey = defaultPrefs.getBoolean(firstPageThumbKey, false)
                ? AbstractApp.getRepo().getPageByIndex(entry.getId(), 0).getId()
                : entry.getPageId();
        return thumbKey;
    }

    public synchronized boolean isMarkedDirty(String key) {
        // A missing key reads as 0, so never-marked pages are clean; -1 counts as dirty.
        return thumbPrefs.getInt(key, 0) != 0;
    }

    public synchronized void clearDirtyMark(String key) {
        thumbPrefs.edit().remove(key).apply();
    }

    public void clearCache() {
        // The directory is read before delete so the empty cache can be reopened in the same
        // place.
        File cacheDir = diskCache.getDirectory();
        try {
            diskCache.delete();
        } catch (IOException e) {
            AnalyticsEvents.logException(e);
        }
        // Reopen an empty cache in the same directory
        openDiskCache(cacheDir);
    }

    /**
     * Stores the dirty mark for the given key, writing it synchronously.
     *
     * @param key The key for which to set the dirty mark
     */
    @SuppressLint("ApplySharedPref")
    public synchronized void setDirtyMark(String key, int numMarks) {
        // numMarks is stored as given; isMarkedDirty treats any nonzero value as dirty.
        thumbPrefs.edit().putInt(key, numMarks).commit();
    }
}
