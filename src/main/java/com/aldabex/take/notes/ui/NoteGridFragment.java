/*
 * Shows one set of notes (a notebook, starred, unfiled, all, recent or trash) in a RecyclerView
 * grid whose MergeAdapter puts a BannerAdapter ahead of a NotesAdapter. That adapter keeps the
 * notes in a SortedList keyed by note id. Full loads run through a view-less NoteListFragment
 * found or added by tag, which calls back onLoading and onNotesLoaded. Later changes arrive as
 * NoteFeed events, announced by a sticky NotesChangedSignal on EventBus, and applyNoteFeedChanges
 * merges only events no older than lastUpdateTime. selectedNoteIds is shared by the view holders,
 * the action mode menu and the dialog result methods such as renameNote and moveSelectedNotes,
 * while note operations are submitted to TaskManager. EventBus registration lasts from onStart to
 * onStop, and thumbnail subscriptions end in onDestroyView.
 */
package com.aldabex.take.notes.ui;

import app.tasks.MoveNoteTask;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.InputDevice;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.Observable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import coil.target.ImageViewTarget;

import com.google.android.material.snackbar.Snackbar;
import com.aldabex.notes.DocOpenException;
import com.aldabex.notes.data.RepoAccess;
import com.aldabex.notes.data.RepoAccess.NoteEntry;
import com.aldabex.notes.data.Note;
import com.aldabex.notes.data.Notebook;
import com.aldabex.notes.data.NotebookUtils;
import com.aldabex.take.notes.R;
import com.aldabex.take.notes.application.AbstractApp;
import com.aldabex.take.notes.application.NoteFeed;
import com.aldabex.take.notes.binding.viewmodel.ExportFormat;
import com.aldabex.take.notes.database.ThumbnailManager;
import com.aldabex.take.notes.utils.AnalyticsEvents;
import com.aldabex.take.notes.utils.DebugFlags;

import task.TaskManager;
import task.NoteOperationTask;

import rx.Subscriber;
import rx.Subscription;

import events.NotesRestored;
import events.NotesSelected;
import events.NotesTrashed;
import events.NoteCreated;
import events.NoteSortOrderChangedEvent;

import androidx.appcompat.view.ActionMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import menus.MenuTint;
import util.SortedList;
import util.SortedListCallback;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;
import adapters.MergeAdapter;
import de.greenrobot.event.EventBus;
import coil.request.ImageRequest;
import coil.util.CoilUtils;
import common.StringUtils;

/**
 * Shows a list of notes.
 */
public class NoteGridFragment extends ProgressSwitcherFragment implements NoteListFragment.NoteListListener {

    /**
     * Tag for the debug log lines that deleteNotes writes for each note id.
     */
    private static final String TAG = NoteGridFragment.class.getSimpleName();

    /**
     * Selects the set of notes shown, as assigned by the show methods: 0 is the notebook in
     * notebookId, 1 starred, 2 unfiled, 3 all, 4 recent, 5 trash. It is kept in the saved instance
     * state and drives feed filtering, menus and item icons.
     */
    private int viewType;
    /**
     * Set only by showNotebook; the other show methods reset it to null. loadNotes skips the load
     * when viewType is 0 and this is null.
     */
    private String notebookId;
    /**
     * Elapsed-realtime clock value taken when the last load started. Feed events with an earlier
     * timestamp are dropped because the loaded list already reflects them.
     */
    private long lastUpdateTime;
    /**
     * Performs the loads. This fragment attaches as its listener in onViewCreated and detaches in
     * onDestroyView.
     */
    private NoteListFragment noteListFragment;
    private NotesAdapter notesAdapter;
    /**
     * Selection is kept as ids rather than entries, so it survives setNotes replacing the entries,
     * and it is saved as a string array across recreation. Each holder, the action mode menu and
     * the batch operations all read this one set.
     */
    private final Set<String> selectedNoteIds = new HashSet<>();

    /**
     * Created in onViewCreated. Every holder's thumbnail subscription is added here, and all of
     * them are unsubscribed together in onDestroyView.
     */
    private CompositeSubscription disposables;

    /**
     * Only the trash snackbar is stored here, so switching views or starting action mode can
     * dismiss it. The restore snackbars are not kept.
     */
    private Snackbar snackbar;

    /**
     * Built with one span; the span size lookup in onViewCreated decides how wide banner rows are.
     */
    private GridLayoutManager layoutManager;
    private TextView emptyTextView;

    /**
     * Added to mergeAdapter before notesAdapter, so banner rows come first in the merged list.
     */
    private BannerAdapter bannerAdapter;
    private MergeAdapter mergeAdapter;

    /**
     * Assigned only inside the guarded block in onViewCreated. onDestroyView checks it for null
     * before removing it.
     */
    private Observable.OnPropertyChangedCallback changeCallback;

