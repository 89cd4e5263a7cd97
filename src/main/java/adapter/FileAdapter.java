/*
 * Lists one folder for the picker and turns taps into picker callbacks. reload fills a sorted list
 * of absolute File objects from the folder, filtered by the settings. upsert and remove then patch
 * that list in place, and binary search keeps the order, so the RecyclerView gets item-level
 * notifications instead of a full refresh. Selection state is not stored here: each bind and each
 * click asks the Callbacks owner, and after each callback the row is looked up again and redrawn.
 * Subclasses only choose the item layout.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import util.FileUtils;
import util.PickerSettings;

/**
 * The files of one folder as the picker shows them: hidden files only when the settings say so,
 * folders only when they are shown, files only of the picked type; folders first, then by name.
 * A click opens a folder or picks a file (toggles it when several are picked); a long click
 * selects a selectable item or asks to delete the file.
 */
public abstract class FileAdapter extends RecyclerView.Adapter<FileAdapter.Holder> {

    /**
     * Implemented by the screen that owns the picker. isFileSelected is the only source of
     * selection state and is read on every bind and click.
     */
    public interface Callbacks {
        void onNewFolderRequested(@NonNull File folder);

        void onDeleteRequested(@NonNull File file);

        void onSelectionChanged(@NonNull File file, boolean selected);

        void onFileClicked(@NonNull File file);

        boolean isFileSelected(@NonNull File file);
    }

    /**
     * Folders come before files, then names are compared ignoring case. For folder b, file A.txt
     * and folder a, the order is a, b, A.txt.
     */
    private static final Comparator<File> ORDER = (a, b) -> a.isDirectory() != b.isDirectory()
            ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName());

    private final File dir;
    private final PickerSettings settings;
    private final Callbacks callbacks;
    private final int itemLayout;
    /**
     * Absolute File objects kept in ORDER. They are stored absolute so that indexOf, which
     * compares with equals, also matches files given by relative paths.
     */
    private final List<File> files = new ArrayList<>();

    protected FileAdapter(File dir, PickerSettings settings, Callbacks callbacks, int itemLayout) {
        this.dir = dir;
        this.settings = settings;
        this.callbacks = callbacks;
        this.itemLayout = itemLayout;
        // Runs from the constructor after every field it reads is set, so a new adapter already
        // holds the folder's entries.
        reload();
    }

    /**
     * Hidden entries are dropped first unless the settings show them. A folder then depends only
     * on the folder setting, and a file on whether FileUtils matches its extension to the picked
     * type.
     */
    private boolean isShown(File file) {
        if (file.isHidden() && !settings.isShowHidden()) return false;
        if (file.isDirectory()) return settings.isShowFolders();
        return FileUtils.isTypeMatch(FileUtils.getExtension(file.getName()), settings.getType());
    }

    private boolean isSelectable(File file) {
        return file.isDirectory() ? settings.isSelectFolder() : settings.isSelectFile();
    }

    public void reload() {
        files.clear();
        // listFiles gives null when dir is not a readable folder; the list then stays empty
        // instead of failing.
        File[] listed = dir.listFiles();
        if (listed != null) {
            for (File file : listed) {
                if (isShown(file)) files.add(file.getAbsoluteFile());
            }
        }
        // The list must stay sorted, because upsert finds insertion points by binary search with
        // the same comparator.
        Collections.sort(files, ORDER);
        notifyDataSetChanged();
    }

    public int indexOf(File file) {
        return files.indexOf(file.getAbsoluteFile());
    }

    /**
     * Redraws a file that is already listed, without filtering it again. An unlisted file that
     * passes the filter is inserted at its sorted position, and one that fails the filter is
     * ignored.
     */
    public void upsert(File file) {
        int index = indexOf(file);
        if (index >= 0) {
            notifyItemChanged(index);
        } else if (isShown(file)) {
            // binarySearch returns -(insertion point) - 1 for a missing key, and this turns that
            // back into the insertion point. With a/, b/, x.txt and a new folder c, the search
            // gives -3 and the index is 2.
            index = -Collections.binarySearch(files, file.getAbsoluteFile(), ORDER) - 1;
            files.add(index, file.getAbsoluteFile());
            notifyItemInserted(index);
        }
    }

    /**
     * Does nothing for a file that is not in the list.
     */
    public void remove(File file) {
        int index = indexOf(file);
        if (index >= 0) {
            files.remove(index);
            notifyItemRemoved(index);
        }
    }

    /**
     * Skips the -1 that indexOf gives once a file has left the list, for example when a callback
     * deleted it.
     */
    public void refreshPosition(int position) {
        if (position >= 0) notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final File file = files.get(position);
        holder.name.setText(file.getName());
        holder.icon.setImageResource(file.isDirectory() ? filepicker.PickerDrawables.folderIcon : filepicker.PickerDrawables.fileIcon);
        // The activated state mirrors the owner's selection. It is set on every bind because
        // holders are reused for other files.
        holder.itemView.setActivated(callbacks.isFileSelected(file));
        holder.itemView.setOnClickListener(v -> {
            // A tap toggles selection only for a selectable file in multi-pick mode. Folders and
            // all other taps go to onFileClicked.
            if (!file.isDirectory() && settings.isSelectMultiple() && isSelectable(file)) {
                callbacks.onSelectionChanged(file, !callbacks.isFileSelected(file));
            } else {
                callbacks.onFileClicked(file);
            }
            // The position is looked up again because the callback may have changed the list.
            refreshPosition(indexOf(file));
        });
        holder.itemView.setOnLongClickListener(v -> {
            // A long click toggles a selectable item; anything else becomes a delete request.
            // Returning true consumes the long click, so the plain click does not also fire.
            if (isSelectable(file)) {
                callbacks.onSelectionChanged(file, !callbacks.isFileSelected(file));
                refreshPosition(indexOf(file));
            } else {
                callbacks.onDeleteRequested(file);
            }
            return true;
        });
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        /**
         * Item layouts must give their icon and label the framework ids icon and text1, or
         * findViewById leaves these null.
         */
        Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(android.R.id.icon);
            name = itemView.findViewById(android.R.id.text1);
        }
    }
}
