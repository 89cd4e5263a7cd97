/*
 * Shows the contents of one folder in an auto-fitting RecyclerView and passes selection, open and
 * removal events to its host activity through the FilePickerHost contract. The folder comes from
 * the path argument set by the factory methods. A list adapter and a grid adapter are both built
 * for that folder and kept up to date, and the host config's grid flag decides which one is
 * attached. A FileObserver watches the folder from onCreateView until onDestroyView and posts each
 * change to a Handler, which updates both adapters. The scroll position is saved with the instance
 * state and restored when the view is recreated, and switchLayout keeps it when the layout
 * changes.
 */
package filepicker;

import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.CreateFolderDialog;
import app.dialog.DeleteFileDialog;

import com.zennerix.materialfilepicker.ui.view.AutoFitRecyclerView;

import java.io.File;

import util.PickerSettings;
import adapter.FileAdapter;
import adapter.FileGridAdapter;
import adapter.FileListAdapter;

public class FilePickerFragment
        extends HostFragment<FilePickerFragment.FilePickerHost>
        implements FileAdapter.Callbacks {

    /**
     * Argument key for the folder path, written by newInstanceForPath and read by onCreateView and
     * getCurrentDir.
     */
    private static final String KEY_PATH = "path";

    private AutoFitRecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;
    /**
     * Both adapters are kept and updated even though only one is attached, so switchLayout can
     * swap them without rebuilding either one.
     */
    private FileListAdapter listAdapter;
    private FileGridAdapter gridAdapter;
    private FileObserver observer;
    private File currentDir;
    /**
     * Created in onCreateView and bound to the looper of that thread; FileObserver callbacks
     * arrive on another thread, so adapter changes are posted here.
     */
    private Handler handler;

    /**
     * Contract that the fragment's host activity must implement.
     */
    public interface FilePickerHost {
        void setFileSelected(File file, boolean selected);

        boolean isSelected(File file);

        PickerSettings getConfig();

        void onFileOpened(File file);

        void onFileRemoved(File file);
    }

    private boolean isGridMode() {
        // Read on each call, so switchLayout follows a grid setting the host has changed since the
        // view was created.
        return getContract().getConfig().isShowGrid();
    }

    public static FilePickerFragment newInstanceForPath(@NonNull String path) {
        FilePickerFragment instance = new FilePickerFragment();

        Bundle args = new Bundle();
        args.putString(KEY_PATH, path);
        instance.setArguments(args);

        return instance;
    }

    public static FilePickerFragment newInstanceForFolder(@NonNull File folder) {
        // The folder is checked here so that a missing path or a non-folder fails at the caller
        // instead of later in onCreateView.
        if (! folder.exists()) {
            throw new IllegalArgumentException("Folder does not exist: " + folder);
        }
        if (! folder.isDirectory()) {
            throw new IllegalArgumentException("Folder is not a directory: " + folder);
        }

        return FilePickerFragment.newInstanceForPath(folder.getAbsolutePath());
    }

    /**
     * Updates the adapters for a file created, moved or deleted in the current folder.
     * event is one or more of the file constants defined in FileObserver, e.g. FileObserver.CREATE,
     * FileObserver.DELETE, etc.
     */
    private void handleFileEvent(int event, final File file) {
        // The event is a bit mask, so a single event can match both the add branch and the remove
        // branch. The existence check runs when the posted task executes, because the file may
        // already be gone by then.
        if (hasFlag(FileObserver.MOVED_TO, event) || hasFlag(FileObserver.CREATE, event)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (file.exists()) {
                        listAdapter.upsert(file);
                        gridAdapter.upsert(file);
                    }
                }
            });
        }

        if (hasFlag(FileObserver.MOVED_FROM, event) || hasFlag(FileObserver.DELETE, event)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Posted again so the existence check runs after already queued
                    // MOVED_TO and CREATE updates.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Removal happens only if the file is still missing, so a file deleted
                            // and then recreated stays listed.
                            if (!file.exists()) {
                                listAdapter.remove(file);
                                gridAdapter.remove(file);
                                // The host is told only after both adapters have dropped the
                                // entry.
                                getContract().onFileRemoved(file);
                            }
                        }
                    });
                }
            });
        }
    }

    private boolean hasFlag(int flag, int event) {
        // True when the flag's bit is set in event; extra bits carried by the event don't change
        // the result.
        return (event & flag) != 0;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // requireArguments throws when no arguments were set. The path is made absolute so the
        // comparisons in isInCurrentFolder and the observer's child paths line up.
        currentDir = new File(requireArguments().getString(KEY_PATH));
        currentDir = currentDir.getAbsoluteFile();

        //noinspection ConstantConditions
        recyclerView = (AutoFitRecyclerView) inflater.inflate(LayoutIds.pickerFragment, container, false);
        // Gives the view a minimum column width in pixels, taken from the dimension resource.
        recyclerView.setMinColumnWidth(getResources().getDimensionPixelSize(DimensionIds.minColumnWidthRes));
        recyclerView.setHasFixedSize(true);

        linearLayoutManager = new LinearLayoutManager(requireActivity());
        // Both layout managers are created once here and reused by switchLayout.
        gridLayoutManager = new GridLayoutManager(requireActivity(), 1);
        recyclerView.setLayoutManager(isGridMode() ? gridLayoutManager : linearLayoutManager);

        PickerSettings config = getContract().getConfig();
        listAdapter = new FileListAdapter(currentDir, config, this);
        gridAdapter = new FileGridAdapter(currentDir, config, this);
        recyclerView.setAdapter(isGridMode() ? gridAdapter : listAdapter);

        handler = new Handler();
        observer = new FileObserver(currentDir.getAbsolutePath()) {
            @Override
            public void onEvent(int event, String path) {
                // Events with a null or empty path don't name a child of the folder and are
                // skipped.
                if (!TextUtils.isEmpty(path)) {
                    final File file = (new File(currentDir, path)).getAbsoluteFile();
                    handleFileEvent(event, file);
                }
            }
        };
        // Watching starts here and stops in onDestroyView.
        observer.startWatching();

        // Reads the keys written by onSaveInstanceState; a missing offset restores to the item
        // top. The cast holds for the grid too, since GridLayoutManager extends
        // LinearLayoutManager.
        if (savedInstanceState != null && savedInstanceState.containsKey("scroll_position")) {
            int scrollY = 0;
            if (savedInstanceState.containsKey("offset")) {
                scrollY = savedInstanceState.getInt("offset");
            }
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            layoutManager.scrollToPositionWithOffset(savedInstanceState.getInt("scroll_position"), scrollY);
        }

        return recyclerView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The observer is null when onCreateView never ran.
        if (observer != null) {
            observer.stopWatching();
        }
    }

    @Override
    public void onNewFolderRequested(@NonNull File folder) {
        CreateFolderDialog createFolderDialog = CreateFolderDialog.newInstance(folder);
        createFolderDialog.show(getParentFragmentManager(), CreateFolderDialog.class.getName());
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Before the view exists nothing is saved, so the restore step in onCreateView is skipped.
        if (recyclerView != null) {
            int scrollY = 0;
            int scrollPosition = RecyclerView.NO_POSITION;

            RecyclerView.LayoutManager llm = recyclerView.getLayoutManager();
            if (llm instanceof LinearLayoutManager) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) llm;
                scrollPosition = layoutManager.findFirstVisibleItemPosition();
                RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(scrollPosition);
                //noinspection ConstantConditions
                scrollY = (vh == null || vh.itemView == null) ? 0 : vh.itemView.getTop();
            }

            // An empty list gives NO_POSITION, so neither key is written.
            if (scrollPosition != RecyclerView.NO_POSITION) {
                outState.putInt("scroll_position", scrollPosition);
                outState.putInt("offset", scrollY);
            }
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both adapters reread the folder each time the fragment resumes.
        reload();
    }

    public void reload() {
        listAdapter.reload();
        gridAdapter.reload();
    }

    @Override
    public void onDeleteRequested(@NonNull File file) {
        DeleteFileDialog deleteFileDialog = DeleteFileDialog.newInstance(file);
        deleteFileDialog.show(getParentFragmentManager(), DeleteFileDialog.class.getName());
    }

    @Override
    public void onSelectionChanged(@NonNull File file, boolean selected) {
        getContract().setFileSelected(file, selected);
    }

    @Override
    public void onFileClicked(@NonNull File file) {
        getContract().onFileOpened(file);
    }

    public boolean isInCurrentFolder(@Nullable File file) {
        // False for a null file, a file with no parent such as the root, or before currentDir is
        // set; otherwise the parent's absolute path must match currentDir's exactly.
        return file != null && currentDir != null && file.getParentFile() != null
                && file.getParentFile().getAbsolutePath().equals(currentDir.getAbsolutePath());
    }

    @NonNull
    public File getCurrentDir() {
        // Falls back to the path argument while the view has not set currentDir.
        if (currentDir == null) {
            // Unlike onCreateView, this fallback keeps the path as given and does not make it
            // absolute.
            currentDir = new File(requireArguments().getString(KEY_PATH));
        }

        return currentDir;
    }

    @Override
    public boolean isFileSelected(@NonNull File file) {
        return getContract().isSelected(file);
    }

    public void switchLayout() {
        if (recyclerView != null) {
            int scrollY = 0;
            final int scrollPosition;

            RecyclerView.LayoutManager llm = recyclerView.getLayoutManager();
            // The cast holds whichever manager is attached, because both are LinearLayoutManager
            // instances.
            LinearLayoutManager layoutManager = (LinearLayoutManager) llm;

            scrollPosition = layoutManager.findFirstVisibleItemPosition();
            RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(scrollPosition);
            //noinspection ConstantConditions
            scrollY = (vh == null || vh.itemView == null) ? 0 : vh.itemView.getTop();

            // The item and pixel offset are captured from the old manager before the swap and then
            // applied to the new one, so the same item stays at the top.
            recyclerView.setLayoutManager(isGridMode() ? gridLayoutManager : linearLayoutManager);
            recyclerView.setAdapter(isGridMode() ? gridAdapter : listAdapter);

            layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            layoutManager.scrollToPositionWithOffset(scrollPosition, scrollY);
        }
    }

    public void refreshItem(@NonNull File file) {
        if (isInCurrentFolder(file)) {
            // Each adapter is asked for its own index, since each keeps its own item list.
            listAdapter.refreshPosition(listAdapter.indexOf(file));
            gridAdapter.refreshPosition(gridAdapter.indexOf(file));
        }
    }

}