    /**
     * Shows the empty text when the merged adapter reports no items at all, and hides it
     * otherwise. Only the callbacks that can change the item count are overridden; range-changed
     * and moved notifications leave the count alone.
     */
    private final RecyclerView.AdapterDataObserver adapterDataObserver = new RecyclerView.AdapterDataObserver() {
        private void updateEmptyView() {
            int count = mergeAdapter.getItemCount();
            if (count > 0) {
                emptyTextView.setVisibility(View.GONE);
            } else {
                emptyTextView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    /**
     * Null whenever no action mode is running. Holders test it to decide whether a click opens a
     * note or toggles its selection.
     */
    private ActionMode actionMode = null;

    private final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // The menu is tinted with the host activity's icon colors. Every note is then rebound
            // so each holder reruns updateViews for the mode change.
            mode.getMenuInflater().inflate(R.menu.action_mode_note_grid_item_long_press, menu);
            MenuTint.tintIcons(menu, getHostActivity().getMenuIconColors());
            notesAdapter.notifyItemRangeChanged(0, notesAdapter.getItemCount());
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Any exit from the mode, whether by back, finish or an empty selection, clears the
            // selection here. Rebinding all notes then removes the activated state and shows the
            // star or trash icons again.
            actionMode = null;
            selectedNoteIds.clear();
            notesAdapter.notifyItemRangeChanged(0, notesAdapter.getItemCount());
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Each handled item returns true. Unknown ids return false so other handlers can take
            // them. Delete and restore only open confirmation dialogs, and the actual work happens
            // later in methods such as deleteSelectedNotes.
            int itemId = item.getItemId();
            if (itemId == R.id.action_mode_item_rename) {
                renameSelectedNote();
                AnalyticsEvents.logBatchAction("rename",
                        selectedNoteIds.size());
            } else if (itemId == R.id.action_mode_item_duplicate) {
                duplicateSelectedNote();
                AnalyticsEvents.logBatchAction("duplicate",
                        selectedNoteIds.size());
            } else if (itemId == R.id.action_mode_item_delete) {
                confirmDeleteSelected();
            } else if (itemId == R.id.action_mode_item_trash) {
                trashSelectedNotes();
                AnalyticsEvents.logBatchAction("trash",
                        selectedNoteIds.size());
            } else if (itemId == R.id.action_mode_item_restore) {
                confirmRestoreSelected();
            } else if (itemId == R.id.action_mode_item_move) {
                // The move dialog needs the id of the current folder. Outside a notebook, a fixed
                // key is chosen from viewType, for example 1 gives "starred_notes". A notebook
                // view with no id passes null.
                String folderId = notebookId;
                if (folderId == null) {
                    switch (viewType) {
                        case 0:
                            break;
                        case 1:
                            folderId = "starred_notes";
                            break;
                        case 2:
                            folderId = "unfiled_notes";
                            break;
                        case 3:
                            folderId = "all_notes";
                            break;
                        case 4:
                            folderId = "recent_notes";
                            break;
                        case 5:
                            folderId = "trashed_notes";
                            break;
                    }
                }
                MoveNotesDialogFragment.newInstance(folderId, selectedNoteIds.size()).show(getFragmentManager(),
                        MoveNotesDialogFragment.class.getName());
                AnalyticsEvents.logBatchAction("move",
                        selectedNoteIds.size());
            } else if (itemId == R.id.action_mode_item_select_all) {
                // selectAll invalidates the mode itself, so the title and the select-all item
                // update at once.
                notesAdapter.selectAll();
                AnalyticsEvents.logBatchAction(
                        "select all",
                        selectedNoteIds.size());
            } else if (itemId == R.id.action_mode_item_export_pdf) {
                // Both export choices pass the selected id set itself to the dialog, together with
                // the chosen format.
                ExportMultipleDialogFragment.newInstanceForNotes(ExportFormat.PDF,
                        selectedNoteIds).show(getFragmentManager(), ExportMultipleDialogFragment.class.getName());
                AnalyticsEvents.logBatchAction("export pdf",
                        selectedNoteIds.size());
            } else if (itemId == R.id.action_mode_item_export_note) {
                ExportMultipleDialogFragment.newInstanceForNotes(ExportFormat.NOTE,
                        selectedNoteIds).show(getFragmentManager(), ExportMultipleDialogFragment.class.getName());
                AnalyticsEvents.logBatchAction("export snowy note",
                        selectedNoteIds.size());
            } else {
                return false;
            }
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Runs on each invalidate. The title is a plural string for the count. Rename and
            // duplicate are enabled only when exactly one note is selected. Each enabled state is
            // changed only when it differs from the current one.
            int selectedCount = selectedNoteIds.size();
            boolean hasOneItemSelected = selectedCount == 1;
            boolean selectedAll = selectedCount == notesAdapter.getItemCount();
            mode.setTitle(getResources().getQuantityString(
                    R.plurals.note_grid_action_mode_title, selectedCount, selectedCount));
            MenuItem renameItem = menu.findItem(R.id.action_mode_item_rename);
            if (hasOneItemSelected != renameItem.isEnabled()) {
                renameItem.setEnabled(hasOneItemSelected);
            }
            MenuItem duplicateItem = menu.findItem(R.id.action_mode_item_duplicate);
            if (hasOneItemSelected != duplicateItem.isEnabled()) {
                duplicateItem.setEnabled(hasOneItemSelected);
            }
            MenuItem selectAllItem = menu.findItem(R.id.action_mode_item_select_all);
            // Select all is disabled once every note is selected. For example, with 10 of 10
            // selected and the item enabled, selectedAll equals isEnabled, so the item is
            // disabled. With 3 of 10 selected it stays or becomes enabled.
            boolean itemEnabled = !selectedAll;
            if (selectedAll == selectAllItem.isEnabled()) {
                selectAllItem.setEnabled(itemEnabled);
            }
            // Trash offers delete and restore, and other views offer trash, duplicate, move,
            // export and rename. Items are only ever made visible here, so any item not named
            // keeps the visibility set in the menu resource.
            if (viewType == 5) {
                menu.findItem(R.id.action_mode_item_delete).setVisible(true);
                menu.findItem(R.id.action_mode_item_restore).setVisible(true);
            } else {
                menu.findItem(R.id.action_mode_item_trash).setVisible(true);
                menu.findItem(R.id.action_mode_item_duplicate).setVisible(true);
                menu.findItem(R.id.action_mode_item_move).setVisible(true);
                menu.findItem(R.id.action_mode_item_export).setVisible(true);
                menu.findItem(R.id.action_mode_item_rename).setVisible(true);
            }
            return true;
        }
    };

    /**
     * The comparator can be swapped at runtime. The SortedList callback reads it through the
     * field, and a change re-sorts by feeding the current notes back through setNotes. Selection
     * state is read from the outer fragment's selectedNoteIds.
     */
    public class NotesAdapter extends RecyclerView.Adapter<NotesAdapter.ViewHolder> {

        private SortedList<String, RepoAccess.NoteEntry> sortedList;
        private Comparator<? super RepoAccess.NoteEntry> comparator;

        /**
         * Holds one note grid item.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            /**
             * The note bound last. It is null until the first bind, and onItemClick ignores clicks
             * until then.
             */
            private RepoAccess.NoteEntry entry;
            /**
             * The thumbnail subscription for the bound note. bind removes it before subscribing
             * again, so a recycled holder does not receive the previous note's thumbnail.
             */
            private Subscription disposable;
            private NoteGridItem gridItem;
            /**
             * Reused for every thumbnail this holder scales, so no new Matrix is created per load.
             */
            private Matrix matrix = new Matrix();

            /**
             * Listeners are set once per holder. They read entry when the event fires, so they
             * always act on whichever note is bound at that moment.
             */
            public ViewHolder(View view) {
                super(view);
                gridItem = (NoteGridItem) view.findViewById(R.id.note_grid_item);
                gridItem.setOnClickListener(this::onItemClick);
                gridItem.setOnLongClickListener(this::onItemLongClick);
                gridItem.setOnTouchListener(ViewHolder::onTouch);
                gridItem.setOnItemStarChangedListener(this::onStarChanged);
                gridItem.setOnItemTrashClickListener(this::onTrashClick);
            }

            private boolean isSelected() {
                return entry != null && selectedNoteIds.contains(entry.getId());
            }

            private boolean isActionModeActive() {
                return (actionMode != null);
            }

            /**
             * There are three outcomes. Outside action mode and outside trash, the click opens the
             * note in the editor. Outside action mode in trash, it offers a restore. In action
             * mode it toggles the selection, and the mode ends when nothing is left selected;
             * otherwise the mode is invalidated to refresh the title and menu.
             */
            private void onItemClick(View view) {
                if (entry == null)
                    return;
                if (actionMode == null && viewType != 5) {
                    Context context = gridItem.getContext();
                    context.startActivity(NoteEditorActivity.createOpenIntent(context, entry.getId()));
                    AnalyticsEvents.logNoteAction("open note");
                } else {
                    if (actionMode == null) {
                        // In the trash, a click offers to restore the note
                        confirmRestoreNote(entry.getId());
                        AnalyticsEvents.logNoteAction("restore note");
                    } else {
                        toggleSelected();
                        if (selectedNoteIds.isEmpty()) {
                            actionMode.finish();
                        } else {
                            actionMode.invalidate();
                        }
                    }
                }
            }

            /**
             * A long press always selects and never deselects. It then starts the action mode or
             * refreshes the one running. Returning true consumes the press, so no click follows
             * it.
             */
            private boolean onItemLongClick(View view) {
                setSelected(true);
                if (actionMode == null) {
                    startActionMode();
                } else {
                    actionMode.invalidate();
                }
                return true;
            }

            /**
             * This is static because it uses only the view and the event. Returning true consumes
             * the mouse-down event. Every other event returns false and keeps normal touch
             * handling.
             */
            @SuppressLint("ClickableViewAccessibility")
            private static boolean onTouch(View view, MotionEvent e) {
                // Treat a secondary mouse button press as a long click
                if (e.getActionMasked() == MotionEvent.ACTION_DOWN
                        && e.getSource() == InputDevice.SOURCE_MOUSE
                        && (e.getButtonState() & MotionEvent.BUTTON_SECONDARY) == MotionEvent.BUTTON_SECONDARY) {
                    view.performLongClick();
                    return true;
                }
                return false;
            }

            /**
             * Acts only when the star state really changes. The bound entry is changed in place
             * and saved by a background AsyncTask, and the sorted list is not notified here.
             * areContentsTheSame does not compare the starred flag, so a later update with only
             * that change does not rebind the row.
             */
            private void onStarChanged(boolean starred) {
                if (starred != entry.getStarred()) {
                    RepoAccess.NoteEntry note = entry;
                    note.setStarred(starred);
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... args) {
                            AbstractApp.getRepository().updateNote(note);
                            return null;
                        }
                    }.execute();
                    AnalyticsEvents.logStarToggled(starred);
                }
            }

