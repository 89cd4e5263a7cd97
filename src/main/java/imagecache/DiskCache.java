/*
 * Caches bitmaps at two levels under one string key: decoded BitmapDrawables in a byte-limited
 * memory LRU, and PNG copies in a DiskLruCache. Builder sets which levels exist and their sizes;
 * either level may be absent, and every method then skips it. put writes to both levels,
 * getFromMemory reads only memory, and getFromDisk decodes a disk hit and copies it into memory,
 * so callers usually try memory first and disk second. Any disk failure is treated as a miss or
 * skipped, never thrown.
 */
package imagecache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A bitmap cache in two levels: decoded bitmaps in memory, and PNG copies on disk.
 */
public class DiskCache {

    private final Resources resources;
    private final LruCache<String, BitmapDrawable> memoryCache;
    private final DiskLruCache diskCache;

    private DiskCache(Builder builder) {
        resources = builder.context.getResources();
        // sizeOf returns bytes, so memorySize is a byte budget and eviction follows bitmap sizes,
        // not entry counts.
        memoryCache = builder.memoryCacheEnabled ? new LruCache<String, BitmapDrawable>(builder.memorySize) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                return value.getBitmap().getByteCount();
            }
        } : null;
        DiskLruCache disk = null;
        // A disk level exists only when enabled and given a directory; otherwise diskCache stays
        // null.
        if (builder.diskCacheEnabled && builder.directory != null) {
            try {
                // Opens with app version 1 and one value per entry, limited to maxSize bytes; an
                // IOException leaves disk null.
                disk = DiskLruCache.open(builder.directory, 1, 1, builder.maxSize);
            } catch (IOException ignored) {
                // Without a disk cache only the memory level works.
            }
        }
        diskCache = disk;
    }

    /** Keys may hold any characters; the disk cache takes only [a-z0-9_-]. */
    private static String diskKey(String key) {
        // Hex hash of the key plus its length; for example "ab" has hashCode 3105, giving "c21_2".
        // toHexString treats negative hashes as unsigned, so no minus sign appears.
        return Integer.toHexString(key.hashCode()) + "_" + key.length();
    }

    public BitmapDrawable getFromMemory(String key) {
        // Null when the memory level is disabled or the key is not present.
        return memoryCache == null ? null : memoryCache.get(key);
    }

    /** Decodes the disk copy with options (null for defaults) and keeps it in memory too. */
    public BitmapDrawable getFromDisk(String key, BitmapFactory.Options options) {
        if (diskCache == null) {
            return null;
        }
        // Try-with-resources closes the snapshot; get returns null when no entry exists under that
        // key.
        try (DiskLruCache.Snapshot snapshot = diskCache.get(diskKey(key))) {
            if (snapshot == null) {
                return null;
            }
            try (InputStream in = snapshot.getInputStream(0)) {
                // decodeStream returns null for undecodable data, which is reported as a miss.
                Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
                if (bitmap == null) {
                    return null;
                }
                BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
                if (memoryCache != null) {
                    // Promotes the disk hit to memory so the next lookup skips decoding.
                    memoryCache.put(key, drawable);
                }
                return drawable;
            }
        } catch (IOException e) {
            // Read or close failures count as a miss.
            return null;
        }
    }

    public BitmapDrawable put(String key, Bitmap bitmap) {
        // Memory is filled first, so the returned drawable is cached even if the disk write fails.
        BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
        if (memoryCache != null) {
            memoryCache.put(key, drawable);
        }
        if (diskCache != null) {
            try {
                // edit returns null while another edit of the same entry is open; the disk write
                // is then skipped.
                DiskLruCache.Editor editor = diskCache.edit(diskKey(key));
                if (editor != null) {
                    try (OutputStream out = editor.newOutputStream(0)) {
                        // PNG is lossless, so the quality argument of 100 has no effect here.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    // Committed only after the stream closes, so the written bytes are complete
                    // when the entry becomes visible.
                    editor.commit();
                }
            } catch (IOException ignored) {
                // The memory copy is still kept.
            }
        }
        return drawable;
    }

    public static class Builder {
        private final Context context;
        /**
         * Both levels are disabled until their setters enable them.
         */
        private boolean memoryCacheEnabled;
        /**
         * Default memory budget is 4 MiB, 4,194,304 bytes.
         */
        private int memorySize = 4 * 1024 * 1024;
        private boolean diskCacheEnabled;
        private File directory;
        /**
         * Default disk limit is 10 MiB, 10,485,760 bytes.
         */
        private long maxSize = 10 * 1024 * 1024;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMemoryCacheEnabled(boolean enabled) {
            memoryCacheEnabled = enabled;
            return this;
        }

        /** An eighth of the heap the app may use. */
        public Builder setDefaultMemorySize() {
            // Example: a maxMemory of 256 MiB gives a 32 MiB budget, cast to int bytes.
            memorySize = (int) (Runtime.getRuntime().maxMemory() / 8);
            return this;
        }

        public Builder setDiskCacheEnabled(boolean enabled) {
            diskCacheEnabled = enabled;
            return this;
        }

        public Builder setDirectory(File directory) {
            this.directory = directory;
            return this;
        }

        public Builder setMaxSize(long maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        public DiskCache build() {
            return new DiskCache(this);
        }
    }
}
