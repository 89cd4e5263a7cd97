/*
 * Retained fragment that lists the pages of the editor's note as a one-column grid. Tapping a page
 * jumps to it. A long press selects pages, which starts a contextual action mode for deleting
 * pages or selecting all. Long-press dragging the single selected page moves it, with an undo
 * snackbar. The inner adapter owns the item models built from the session's page ids, the
 * selection set, and a composite of thumbnail render subscriptions. The view model comes from the
 * host activity through PageViewModelOwner each time the view is created. Thumbnails load from the
 * thumbnail cache, or are rendered on a shared background pool and then handed to the image
 * loader.
 */
package com.aldabex.take.notes.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.databinding.DialogPickPageBinding;
import app.databinding.PageGridBinding;
import app.databinding.PageGridItemBinding;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.snackbar.Snackbar;
import com.aldabex.take.notes.R;
import com.aldabex.take.notes.application.AbstractApp;
import com.aldabex.take.notes.binding.viewmodel.ItemViewModel;
import com.aldabex.take.notes.binding.viewmodel.PageViewModel2;
import com.aldabex.take.notes.database.ThumbnailManager;

import androidx.appcompat.view.ActionMode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;

import coil.request.ImageRequest;

import coil.util.CoilUtils;

import rx.Observable;
import rx.Observer;
import rx.Scheduler;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class PageGridFragment extends BaseToolbarFragment {

    private static final String fragmentTag = PageGridFragment.class.getName();

    /**
     * This static pool is sized to the processor count and shared by every instance. Only the
     * thumbnail renders in PageViewHolder run on it.
     */
    private static final Scheduler backgroundScheduler = Schedulers.from(Executors.newFixedThreadPool(
            Runtime.getRuntime().availableProcessors()));

    private PageGridAdapter adapter;
    private PageViewModel2 viewModel;
    private RecyclerView recyclerView;
    private ItemTouchHelper itemTouchHelper;
    private ActionMode actionMode;
    private Snackbar snackbar;

    private final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.action_mode_page_grid_item_long_press, menu);
            menus.MenuTint.tintIcons(menu, getHostActivity().getMenuIconColors());
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_item_delete:
                    DeletePagesDialog.newInstance().show(
                            getChildFragmentManager(), DeletePagesDialog.class.getName());
                    return true;
                case R.id.menu_item_select_all:
                    adapter.selectAll();
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Both items are disabled once every page is selected. With 5 pages, selecting 5
            // disables delete and select-all, while selecting 4 leaves both enabled.
            final int count = adapter.getSelectedCount();
            final int total = viewModel.getPageCount();

            mode.setTitle(getResources().getQuantityString(R.plurals.page_grid_action_mode_title,
                    count, count));

            menu.findItem(R.id.menu_item_delete).setEnabled(count != total);
            menu.findItem(R.id.menu_item_select_all).setEnabled(count != total);

            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // This runs whenever the mode ends. Clearing the selection returns clicks to
            // jump-to-page behaviour in onItemClick.
            actionMode = null;
            adapter.clearSelection();
        }
    };

    /**
     * Returns null when the container holds no fragment or holds a different fragment type.
     */
    public static PageGridFragment find(NoteEditorActivity2 activity) {
        Fragment f = activity.getSupportFragmentManager().findFragmentById(
                R.id.page_grid_fragment);
        return (f instanceof PageGridFragment) ? (PageGridFragment)f : null;
    }

    private boolean handleJumpToPage(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == R.id.menu_item_jump_to_page) {
            PickPageDialog.newInstance().show(
                    getChildFragmentManager(), PickPageDialog.class.getName());
            return true;
        }
        return false;
    }

    /**
     * The grid replaces whatever is in the page_grid_fragment container and goes onto the back
     * stack under fragmentTag, so pressing back removes it again.
     */
    public static void show2(NoteEditorActivity2 activity) {
        activity.getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .replace(R.id.page_grid_fragment, new PageGridFragment())
                .addToBackStack(fragmentTag)
                .commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        
        // The instance is retained, so the adapter, its selection and its touch helper are built
        // only once. Recreated views reattach them in createContentView.
        if (adapter == null) {
            adapter = new PageGridAdapter(new PageSelectionListener() {
                @Override
                public void onPositionChanged(int position) {
                    // The item's count is its page index, so the view model moves to that page
                    // before finishWithResult is called.
                    viewModel.goToPage(position);
                    finishWithResult();
                }

                @Override
                public void onSelectionChanged() {
                    // The first selection starts the action mode and dismisses any pending
                    // move-undo snackbar. Later changes only refresh the title and menu. When the
                    // selection becomes empty, the mode is finished, and onDestroyActionMode then
                    // clears it.
                    if (adapter.getSelectedCount() > 0) {
                        if (actionMode == null) {
                            actionMode = startContextualActionMode(
                                    actionModeCallback);
                            if (snackbar != null) {
                                snackbar.dismiss();
                                snackbar = null;
                            }
                        } else {
                            actionMode.invalidate();
                        }
                    } else {
                        if (actionMode != null) {
                            actionMode.finish();
                        }
                    }
                }
            });
            itemTouchHelper = new ItemTouchHelper(
                    adapter.touchCallback);
        }
    }

    public void scrollToPosition(int index) {
        recyclerView.scrollToPosition(index);
    }

    /**
     * Whatever requireActivity() returns must implement PageViewModelOwner, or the cast throws
     * ClassCastException. Without a view model and session nothing is reloaded, and the adapter
     * keeps what it already held.
     */
    void syncWithViewModel() {
        // The view model is fetched again on every view creation, so the grid always reads from
        // the host's current instance.
        final PageViewModelOwner host =
                (PageViewModelOwner) requireActivity();

        viewModel = host.getViewModel();
        if (viewModel != null && viewModel.getSession() != null) {
            adapter.reload();
            recyclerView.scrollToPosition(viewModel.getPageIndex());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This is final teardown of the retained fragment. Unsubscribing the composite cancels
        // every pending thumbnail render, and any subscription added afterwards is unsubscribed
        // immediately.
        adapter.disposables.unsubscribe();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The retained adapter and touch helper are detached from the RecyclerView being
        // destroyed. The action mode is dropped along with the old view, but the selection stays
        // in the adapter.
        recyclerView.setAdapter(null);
        itemTouchHelper.attachToRecyclerView(null);
        actionMode = null;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar.inflateMenu(R.menu.ab_page_grid);
        menus.MenuTint.tintIcons(toolbar.getMenu(), getHostActivity().getMenuIconColors());
        toolbar.setOnMenuItemClickListener(item -> {
            return handleJumpToPage(item);
        });
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // A selection that survived recreation inside the retained adapter gets its contextual
        // action mode started again.
        if (adapter.getSelectedCount() > 0 && actionMode == null) {
            actionMode = startContextualActionMode(actionModeCallback);
        }
    }

    @Override
    public String getResultKey() {
        return fragmentTag;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        final PageGridBinding binding = PageGridBinding.inflate(
                inflater, container, false);

        recyclerView = binding.recyclerView;
        recyclerView.setHasFixedSize(true);
        // The grid uses a span count of 1, so pages stack in a single column.
        recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 1));
        recyclerView.setAdapter(adapter);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // This runs after the adapter is attached, so the reload's notifyDataSetChanged and the
        // scroll apply to the new RecyclerView.
        syncWithViewModel();

        return binding.getRoot();
    }

    public static class DeletePagesDialog extends BaseDialogFragment {

        public static DeletePagesDialog newInstance() {
            return new DeletePagesDialog();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The dialog is shown through getChildFragmentManager, so the parent fragment is this
            // grid. The count is read only once, when the dialog is built.
            final PageGridFragment host = (PageGridFragment) getParentFragment();
            final int count = host.adapter.getSelectedCount();

            return new MaterialDialog.Builder(requireContext())
                    .title(
                            R.string.delete_permanently_dialog_title)
                    .content(
                            getResources().getQuantityString(
                                    R.plurals.delete_pages_dialog_text,
                                    count,
                                    count))
                    .positiveText(R.string.btn_delete).negativeText(
                            R.string.cancel).onPositive(
                            (dialog, which) -> onDeleteConfirmed(host, dialog, which))
                    .build();
        }

        private static void onDeleteConfirmed(
                PageGridFragment host,
                MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
            host.adapter.deleteSelected();
        }
    }

    public static class PickPageDialog extends BaseDialogFragment {

        private NumberPicker numberPicker;

        public static PickPageDialog newInstance() {
            return new PickPageDialog();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            // This keeps the picker's value across recreation. onCreateDialog reads it back before
            // it falls back to the current page.
            outState.putInt("CUR_NUM_KEY", numberPicker.getValue());
            super.onSaveInstanceState(outState);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final DialogPickPageBinding binding = DialogPickPageBinding.inflate(
                    LayoutInflater.from(requireContext()));
            numberPicker = binding.picker;

            final PageGridFragment host = (PageGridFragment) getParentFragment();
            MaterialDialog dialog = new MaterialDialog.Builder(requireContext())
                    .title(R.string.pick_page_dialog_title)
                    .customView(binding.getRoot(), true)
                    .positiveText(R.string.ok).negativeText(R.string.cancel).onPositive(
                            (dialog1, which) -> onPickPage(host, dialog1, which))
                    .build();

            // The picker works with 1-based page numbers. With 10 pages the range is 1 to 10, and
            // current page index 3 shows as 4.
            numberPicker.setMinValue(1);
            numberPicker.setMaxValue(host.viewModel.getPageCount());

            numberPicker.setValue(savedInstanceState != null && savedInstanceState.containsKey(
                    "CUR_NUM_KEY") ? savedInstanceState.getInt("CUR_NUM_KEY") : host.viewModel
                    .getPageIndex() + 1);

            return dialog;
        }

        private void onPickPage(PageGridFragment host, MaterialDialog dialog,
                                com.afollestad.materialdialogs.DialogAction which
        ) {
            // The value is turned back into a 0-based index, so picking 4 scrolls to position 3.
            // This only scrolls the grid and does not change the current page.
            host.scrollToPosition(numberPicker.getValue() - 1);
        }
    }

    public interface PageSelectionListener {

        void onPositionChanged(int index);

        void onSelectionChanged();
    }

    public interface PageViewModelOwner {

        PageViewModel2 getViewModel();
    }

    /**
     * Each item's count must equal its position, because clicks, deletes and thumbnail rendering
     * all use count as the page index. updateIndices restores this after moves and deletions.
     */
    class PageGridAdapter extends RecyclerView.Adapter<PageGridAdapter.PageViewHolder> {

        private final List<ItemViewModel> items = new ArrayList<>();
        private PageSelectionListener listener;
        private CompositeSubscription disposables = new CompositeSubscription();
        private Set<ItemViewModel> selectedItems = new HashSet<>();

        public PageGridAdapter(PageSelectionListener listener) {
            this.listener = listener;
        }

        private void onItemClick(ItemViewModel item, View ignoredView) {
            // With nothing selected, a click jumps to the page. Once anything is selected, clicks
            // toggle membership in the selection instead.
            if (selectedItems.isEmpty()) {
                listener.onPositionChanged(item.getCount());
            } else {
                item.toggleChecked();
                if (item.isChecked()) {
                    selectedItems.add(item);
                } else {
                    selectedItems.remove(item);
                }
                listener.onSelectionChanged();
            }
        }

        private boolean onItemLongClick(ItemViewModel item, View v) {
            // An item that is already checked is left alone. Returning true consumes the long
            // click.
            if (!item.isChecked()) {
                item.setChecked(true);
                selectedItems.add(item);
                listener.onSelectionChanged();
            }

            return true;
        }

        private boolean moveItem(int from, int to) {
            // Returning false tells ItemTouchHelper that nothing moved. Otherwise, moving from 2
            // to 0 turns [a,b,c] into [c,a,b].
            if (from == to) {
                return false;
            }

            ItemViewModel item = items.remove(from);
            items.add(to, item);

            notifyItemMoved(from, to);

            return true;
        }

        /**
         * The list is rebuilt from the session's page ids, in order. Each item gets its index,
         * plus whether that index is the view model's current page.
         */
        private void reload() {
            items.clear();

            final int curIndex = viewModel.getPageIndex();
            final List<String> titles = viewModel.getSession().copyPageIds();
            for (int index = 0, len = titles.size(); index < len; ++index) {
                items.add(new ItemViewModel(
                        titles.get(index), index, curIndex == index));
            }

            notifyDataSetChanged();
        }

        private void updateIndices() {
            for (int index = 0, len = items.size(); index < len; ++index) {
                items.get(index).setCount(index);
            }
        }

        public void clearSelection() {
            for (ItemViewModel item : selectedItems) {
                item.setChecked(false);
            }
            selectedItems.clear();
        }

        public void deleteSelected() {
            // The page indices are copied before the asynchronous delete. Iterating a HashSet
            // gives no fixed order, so selecting pages 1 and 3 can produce either {1,3} or {3,1}.
            int[] indices = new int[adapter.getSelectedCount()];
            int counter = 0;
            for (ItemViewModel item : adapter.selectedItems) {
                indices[counter++] = item.getCount();
            }

            viewModel.deletePagesWithCallback(new PageViewModel2.Callback() {
                @Override
                public void onSuccess() {
                    // Each selected item is removed at its current position, and then everything
                    // is renumbered. With 5 pages, deleting 1 and 3 leaves counts 0, 1, 2.
                    for (ItemViewModel item : adapter.selectedItems) {
                        int index = items.indexOf(item);
                        items.remove(index);
                        notifyItemRemoved(index);
                    }
                    clearSelection();
                    updateIndices();
                    listener.onSelectionChanged();
                }

                @Override
                public void onFailure() {
                    // On failure the list is rebuilt from the session, which discards any partial
                    // local state.
                    reload();
                    clearSelection();
                    listener.onSelectionChanged();
                }
            }, indices);
        }

        public int getSelectedCount() {
            return selectedItems.size();
        }

        @Override
        public void onBindViewHolder(PageViewHolder holder, int position) {
            ItemViewModel item = items.get(position);
            holder.bind(item);
            // Holders are recycled, so both listeners are set again on every bind, capturing the
            // item at this position.
            holder.itemView.setOnClickListener(v -> onItemClick(item, v));
            holder.itemView.setOnLongClickListener(v -> onItemLongClick(item, v));
        }

        @Override
        public PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PageViewHolder(PageGridItemBinding.inflate(
                    LayoutInflater.from(parent.getContext()), parent, false));
        }

        public void selectAll() {
            for (ItemViewModel item : items) {
                item.setChecked(true);
                selectedItems.add(item);
            }
            listener.onSelectionChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * This callback follows one drag from start to finish. fromPos is where the drag started,
         * toPos is the last target, and moved records whether any step happened. The view model is
         * told only when the item is dropped.
         */
        ItemTouchHelper.Callback touchCallback = new ItemTouchHelper.Callback() {

            int fromPos;

            int toPos;

            int actionState = ItemTouchHelper.ACTION_STATE_IDLE;

            boolean moved = false;

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView,
                          RecyclerView.ViewHolder viewHolder) {
                if (viewHolder instanceof PageViewHolder) {
                    final PageViewHolder holder = (PageViewHolder) viewHolder;
                    // Dragging is allowed only when exactly one item is selected and it is this
                    // holder's item. Everything else returns 0, which means no drag. With more
                    // than one item selected, a message is shown instead.
                    if (selectedItems.size() == 1 && holder.binding.getGridItemViewModel()
                            .isChecked()) {
                        return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.DOWN | ItemTouchHelper.UP
                                | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
                    }
                    if (selectedItems.size() > 1) {
                        showToast(R.string.multi_page_move_msg);
                    }
                }
                return 0;
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);

                // A drag that ends after at least one step is sent to the view model as a single
                // move. Dragging from 2 through 3 to 4 leaves fromPos 2 and toPos 4, which gives
                // one requestPageMove(2, 4).
                if (this.actionState == ItemTouchHelper.ACTION_STATE_DRAG
                        && actionState == ItemTouchHelper.ACTION_STATE_IDLE
                        && viewHolder == null
                        && moved) {

                    // A drag that ends where it started does not reach the view model and shows no
                    // snackbar.
                    if (fromPos != toPos) {
                        viewModel.requestPageMove(fromPos, toPos);
                        updateIndices();

                        // The swapped arguments reverse the move. A move from 2 to 4 is undone
                        // with undoMove(4, 2).
                        final int savedTo = toPos;
                        final int savedFrom = fromPos;
                        snackbar = Snackbar.make(getView(),
                                R.string.page_moved_msg,
                                Snackbar.LENGTH_LONG).setAction(
                                R.string.menu_item_undo_title, (v) -> undoMove(savedTo, savedFrom, v));
                        snackbar.show();
                    }
                    clearSelection();
                    listener.onSelectionChanged();

                    moved = false;
                    fromPos = toPos = 0;
                }

                // Starting a new drag resets moved, so the next onMoved records a fresh fromPos.
                if (this.actionState == ItemTouchHelper.ACTION_STATE_IDLE
                        && actionState == ItemTouchHelper.ACTION_STATE_DRAG
                        && viewHolder != null) {
                    moved = false;
                }

                // The previous state is stored here, so the next call can detect the drag-to-idle
                // and idle-to-drag transitions.
                this.actionState = actionState;
            }

            // This undoes a move in both places: the adapter list, then the view model. The counts
            // are then renumbered to match.
            private void undoMove(int fromPos, int toPos, View view) {
                moveItem(fromPos, toPos);
                viewModel.requestPageMove(fromPos, toPos);
                updateIndices();
            }

            @Override
            public boolean onMove(RecyclerView recyclerView,
                             RecyclerView.ViewHolder viewHolder,
                             RecyclerView.ViewHolder target
            ) {
                // moveItem reorders the list at every step of the drag, but the view model only
                // learns of the move when the item is dropped.
                return moveItem(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            }

            @Override
            public void onMoved(RecyclerView recyclerView,
                          RecyclerView.ViewHolder viewHolder, int fromPos,
                          RecyclerView.ViewHolder target, int toPos, int x, int y
            ) {
                super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
                // Only the first step of a drag sets fromPos. Every later step just moves toPos.
                if (!moved) {
                    this.fromPos = fromPos;
                }
                this.toPos = toPos;
                this.moved = true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // isItemViewSwipeEnabled returns false, so this is not reached through swipe
                // gestures.
                throw new IllegalStateException("Swiping not supported");
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                return false;
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return true;
            }
        };

        class PageViewHolder extends RecyclerView.ViewHolder {

            PageGridItemBinding binding;

            Subscription thumbnailSubscription;

            public PageViewHolder(PageGridItemBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }

            public void bind(ItemViewModel item) {
                binding.setGridItemViewModel(item);
                binding.setPageViewModel(viewModel);
                binding.executePendingBindings();

                // Removing the subscription from a CompositeSubscription also unsubscribes it, so
                // a render queued for the recycled item no longer delivers.
                if (thumbnailSubscription != null) {
                    disposables.remove(thumbnailSubscription); // clear any previous pending task
                    thumbnailSubscription = null;
                }

                // Cancelling any image request still targeting this view stops an earlier item's
                // thumbnail from landing on it.
                CoilUtils.clear(binding.pageImage);

                final ThumbnailManager.ThumbnailInfo info = AbstractApp.getThumbnailUtils().getThumbnailIfPresent(
                        item.getTitle());

                // A cached thumbnail goes straight to the image loader. The versioned memory cache
                // key keeps an outdated bitmap from being reused.
                if (info != null) {
                    AbstractApp.getImageLoader().enqueue(new ImageRequest.Builder(requireContext())
                            .data(info)
                            .placeholder(R.color.white)
                            .lifecycle(getViewLifecycleOwner())
                            .memoryCacheKey(info.getVersionedKey())
                            .target(binding.pageImage)
                            .build());
                } else {
                    // With no cached thumbnail, the view shows white first. defer makes sure the
                    // render only starts on the background pool once the subscription begins.
                    final Context ctx = itemView.getContext();
                    binding.pageImage.setImageDrawable(
                            androidx.core.content.ContextCompat.getDrawable(ctx, R.color.white));
                    thumbnailSubscription = Observable.defer(
                                    () -> createThumbnail(item))
                            .subscribeOn(backgroundScheduler)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    new Observer<ThumbnailManager.ThumbnailInfo>() {
                                        @Override
                                        public void onNext(ThumbnailManager.ThumbnailInfo info) {
                                            AbstractApp.getImageLoader().enqueue(
                                                    new ImageRequest.Builder(requireContext())
                                                            .data(info)
                                                            .placeholder(R.color.white)
                                                            .lifecycle(getViewLifecycleOwner())
                                                            .memoryCacheKey(
                                                                    info.getVersionedKey())
                                                            .target(
                                                                    binding.pageImage)
                                                            .build());
                                        }

                                        // When rendering fails, the white placeholder is left in
                                        // place.
                                        @Override
                                        public void onError(Throwable e) {
                                        }

                                        @Override
                                        public void onCompleted() {
                                        }
                                    });

                    disposables.add(thumbnailSubscription);
                }
            }

            private Observable<ThumbnailManager.ThumbnailInfo> createThumbnail(ItemViewModel item) {
                // The page is fetched by the item's count, so the counts must match the session's
                // order. This is why moves and deletes call updateIndices.
                return ThumbnailManager.renderThumbnail(
                        viewModel.getSession().getPage(item.getCount(), false));
            }
        }
    }
}