            /**
             * updateViews shows this icon only in the trash view outside action mode, so it leads
             * to the permanent-delete confirmation for this one note.
             */
            private void onTrashClick(View view) {
                confirmDeleteNote(entry.getId());
            }

            /**
             * The activated state draws the selection. The star shows only outside trash and
             * outside action mode, and the trash icon only in trash outside action mode, so the
             * two icons never show together.
             */
            private void updateViews() {
                itemView.setActivated(isSelected());
                gridItem.setStarVisible(!isActionModeActive() && viewType != 5);
                gridItem.setTrashVisible(!isActionModeActive() && viewType == 5);
            }

            /**
             * Requires a bound entry, because the id comes from entry. The views refresh right
             * away instead of waiting for an adapter notification.
             */
            private void setSelected(boolean selected) {
                if (selected) {
                    selectedNoteIds.add(entry.getId());
                } else {
                    selectedNoteIds.remove(entry.getId());
                }
                updateViews();
            }

            private void toggleSelected() {
                setSelected(!isSelected());
            }

            /**
             * Order matters here. The old subscription is dropped first. Then any pending Coil
             * request is cleared and the centered placeholder is shown, so a recycled view never
             * shows the previous note's image while the new thumbnail loads. ThumbnailManager runs
             * on the io scheduler and its results arrive on the main thread.
             */
            public void bind(RepoAccess.NoteEntry entry) {
                if (disposable != null) {
                    disposables.remove(disposable);
                    disposable = null;
                }
                this.entry = entry;
                CoilUtils.clear(gridItem.getThumbnailView());
                gridItem.getThumbnailView().setScaleType(ImageView.ScaleType.CENTER);
                gridItem.getThumbnailView().setImageDrawable(gridItem.getPlaceholderDrawable());
                disposable = ThumbnailManager.getThumbnail(entry)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<ThumbnailManager.ThumbnailInfo>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Errors are sorted into three cases. A DocOpenException for an
                                // invalid password shows the locked drawable. PageIgnoredException
                                // shows the error drawable without logging. Any other failure
                                // shows the error drawable and is sent to analytics.
                                boolean unknownError = true;
                                Drawable drawable = null;
                                if (e instanceof DocOpenException) {
                                    DocOpenException.DocOpenError error = ((DocOpenException) e).getError();
                                    if (error == DocOpenException.DocOpenError.INVALID_PASSWORD) {
                                        drawable = gridItem.getLockedNoteDrawable();
                                        unknownError = false;
                                    }
                                } else if (e instanceof ThumbnailManager.PageIgnoredException) {
                                    unknownError = false;
                                }
                                if (drawable == null) {
                                    drawable = gridItem.getErrorDrawable();
                                }
                                // Clears any Coil request for this view, so a late image cannot
                                // replace the error or locked drawable.
                                CoilUtils.clear(gridItem.getThumbnailView());
                                gridItem.getThumbnailView().setScaleType(ImageView.ScaleType.CENTER);
                                gridItem.getThumbnailView().setImageDrawable(drawable);
                                if (unknownError) {
                                    AnalyticsEvents.logException(e);
                                }
                            }

