/*
 * Keeps one clipboard entry, made of copies of BaseItem objects with their bounds and a uuid, both
 * in memory and in a proto-encoded file under the app's files directory. The process-wide instance
 * reads that file when first requested; replaceItem builds a new entry from copies of the given
 * items, writes it synchronously to the same file and only then passes the old entry's images to
 * ImageManager. The store's instance methods synchronize on the instance, so loading and replacing
 * cannot interleave.
 */
package app.storage;

import android.content.Context;
import android.graphics.RectF;
import android.util.Log;

import com.aldabex.notes.data.proto.ClipboardItemProto;
import com.aldabex.notes.data.proto.ItemProto;
import com.aldabex.take.notes.application.AbstractApp;
import com.aldabex.take.notes.database.ImageManager;
import com.aldabex.take.notes.utils.AnalyticsEvents;
import com.aldabex.take.notes.utils.DebugFlags;
import com.aldabex.take.notes.utils.InvalidProtoException;
import com.aldabex.take.notes.utils.RectProtoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import annotation.BaseItem;
import annotation.ImageItem;

public class ClipboardStore {
    private static final String LOG_TAG = "a";
    private static ClipboardStore instance;
    private File file;
    /**
     * Null until a file is read or replaceItem runs, so getItem may return null.
     */
    private ClipboardItem item;

    private ClipboardStore(Context context) {
        load(context);
    }

    public static synchronized ClipboardStore getInstance() {
        if (instance == null) {
            instance = new ClipboardStore(AbstractApp.getAppContext());
        }
        return instance;
    }

    public synchronized ClipboardItem getItem() {
        return this.item;
    }

    public synchronized void load(Context context) {

        // The directories are created if absent, and the path is set even when mkdirs fails, so
        // later saves target the same file.
        File dir = new File(new File(context.getFilesDir(), "data"), "clipboard");
        dir.mkdirs();
        file = new File(dir, "clipboard_item.proto");

        // A missing file is the expected first-run case and is only logged in debug builds; other
        // read or decode errors go to analytics, and in each failure item keeps its prior value.
        try (FileInputStream fis = new FileInputStream(file)) {
            item = ClipboardItem.fromProto(ClipboardItemProto.ADAPTER.decode(fis));
        } catch (FileNotFoundException e1) {
            if (DebugFlags.DEBUG) Log.d(LOG_TAG, "No clipboard item file found", e1);
        } catch (IOException e2) {
            if (DebugFlags.DEBUG) Log.e(LOG_TAG, "Error reading clipboard item file", e2);
            AnalyticsEvents.logException(e2);
        } catch (Exception e3) {
            AnalyticsEvents.logException(e3);
        }
    }

    public synchronized ClipboardItem replaceItem(BaseItem[] items, RectF bounds) {

        ClipboardItem oldItem = this.item;

        // save blocks on file I/O while the lock is held; it logs rather than throws on failure,
        // so the in-memory entry is replaced either way.
        this.item = new ClipboardItem(items, bounds);
        this.item.save(file);

        if (oldItem != null) {
            // do this after the new item is saved
            oldItem.unregisterImages();
        }
        return this.item;
    }


    /**
     * A class encapsulating clipboard item
     */
    public static class ClipboardItem {
        private final List<BaseItem> items = new ArrayList<>();
        private final RectF bounds = new RectF();
        private final String uuid;

        ClipboardItem(BaseItem[] items, RectF bounds) {

            this.uuid = UUID.randomUUID().toString();

            // With null bounds they become the union of the items' bounds: starting from an empty
            // RectF, items at (0,0,10,10) and (5,5,20,15) give (0,0,20,15).
            if (bounds != null)
                this.bounds.set(bounds);

            for (BaseItem item : items) {
                BaseItem itemCopy = item.copy();
                itemCopy.setDirty(false);
                this.items.add(itemCopy);
                if (bounds == null)
                    this.bounds.union(item.getBounds());

                // ImageManager receives the original item, not its copy, together with this
                // entry's uuid.
                if (item instanceof ImageItem) {
                    ImageManager.saveRecordAsync((ImageItem) item, this.uuid);
                }
            }
        }

        private ClipboardItem(String uuid) {
            if (uuid == null)
                uuid = UUID.randomUUID().toString();
            this.uuid = uuid;
        }


        static ClipboardItem fromProto(ClipboardItemProto proto) {
            ClipboardItem item = new ClipboardItem(proto.uuid);
            // Items whose proto fails to parse are skipped, so a loaded entry can hold fewer items
            // than were saved.
            for (ItemProto itemProto : proto.items) {
                try {
                    item.items.add(BaseItem.fromProto(itemProto));
                } catch (InvalidProtoException ignored) {
                }
            }
            RectProtoUtils.rectFFromProto(proto.bounds, item.bounds);
            return item;
        }

        /**
         * Passes each image item with this uuid to ImageManager.saveRecordTask; replaceItem calls
         * it only for the entry being replaced.
         */
        void unregisterImages() {
            for (BaseItem item : items) {
                if (item instanceof ImageItem)
                    ImageManager.saveRecordTask((ImageItem) item, this.uuid);
            }
        }

        public RectF getBounds() {
            return this.bounds;
        }

        public String getUuid() {
            return this.uuid;
        }

        /**
         * Builds a new array of copy() results instead of exposing the stored list; an empty entry
         * gives a zero-length array.
         */
        public BaseItem[] copyItems() {
            int size = items.size();
            BaseItem[] toReturn = new BaseItem[size];
            for (int i = 0; i < size; i++) {
                toReturn[i] = items.get(i).copy();
            }
            return toReturn;
        }

        public boolean isEmpty() {
            return items.isEmpty();
        }


        // blocking method
        void save(File file) {

            // FileOutputStream truncates an existing file, so each save overwrites the previous
            // entry; an IOException is logged and reported, not thrown.
            try (FileOutputStream fos = new FileOutputStream(file)) {
                ClipboardItemProto.ADAPTER.encode(fos, toProto());
            } catch (IOException e) {
                if (DebugFlags.DEBUG) Log.e(LOG_TAG, "Error writing clipboard item to file", e);
                AnalyticsEvents.logException(e);
            }
        }


        ClipboardItemProto toProto() {

            List<ItemProto> itemProtoList = new ArrayList<>();
            for (BaseItem item : items) {
                itemProtoList.add(item.toProto());
            }


            return new ClipboardItemProto(
                    uuid,
                    itemProtoList,
                    RectProtoUtils.rectFToProto(bounds)
            );
        }

    }

}