                            @Override
                            public void onNext(final ThumbnailManager.ThumbnailInfo thumbnailInfo) {
                                final ImageView imageView = gridItem.getThumbnailView();
                                AbstractApp.getImageLoader().enqueue(
                                        new ImageRequest.Builder(requireContext())
                                                .data(thumbnailInfo)
                                                .placeholder(gridItem.getPlaceholderDrawable())
                                                .error(gridItem.getErrorDrawable())
                                                .lifecycle(getViewLifecycleOwner())
                                                .memoryCacheKey(thumbnailInfo.getVersionedKey())
                                                .target(new ImageViewTarget(imageView) {
                                                    @Override
                                                    public void onSuccess(Drawable drawable) {
                                                        // The scale makes the drawable fill the view's
                                                        // longer dimension, anchored at the top-left corner,
                                                        // and the other dimension is cropped. For example, a
                                                        // 300x200 view with a 150x200 drawable gives 300/150
                                                        // = 2, so the image is drawn 300x400 and shows only
                                                        // its top 200 pixels. A square view keeps a scale of
                                                        // 1.
                                                        int viewWidth = imageView.getWidth();
                                                        int viewHeight = imageView.getHeight();
                                                        int drawWidth = drawable.getIntrinsicWidth();
                                                        int drawHeight = drawable.getIntrinsicHeight();
                                                        float scale;
                                                        if (viewWidth > viewHeight) {
                                                            scale = viewWidth / (float) drawWidth;
                                                        } else if (viewHeight > viewWidth) {
                                                            scale = viewHeight / (float) drawHeight;
                                                        } else {
                                                            scale = 1f;
                                                        }
                                                        // The reused matrix is reset first. The MATRIX scale
                                                        // type is required for setImageMatrix to take effect
                                                        // instead of the CENTER type set in bind.
                                                        matrix.reset();
                                                        matrix.setScale(scale, scale, 0f, 0f);
                                                        imageView.setImageMatrix(matrix);
                                                        imageView.setScaleType(ImageView.ScaleType.MATRIX);
                                                        imageView.setImageDrawable(drawable);
                                                    }
                                                }).build());
                            }
                        });
                // Registering the subscription lets onDestroyView cancel it, and lets the next
                // bind remove it.
                disposables.add(disposable);
                gridItem.setName(entry.getName());
                gridItem.setModified(entry.getModifiedTime());
                gridItem.setStarred(entry.getStarred());
                // In the trash view the item is marked as trashed, so the grid item can show its
                // trashed state.
                gridItem.setTrashed(viewType == 5);
                updateViews();
            }
        }

        /**
         * The key extractor Note::getId lets getNote find an entry by id through getByKey.
         */
        public NotesAdapter(Comparator<? super RepoAccess.NoteEntry> comparator) {
            this.comparator = comparator;
            sortedList = new SortedList<>(RepoAccess.NoteEntry.class, new SortedListCallback<RepoAccess.NoteEntry>(this) {
                @Override
                public void onInserted(int position, int count) {
                    // When notes are inserted at the top, the first visible row and its top offset
                    // are read. A scroll to that same position and offset is requested before the
                    // insert is dispatched, which keeps the viewport from jumping. If nothing is
                    // visible (-1) no scroll is requested, and a missing child view counts as
                    // offset 0.
                    if (position == 0) {
                        int position1 = layoutManager.findFirstVisibleItemPosition();
                        if (position1 >= 0) {
                            View child = layoutManager.findViewByPosition(position1);
                            int offset = (child != null ? child.getTop() : 0);
                            layoutManager.scrollToPositionWithOffset(position1, offset);
                        }
                    }
                    super.onInserted(position, count);
                }

                @Override
                public boolean areContentsTheSame(RepoAccess.NoteEntry oldItem, RepoAccess.NoteEntry newItem) {
                    return oldItem.getId().equals(newItem.getId())
                            && oldItem.getName().equals(newItem.getName())
                            && oldItem.getCreatedTime() == newItem.getCreatedTime()
                            && oldItem.getModifiedTime() == newItem.getModifiedTime()
                            && TextUtils.equals(oldItem.getThumbnailKey(), newItem.getThumbnailKey())
                            && oldItem.getPageCount() == newItem.getPageCount();
                }

                @Override
                public boolean areItemsTheSame(RepoAccess.NoteEntry item1, RepoAccess.NoteEntry item2) {
                    return item1.getId().equals(item2.getId());
                }

                @Override
                public int compare(RepoAccess.NoteEntry o1, RepoAccess.NoteEntry o2) {
                    return NotesAdapter.this.comparator.compare(o1, o2);
                }
            }, Note::getId);
        }

        /**
         * Used when switching views with progress shown. The list is emptied, batching is turned
         * on and flushed, and the grid jumps back to the top before the next load arrives.
         */
        public void clearNotes() {
            sortedList.clear();
            sortedList.setBatching(true);
            sortedList.flush();
            layoutManager.scrollToPosition(0);
        }

        public RepoAccess.NoteEntry getNote(String id) {
            return sortedList.getByKey(id);
        }

        /**
         * Returns the index from the sorted list, which is used to notify a single row and to
         * scroll to a new note.
         */
        public int getPosition(RepoAccess.NoteEntry entry) {
            return sortedList.indexOf(entry);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.bind(sortedList.get(position));
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.note_grid_item, parent, false));
        }

        /**
         * Returns whether the note was present, so removing a note that this view does not show
         * has no effect.
         */
        public boolean removeNote(RepoAccess.NoteEntry entry) {
            return sortedList.remove(entry);
        }

        /**
         * Selects every loaded note by id. The action mode, if one is running, is refreshed for
         * the new count, and all rows are rebound so each one shows as activated.
         */
        public void selectAll() {
            for (Note note : sortedList.toArray()) {
                selectedNoteIds.add(note.getId());
            }
            if (actionMode != null) {
                actionMode.invalidate();
            }
            notifyDataSetChanged();
        }

        public void setComparator(Comparator<? super RepoAccess.NoteEntry> comparator) {
            // The check is by reference, so only a different comparator object re-sorts.
            // Re-sorting re-adds the current notes through setNotes and scrolls to the top.
            if (this.comparator != comparator) {
                this.comparator = comparator;
                setNotes(Arrays.asList(sortedList.toArray()), true);
            }
        }

        /**
         * Batching is turned off before replacing the contents. A full data-set change is then
         * sent, so every row rebinds with the new order. The scroll position is kept unless the
         * caller asks for a reset.
         */
        public void setNotes(List<RepoAccess.NoteEntry> newNotes, boolean resetScrollPosition) {
            sortedList.setBatching(false);
            sortedList.replaceAll(newNotes, false);
            notifyDataSetChanged();
            if (resetScrollPosition) {
                layoutManager.scrollToPosition(0);
            }
        }

        @Override
        public int getItemCount() {
            return sortedList.size();
        }
    }

    /**
     * Replays a NotesChangedSignal that is still sticky, either one posted while this fragment was
     * unregistered or one kept during a load. It is called from onStart and after each load
     * finishes.
     */
    private void checkPendingNotesChanged() {
        NoteFeed.NotesChangedSignal signal = EventBus.getDefault()
                .getStickyEvent(NoteFeed.NotesChangedSignal.class);
        if (signal != null) {
            onEventMainThread(signal);
        }
    }

    /**
     * Logs each id only in debug builds. The deletion itself runs as a Delete NoteOperationTask
     * submitted through TaskManager with the activity.
     */
    private void deleteNotes(RepoAccess.NoteEntry[] notes) {
        if (DebugFlags.DEBUG) {
            for (Note note : notes) {
                Log.d(TAG, "Deleting note: " + note.getId());
            }
        }
        TaskManager.getInstance().submit(requireActivity(),
                new NoteOperationTask(notes, NoteOperationTask.Operation.Delete.INSTANCE));
    }

    /**
     * Maps each selected id to its loaded entry. The result follows the HashSet's iteration order,
     * not the order on screen.
     */
    private RepoAccess.NoteEntry[] getSelectedNotes() {
        List<RepoAccess.NoteEntry> selectedNotes = new ArrayList<>();
        for (String id : selectedNoteIds) {
            selectedNotes.add(notesAdapter.getNote(id));
        }
        return selectedNotes.toArray(new RepoAccess.NoteEntry[0]);
    }

    /**
     * Clears the field as well, so a second call does nothing.
     */
    private void dismissSnackbar() {
        if (snackbar != null) {
            snackbar.dismiss();
            snackbar = null;
        }
    }

    /**
     * Undo submits a Restore task for exactly the notes carried by the trash event.
     */
    private void undoTrash(NotesTrashed event, View view) {
        TaskManager.getInstance().submit(requireActivity(),
                new NoteOperationTask(event.notes, NoteOperationTask.Operation.Restore.INSTANCE));
    }

    /**
     * Only the single-note restore snackbar offers this, so the first note is the restored one.
     */
    private void openRestoredNote(NotesRestored event, View view) {
        requireContext().startActivity(NoteEditorActivity.createOpenIntent(requireContext(), event.notes[0].getId()));
    }

    /**
     * This dialog shows only the count of selected notes; the deletion runs later, for example
     * through deleteSelectedNotes.
     */
    private void confirmDeleteSelected() {
        DeleteNotesConfirmationDialogFragment
                .createWithCount(selectedNoteIds.size())
                .show(getParentFragmentManager(), DeleteNotesConfirmationDialogFragment.class.getName());
    }

    /**
     * Confirms permanent deletion of one note, identified by its id instead of by the selection.
     */
    private void confirmDeleteNote(String noteId) {
        DeleteNotesConfirmationDialogFragment.createForNote(noteId)
                .show(getParentFragmentManager(), DeleteNotesConfirmationDialogFragment.class.getName());
    }

    /**
     * The loop body runs once at most, because of the size check. notebookId is passed as it is,
     * so outside a notebook view it is null.
     */
    private void duplicateSelectedNote() {
        if (selectedNoteIds.size() == 1) {
            for (String noteId : selectedNoteIds) {
                DuplicateNoteDialogFragment.newInstance(noteId, notebookId).show(getFragmentManager(),
                        DuplicateNoteDialogFragment.class.getName());
            }
        }
    }

    /**
     * Offers to restore the whole selection from trash, showing only its size.
     */
    private void confirmRestoreSelected() {
        MoveFromTrashDialogFragment
                .newInstanceForCount(selectedNoteIds.size())
                .show(getParentFragmentManager(), MoveFromTrashDialogFragment.class.getName());
    }

    /**
     * Offers to restore one note from trash when it is clicked outside action mode.
     */
    private void confirmRestoreNote(String noteId) {
        MoveFromTrashDialogFragment.newInstanceForNote(noteId)
                .show(getParentFragmentManager(), MoveFromTrashDialogFragment.class.getName());
    }

    /**
     * The dialog starts with the note's current name. renameNote applies the result to the same
     * single selection.
     */
    private void renameSelectedNote() {
        if (selectedNoteIds.size() == 1) {
            for (String noteId : selectedNoteIds) {
                RenameNoteDialogFragment.newInstance(notesAdapter.getNote(noteId).getName()).show(getParentFragmentManager(),
                        RenameNoteDialogFragment.class.getName());
            }
        }
    }

    public static NoteGridFragment newInstance() {
        return new NoteGridFragment();
    }

    /**
     * showProgress clears the list first, which is what a view switch needs, while a same-view
     * reload keeps the old list visible. lastUpdateTime is stamped before the load starts, so feed
     * events posted during the load stay newer than it and are applied afterwards. A notebook view
     * without an id loads nothing.
     */
    private void loadNotes(boolean showProgress) {
        if (showProgress) {
            notesAdapter.clearNotes();
        }
        if (viewType != 0 || notebookId != null) {
            lastUpdateTime = SystemClock.elapsedRealtime();
            noteListFragment.load(viewType, notebookId);
        }
    }

    /**
     * Every move goes through a MoveTo operation that carries the destination id.
     */
    private void moveNotes(String destId, RepoAccess.NoteEntry[] notes) {
        TaskManager.getInstance().submit(requireActivity(),
                new NoteOperationTask(notes, new NoteOperationTask.Operation.MoveTo(destId)));
    }

    /**
     * 0 gives the general text, 1 the starred text and 2 the trash text. Any other value leaves
     * the current text unchanged.
     */
    private void setEmptyMessage(int messageType) {
        switch (messageType) {
            case 0:
                emptyTextView.setText(R.string.empty_text_general);
                break;
            case 1:
                emptyTextView.setText(R.string.empty_text_starred);
                break;
            case 2:
                emptyTextView.setText(R.string.trash_is_empty);
                break;
        }
    }

    /**
     * Does nothing while a mode is running. Otherwise it dismisses the trash snackbar and starts
     * the support action mode on the host activity.
     */
    private void startActionMode() {
        if (actionMode == null) {
            dismissSnackbar();
            actionMode = getHostActivity().startSupportActionMode(actionModeCallback);
        }
    }

    /**
     * Submits a Trash task only when something is selected. The action mode always ends, and that
     * clears the selection.
     */
    private void trashSelectedNotes() {
        RepoAccess.NoteEntry[] selectedNotes = getSelectedNotes();
        if (selectedNotes.length > 0) {
            TaskManager.getInstance().submit(requireActivity(),
                    new NoteOperationTask(selectedNotes, NoteOperationTask.Operation.Trash.INSTANCE));
        }
        finishActionMode();
    }

    /**
     * While a load is in progress, only events older than lastUpdateTime are taken, and the loop
     * below drops them because the load covers them; newer events stay queued. After the load,
     * drainFeed takes everything. For example, an event stamped 900 with lastUpdateTime 1000 is
     * discarded, and one stamped 1100 is applied once loading ends.
     */
    private void applyNoteFeedChanges() {
        List<NoteFeed.NoteEvent> events;
        if (isShowingProgress()) {
            events = NoteFeed.getInstance().takeOlderThan(lastUpdateTime);
        } else {
            events = NoteFeed.getInstance().drainFeed();
        }

        for (NoteFeed.NoteEvent event : events) {
            // Events from before the last load are already part of the list
            if (event.getTimestamp() < lastUpdateTime) {
                continue;
            }
            if (event instanceof NoteFeed.NoteAdded) {
                // A new note joins the list only if it belongs to the current view. That means
                // membership in notebookId for view 0, starred for 1, unfiled for 2, and always
                // for 3 and 4. Trash and unknown view types never take new notes.
                boolean add;
                switch (viewType) {
                    case 0:
                        add = false;
                        for (Notebook notebook : event.getNote().getNotebooks()) {
                            if (notebook.getId().equals(notebookId)) {
                                add = true;
                                break;
                            }
                        }
                        break;
                    case 1:
                        add = event.getNote().getStarred();
                        break;
                    case 2:
                        add = event.getNote().isUnfiled();
                        break;
                    case 3:
                    case 4:
                        add = true;
                        break;
                    default:
                        add = false;
                }
                if (add) {
                    notesAdapter.sortedList.add(event.getNote());
                }
            } else if (event instanceof NoteFeed.NoteUpdated) {
                // Updates go through the sorted list in every view. The result depends on
                // areItemsTheSame and areContentsTheSame.
                notesAdapter.sortedList.update(event.getNote());
            } else if (event instanceof NoteFeed.NoteDeleted) {
                notesAdapter.removeNote(event.getNote());
            } else if (event instanceof NoteFeed.NoteTrashed) {
                // A trashed note moves into the trash view and out of every other view. A restored
                // note does the reverse below.
                if (isTrashView()) {
                    notesAdapter.sortedList.add(event.getNote());
                } else {
                    notesAdapter.removeNote(event.getNote());
                }
            } else if (event instanceof NoteFeed.NoteRestored) {
                if (isTrashView()) { // In trash, remove
                    notesAdapter.sortedList.remove(event.getNote());
                } else { // Outside trash, add
                    notesAdapter.sortedList.add(event.getNote());
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        disposables.unsubscribe();
        if (changeCallback != null) {
            AbstractApp.getAppState().getObservable().removeOnPropertyChangedCallback(changeCallback);
        }
        mergeAdapter.unregisterAdapterDataObserver(adapterDataObserver);
        noteListFragment.detachListener(this);
        noteListFragment.setNotes(Arrays
                .asList(notesAdapter.sortedList.toArray()));
    }

    /**
     * Works on the current selection, deletes only when something is selected, and always ends the
     * action mode.
     */
    public void deleteSelectedNotes() {
        RepoAccess.NoteEntry[] selectedNotes = getSelectedNotes();
        if (selectedNotes.length > 0) {
            deleteNotes(selectedNotes);
        }
        finishActionMode();
    }

    /**
     * Deletes one note looked up by id in the loaded list.
     */
    public void deleteNote(String noteId) {
        deleteNotes(new RepoAccess.NoteEntry[]{notesAdapter.getNote(noteId)});
    }

    /**
     * Only the trash view acts on this. Every note currently loaded there is deleted in one task.
     */
    public void emptyTrash() {
        if (viewType == 5) {
            RepoAccess.NoteEntry[] notes = notesAdapter.sortedList.toArray();
            if (notes.length > 0) {
                deleteNotes(notes);
            }
        }
    }

    /**
     * Finishing runs onDestroyActionMode, which clears the selection and rebinds the rows.
     */
    public void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * Counts notes only; banner rows are not included.
     */
    public int getNoteCount() {
        return notesAdapter.getItemCount();
    }

    public boolean isTrashView() {
        return viewType == 5;
    }

    /**
     * A non-empty selection, for example one restored from saved state after recreation, brings
     * the action mode back.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!selectedNoteIds.isEmpty()) {
            startActionMode();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("viewType", viewType);
        outState.putString("notebookId", notebookId);
        outState.putLong("lastUpdateTime", lastUpdateTime);
        outState.putStringArray("selectedNotes",
                selectedNoteIds.toArray(new String[0]));
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        checkPendingNotesChanged();
    }

    @Override
    public void onLoading() {
        showProgress();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.notes);
        emptyTextView = (TextView) view.findViewById(R.id.empty_text);
        noteListFragment = (NoteListFragment) getParentFragmentManager().findFragmentByTag(NoteListFragment.class.getName());
        if (noteListFragment == null) {
            noteListFragment = new NoteListFragment();
            getParentFragmentManager().beginTransaction().add(noteListFragment, NoteListFragment.class.getName()).commit();
        }
        if (savedInstanceState != null) {
            viewType = savedInstanceState.getInt("viewType");
            notebookId = savedInstanceState.getString("notebookId");
            lastUpdateTime = savedInstanceState.getLong("lastUpdateTime");
            if (savedInstanceState.containsKey("selectedNotes")) {
                selectedNoteIds.addAll(Arrays.asList(savedInstanceState.getStringArray("selectedNotes")));
            }
            // Picks the empty text for the restored view type: starred and trash have their own
            // texts, and all others share the general text.
            if (viewType == 1) {
                setEmptyMessage(1);
            } else if (viewType == 5) {
                setEmptyMessage(2);
            } else {
                setEmptyMessage(0);
            }
        }

        // Setup RecyclerView
        layoutManager = new GridLayoutManager(requireContext(), 1);
        // Banner rows span up to two columns but never more than the span count, and note rows
        // span one. With the single span set here a banner takes 1. Positions past the merged
        // count return 0.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position < mergeAdapter.getItemCount()) {
                    if (mergeAdapter.getAdapterAt(position) instanceof BannerAdapter) {
                        int spanCount = layoutManager.getSpanCount();
                        if (spanCount >= 2) {
                            return 2;
                        } else {
                            return spanCount;
                        }
                    } else {
                        return 1;
                    }
                }
                return 0;
            }
        });
        // The composite is created before any adapter exists, so holders always have somewhere to
        // register their subscriptions.
        recyclerView.setLayoutManager(layoutManager);
        disposables = new CompositeSubscription();

        bannerAdapter = new BannerAdapter(requireContext());
        mergeAdapter = new MergeAdapter();
        mergeAdapter.addAdapter(bannerAdapter);

        if (1 == 0) {
            changeCallback = new Observable.OnPropertyChangedCallback() {
                @Override
                public void onPropertyChanged(Observable sender, int propertyId) {
                    if (AbstractApp.getAppState().isReady()) {
                        // Only refresh the banner while the list is attached
                        if (recyclerView.isAttachedToWindow()) {
                            AbstractApp.runOnMainThread(bannerAdapter::notifyDataSetChanged);
                        }
                        AbstractApp.getAppState().getObservable().removeOnPropertyChangedCallback(changeCallback);
                    }
                }
            };
            AbstractApp.getAppState().getObservable().addOnPropertyChangedCallback(changeCallback);
        }

        // The saved sort order gives the initial comparator. The per-view choice below replaces it
        // for recent and trash before any notes arrive.
        notesAdapter = new NotesAdapter(NotebookUtils.comparatorFor(NoteSortDialogFragment.getNoteSortOrder(requireContext())));
        mergeAdapter.addAdapter(notesAdapter);
        recyclerView.setAdapter(mergeAdapter);

        // Recent and trash use fixed comparators from NotebookUtils for 4 and 7, and trash also
        // turns the banner on. Other views use the saved sort order.
        if (viewType == 4) {
            notesAdapter.setComparator(NotebookUtils.comparatorFor(4));
        } else if (viewType == 5) {
            notesAdapter.setComparator(NotebookUtils.comparatorFor(7));
            bannerAdapter.setBannerEnabled(true);
        } else {
            notesAdapter.setComparator(NotebookUtils.comparatorFor(NoteSortDialogFragment.getNoteSortOrder(requireContext())));
        }
        setLoadingText(getString(R.string.loading_notes_text));
        // The observer is registered only after both adapters are in place, so its counts cover
        // the whole merged list.
        mergeAdapter.registerAdapterDataObserver(adapterDataObserver);
        noteListFragment.attachListener(this);
        // On a first creation nothing loads here; loading starts when one of the show methods is
        // called.
        if (savedInstanceState != null && noteListFragment.needsLoad()) {
            loadNotes(false);
        }
    }

    /**
     * The source folder is the note's first notebook, or null when it has none. Notes already in
     * the target are skipped, and the rest run a MoveNoteTask each. In notebook and unfiled views,
     * a moved note leaves the list when its source is the folder shown. In unfiled view notebookId
     * is null, so this matches notes that had no notebook.
     */
    public void moveNotesToNotebook(String notebookId) {
        RepoAccess.NoteEntry[] notes = getSelectedNotes();
        for (RepoAccess.NoteEntry note : notes) {
            String fromFolderId = null;
            if (note.getNotebooks().size() > 0) {
                fromFolderId = note.getNotebooks().get(0).getId();
            }
            if (!StringUtils.equal(fromFolderId, notebookId)) {
                new MoveNoteTask(note.getId(), fromFolderId, notebookId).execute();
                if ((viewType == 0)
                        || (viewType == 2)) {
                    if (StringUtils.equal(this.notebookId, fromFolderId)) {
                        notesAdapter.removeNote(note);
                    }
                }
            }
        }
        finishActionMode();
        // The message count is the whole selection, including notes that were skipped because they
        // were already in the target.
        showMessage(getResources().getQuantityString(R.plurals.msg_notes_moved, notes.length));
    }

    @Override
    public void onNotesLoaded(List<RepoAccess.NoteEntry> notes) {
        notesAdapter.setNotes(notes, false);
        showContent();
        checkPendingNotesChanged();
    }

    /**
     * Acts only with exactly one note selected. The position is looked up before the name changes,
     * while the entry still sits where the comparator placed it. The row is updated at once and
     * the change is saved on a background AsyncTask.
     */
    public void renameNote(String name) {
        RepoAccess.NoteEntry[] notes = getSelectedNotes();
        if (notes.length == 1) {
            final RepoAccess.NoteEntry note = notes[0];
            int position = notesAdapter.sortedList.indexOf(note);
            note.setName(name);
            notesAdapter.sortedList.updateItemAt(position, note);
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    AbstractApp.getRepository().updateNote(note);
                    return null;
                }
            }.execute();
        }
        finishActionMode();
    }

    /**
     * Moves the selected notes when there are any, and always ends the action mode.
     */
    public void moveSelectedNotes(String destId) {
        RepoAccess.NoteEntry[] noteArray = getSelectedNotes();
        if (noteArray.length > 0) {
            moveNotes(destId, noteArray);
        }
        finishActionMode();
    }

    /**
     * Moves one note, looked up by id, without touching the selection.
     */
    public void moveNote(String destId, String noteId) {
        moveNotes(destId, new RepoAccess.NoteEntry[]{notesAdapter.getNote(noteId)});
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater,
                                       ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notes, container, false);
    }

    /**
     * Switching here from another view ends the action mode, resets the empty text, comparator and
     * banner, and reloads with the list cleared. Staying in this view reloads only when asked, and
     * without clearing. The trash snackbar is dismissed in either case.
     */
    public void showAllNotes(boolean reload) {
        boolean alreadyViewingAll = (viewType == 3);
        viewType = 3;
        notebookId = null;
        if (!alreadyViewingAll) {
            finishActionMode();
            setEmptyMessage(0);
            notesAdapter.setComparator(NotebookUtils.comparatorFor(NoteSortDialogFragment.getNoteSortOrder(requireContext())));
            bannerAdapter.setBannerEnabled(false);
        }
        if (!alreadyViewingAll || reload) {
            loadNotes(!alreadyViewingAll);
        }
        dismissSnackbar();
    }

    /**
     * This counts as the same view only when it is already view 0 and the given id is non-null and
     * equal to the current one. A null id always counts as a switch, clears the list and then
     * loads nothing.
     */
    public void showNotebook(String notebookId, boolean reload) {
        boolean alreadyViewingNotes = (viewType == 0);
        viewType = 0;
        boolean alreadyViewingNotebook = ((notebookId != null) && notebookId.equals(this.notebookId));
        this.notebookId = notebookId;
        if (!alreadyViewingNotes || !alreadyViewingNotebook) {
            finishActionMode();
            setEmptyMessage(0);
            notesAdapter.setComparator(NotebookUtils.comparatorFor(NoteSortDialogFragment.getNoteSortOrder(requireContext())));
            bannerAdapter.setBannerEnabled(false);
        }
        if (!alreadyViewingNotes || !alreadyViewingNotebook || reload) {
            loadNotes(!alreadyViewingNotes || !alreadyViewingNotebook);
        }
        dismissSnackbar();
    }

    /**
     * The sticky signal is removed only when no load is running. A signal that arrives mid-load
     * therefore survives, and onNotesLoaded replays it.
     */
    public void onEventMainThread(NoteFeed.NotesChangedSignal event) {
        if (!isShowingProgress()) {
            EventBus.getDefault().removeStickyEvent(event);
        }
        applyNoteFeedChanges();
    }

    /**
     * Like showAllNotes, but it always sorts with the fixed comparator for 4 instead of the saved
     * order.
     */
    public void showRecentNotes(boolean reload) {
        boolean alreadyViewingRecent = (viewType == 4);
        viewType = 4;
        notebookId = null;
        if (!alreadyViewingRecent) {
            finishActionMode();
            setEmptyMessage(0);
            notesAdapter.setComparator(NotebookUtils.comparatorFor(4));
            bannerAdapter.setBannerEnabled(false);
        }
        if (!alreadyViewingRecent || reload) {
            loadNotes(!alreadyViewingRecent);
        }
        dismissSnackbar();
    }

    /**
     * Like showAllNotes, but with the starred empty text.
     */
    public void showStarredNotes(boolean reload) {
        boolean alreadyViewingStarredNotes = (viewType == 1);
        viewType = 1;
        notebookId = null;
        if (!alreadyViewingStarredNotes) {
            finishActionMode();
            setEmptyMessage(1);
            notesAdapter.setComparator(NotebookUtils.comparatorFor(NoteSortDialogFragment.getNoteSortOrder(requireContext())));
            bannerAdapter.setBannerEnabled(false);
        }
        if (!alreadyViewingStarredNotes || reload) {
            loadNotes(!alreadyViewingStarredNotes);
        }
        dismissSnackbar();
    }

    /**
     * Like showAllNotes, but it uses the fixed comparator for 7, turns the banner on and shows the
     * trash-empty text.
     */
    public void showTrashNotes(boolean reload) {
        boolean alreadyViewingTrashedNotes = (viewType == 5);
        viewType = 5;
        notebookId = null;
        if (!alreadyViewingTrashedNotes) {
            finishActionMode();
            setEmptyMessage(2);
            notesAdapter.setComparator(NotebookUtils.comparatorFor(7));
            bannerAdapter.setBannerEnabled(true);
        }
        if (!alreadyViewingTrashedNotes || reload) {
            loadNotes(!alreadyViewingTrashedNotes);
        }
        dismissSnackbar();
    }

    /**
     * Like showAllNotes, but for notes that are in no notebook.
     */
    public void showUnfiledNotes(boolean reload) {
        boolean alreadyViewingUnfiledNotes = (viewType == 2);
        viewType = 2;
        notebookId = null;
        if (!alreadyViewingUnfiledNotes) {
            finishActionMode();
            setEmptyMessage(0);
            notesAdapter.setComparator(NotebookUtils.comparatorFor(NoteSortDialogFragment.getNoteSortOrder(requireContext())));
            bannerAdapter.setBannerEnabled(false);
        }
        if (!alreadyViewingUnfiledNotes || reload) {
            loadNotes(!alreadyViewingUnfiledNotes);
        }
        dismissSnackbar();
    }

    /**
     * The comparator for the new order is applied in whichever view is showing.
     */
    public void onEventMainThread(NoteSortOrderChangedEvent event) {
        notesAdapter.setComparator(NotebookUtils.comparatorFor(event.sortOrder));
    }

    public void onEventMainThread(NoteCreated event) {
        // Each previously selected id is removed and its row notified, so it loses its activated
        // state. This happens before the new note becomes the only selection.
        for (Iterator<String> it = selectedNoteIds.iterator(); it.hasNext(); ) {
            String id = it.next();
            it.remove();
            RepoAccess.NoteEntry note = notesAdapter.getNote(id);
            int position = notesAdapter.getPosition(note); // Here, we find position using id.
            notesAdapter.notifyItemChanged(position);
        }
        // The new note is posted to the feed and applied right away instead of waiting for a
        // signal, so its position is known for the scroll that follows.
        RepoAccess.NoteEntry note = event.note;
        selectedNoteIds.add(note.getId());
        NoteFeed.getInstance().post(new NoteFeed.NoteAdded(note));
        applyNoteFeedChanges();
        layoutManager.scrollToPosition(notesAdapter.getPosition(note));
    }

    /**
     * Pending feed changes are applied first, so the selected notes are likely present in the list
     * before the action mode shows their count.
     */
    public void onEventMainThread(NotesSelected event) {
        for (Note note : event.notes) {
            selectedNoteIds.add(note.getId());
        }
        applyNoteFeedChanges();
        startActionMode();
    }

    /**
     * Several notes give a message with their count. One note gives its name, or the untitled
     * label when the name is empty. The snackbar lasts 5000 ms and is stored so later view
     * switches or an action mode can dismiss it. Undo restores the same notes.
     */
    public void onEventMainThread(final NotesTrashed event) {
        String msg;
        if (event.notes.length > 1) {
            msg = getString(R.string.trash_multiple_notes, event.notes.length);
        } else {
            String name = event.notes[0].getName();
            if (name.equals("")) {
                msg = getString(R.string.trash_single_note, getString(R.string.untitled_note));
            } else {
                msg = getString(R.string.trash_single_note, event.notes[0].getName());
            }
        }
        snackbar = Snackbar.make(requireView(), msg, 5000)
                .setAction(R.string.menu_item_undo_title, (view) -> undoTrash(event, view));
        snackbar.show();
    }

    /**
     * A single restored note gets an Open action that uses the untitled label when the name is
     * empty. Several notes get a plain message with their count. Neither snackbar is stored.
     */
    public void onEventMainThread(final NotesRestored event) {
        if (event.notes.length == 1) {
            String name = event.notes[0].getName();
            if (name.isEmpty()) {
                name = getString(R.string.untitled_note);
            }
            Snackbar.make(requireView(), getString(R.string.restore_single_note, name), 5000)
                    .setAction(R.string.open, (view) -> openRestoredNote(event, view))
                    .show();
        } else {
            Snackbar.make(requireView(), getString(R.string.restore_multiple_notes,
                    event.notes.length), 5000)
                    .show();
        }
    }
}
