/*
 * Shows a single-choice drawer list of five fixed note groups followed by the user's notebooks,
 * and posts every selection on the EventBus. A MergeAdapter supplies the rows: nine fixed views
 * (header, group rows, dividers, notebook section header), then a sorted NotebookAdapter, so
 * notebook list positions are offset by nine. currentNotebookId holds the selection;
 * selectNotebook routes it to one select method, which checks the row, may scroll and posts the
 * matching event. A long press opens a popup menu whose rename and delete actions finish later
 * through dialog events, so the pressed notebook id is kept until those events arrive or the menu
 * is dismissed without an action. Notebook data comes from the view model, and selection and
 * long-press state are carried across recreation in the saved state bundle.
 */
package com.aldabex.take.notes.ui

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.databinding.DrawerMainHeaderBinding
import app.databinding.ListDividerLightBinding
import app.databinding.ListHeaderNotebooksBinding
import app.databinding.NotebookListBinding
import app.databinding.NotebookListItemBinding
import app.databinding.NotebookListStdViewBinding
import com.aldabex.notes.data.Notebook
import com.aldabex.notes.data.NotebookUtils
import com.aldabex.take.notes.R
import com.aldabex.take.notes.application.getRepo
import com.aldabex.take.notes.binding.viewmodel.ExportFormat
import com.aldabex.take.notes.ui.utils.viewModel
import com.aldabex.take.notes.utils.AnalyticsEvents
import com.aldabex.take.notes.utils.DebugFlags
import com.aldabex.take.notes.utils.ItemUtils
import com.aldabex.take.notes.utils.SortedArrayAdapter
import events.AllNotesSelectedEvent
import events.NotebookSortOrderChangedEvent
import events.NewNotebookEvent
import events.NotebookCreatedEvent
import events.NotebookSelectedEvent
import events.NotebooksDeletedEvent
import events.RecentNotesSelectedEvent
import events.NotebookDeleteConfirmedEvent
import events.RenameNotebookEvent
import events.StarredNotesSelectedEvent
import events.TrashedNotesSelectedEvent
import events.UnfiledNotesSelectedEvent
import events.ClearLongPressEvent
import events.ClearSelectionEvent
import task.NotebookCreateTask
import task.NotebookDeleteTask
import task.TaskManager
import de.greenrobot.event.EventBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import merge.MergeAdapter
import java.util.ArrayList

class NotebookListFragment : ProgressSwitcherFragment(), AdapterView.OnItemClickListener {
    /**
     * True while the view model reports a null list; selectNotebook then stores an unknown id
     * instead of falling back, so the id can be resolved once the list arrives.
     */
    private var awaitingNotebookList = false
    private lateinit var notebookAdapter: NotebookAdapter
    /**
     * Holds either one of the five group ids matched in selectNotebook or a notebook id.
     */
    private var currentNotebookId: String = "recent_notes"
    private var longPressMenu: PopupMenu? = null
    /**
     * Non-null only between a long press and the end of its action; while set, the pressed row
     * stays checked and onNotebooksChanged does not reselect.
     */
    private var longPressedNotebookId: String? = null
    /**
     * Set only from saved state; tells onResume to reopen the popup once the pressed row has a
     * view.
     */
    private var longPressMenuShowing = false
    private lateinit var listView: ListView
    /**
     * Set when a menu item is chosen, so the popup's dismiss listener does not discard the
     * long-press state before the dialog reports back.
     */
    private var longPressActionTaken = false

    private val viewModel: NotebookListViewModel by viewModel { NotebookListViewModel() }

    /**
     * Ends a long press and moves the check mark back to the current selection. The id is nulled
     * before dismiss, so the dismiss listener's call back into this method finds it null and
     * returns. The select methods reached through selectNotebook also re-enter here and return for
     * the same reason.
     */
    private fun clearLongPressState() {
        if (longPressedNotebookId != null) {
            longPressedNotebookId = null
            longPressActionTaken = false
            longPressMenu?.dismiss()
            // Reselects without scrolling and posts a selection event marked as not a user action.
            selectNotebook(currentNotebookId, false, false)
        }
    }

    /**
     * Leaves the long-press state in place; it ends when removeNotebook runs or a clear event
     * arrives.
     */
    private fun showDeleteNotebookDialog() {
        val notebook = notebookAdapter.findNotebookById(longPressedNotebookId)
        if (notebook != null) {
            DeleteNotebookConfirmationDialogFragment.create(notebook.id)
                .show(parentFragmentManager, DeleteNotebookConfirmationDialogFragment::class.java.name)
        }
    }

    private fun showExportNotebookDialog() {
        val notebook = notebookAdapter.findNotebookById(longPressedNotebookId)
        if (notebook != null) {
            ExportMultipleDialogFragment.newInstanceForNotebook(ExportFormat.PDF, notebook.id)
                .show(parentFragmentManager, ExportMultipleDialogFragment::class.java.name)
            // Export needs no answer from the dialog, so the long-press state ends at once, unlike
            // rename and delete.
            clearLongPressState()
        }
    }

    private fun showRenameNotebookDialog() {
        val notebook = notebookAdapter.findNotebookById(longPressedNotebookId)
        if (notebook != null) {
            RenameNotebookDialogFragment.create(notebook.name)
                .show(parentFragmentManager, RenameNotebookDialogFragment::class.java.name)
        }
    }

    private fun postNotebookEvent(title: String) {
        // Creates the notebook asynchronously; the result comes back as NotebookCreatedEvent.
        TaskManager.getInstance().submit(requireActivity(), NotebookCreateTask(title))
    }

    private fun onSortButtonClick(view: View) {
        NotebookSortDialogFragment.newInstance().show(parentFragmentManager, NotebookSortDialogFragment::class.java.name)
        AnalyticsEvents.logType("sort notebooks")
    }

    private fun onNewNotebookButtonClick(view: View) {
        NewNotebookDialogFragment.newInstance().show(parentFragmentManager, NewNotebookDialogFragment::class.java.name)
        AnalyticsEvents.logType("new notebook")
    }

    /**
     * Returning true consumes the long press so no item click follows it; presses on the fixed
     * rows are not consumed.
     */
    private fun onNotebookLongPress(parent: AdapterView<*>?, v: View, i: Int, l: Long): Boolean {
        if (isNotebookPosition(i)) {
            showLongPressMenu(toNotebookIndex(i), v)
            return true
        }
        return false
    }

    /**
     * A null list means the view model is still loading, so progress is shown and selection waits.
     * With a list, the adapter is refilled and the current id reselected with scrolling, which
     * also resolves an id stored while waiting. Example: after recreation with a notebook id saved
     * and an empty adapter, selectNotebook only stores the id; when the list arrives, this call
     * selects that notebook's row.
     */
    private fun onNotebooksChanged(list: List<Notebook>?) {
        if (list == null) {
            awaitingNotebookList = true
            showProgress()
        } else {
            awaitingNotebookList = false
            notebookAdapter.replaceNotebooks(list)
            showContent()
            // Skipped during a long press so the pressed row keeps its check mark.
            if (longPressedNotebookId == null) {
                selectNotebook(currentNotebookId, false, true)
            }
        }
    }

    private fun loadNotebooks() {
        viewModel.refresh()
    }

    private fun renameLongPressedNotebook(title: String) {
        // Captured first because clearLongPressState below nulls longPressedNotebookId.
        val renamedNotebookId = longPressedNotebookId
        val notebook = notebookAdapter.findNotebookById(renamedNotebookId)
        if (notebook != null) {
            // The adapter's item is changed in place and redrawn at once, while the repository
            // write runs on the IO dispatcher within the lifecycle scope.
            notebook.name = title
            lifecycleScope.launch(Dispatchers.IO) {
                getRepo().updateNotebook(notebook)
            }
            notebookAdapter.notifyDataSetChanged()
        }
        clearLongPressState()
        // Scrolling is requested only when the renamed notebook is the one currently selected.
        selectNotebook(currentNotebookId, false, currentNotebookId == renamedNotebookId)
    }

    /**
     * Does nothing when the row already lies between the first and last visible positions.
     * Otherwise it animates, or, with a zero duration, puts the row at the top at once, as
     * onResume needs before it looks up the row's view.
     */
    private fun scrollToListPosition(position: Int, smoothScroll: Boolean) {
        if (position < listView.firstVisiblePosition || position > listView.lastVisiblePosition) {
            if (smoothScroll) listView.smoothScrollToPosition(position)
            else listView.smoothScrollToPositionFromTop(position, 0, 0)
        }
    }

    private fun selectAllNotes(isUserAction: Boolean, shouldScrollToSelection: Boolean) {
        clearLongPressState()
        currentNotebookId = "all_notes"
        // Fixed rows: 0 header, 1 recent, 2 starred, 3 all, 4 unfiled, 5 divider, 6 trash, 7
        // divider, 8 notebook header.
        listView.setItemChecked(3, true)
        if (shouldScrollToSelection) scrollToListPosition(3, true)
        EventBus.getDefault().post(AllNotesSelectedEvent(isUserAction))
    }

    private fun selectNotebookAt(notebookPos: Int, isUserAction: Boolean, shouldScrollToSelection: Boolean) {
        clearLongPressState()
        // Asserted non-null; callers pass an index taken from a click on a notebook row or from
        // indexOfNotebook.
        val notebook = notebookAdapter.getItem(notebookPos)!!
        currentNotebookId = notebook.id
        // Adapter index 0 maps to list row 9.
        val listPos = toListPosition(notebookPos)
        listView.setItemChecked(listPos, true)
        if (shouldScrollToSelection) scrollToListPosition(listPos, true)
        EventBus.getDefault().post(NotebookSelectedEvent(notebook, isUserAction))
    }

    private fun selectRecentNotes(isUserAction: Boolean, shouldScrollToSelection: Boolean) {
        clearLongPressState()
        currentNotebookId = "recent_notes"
        listView.setItemChecked(1, true)
        if (shouldScrollToSelection) scrollToListPosition(1, true)
        EventBus.getDefault().post(RecentNotesSelectedEvent(isUserAction))
    }

    private fun selectStarredNotes(isUserAction: Boolean, shouldScrollToSelection: Boolean) {
        clearLongPressState()
        currentNotebookId = "starred_notes"
        listView.setItemChecked(2, true)
        if (shouldScrollToSelection) scrollToListPosition(2, true)
        EventBus.getDefault().post(StarredNotesSelectedEvent(isUserAction))
    }

    private fun selectTrashedNotes(isUserAction: Boolean, shouldScrollToSelection: Boolean) {
        clearLongPressState()
        currentNotebookId = "trashed_notes"
        // Trash is row 6 because a divider takes row 5.
        listView.setItemChecked(6, true)
        if (shouldScrollToSelection) scrollToListPosition(6, true)
        EventBus.getDefault().post(TrashedNotesSelectedEvent(isUserAction))
    }

    private fun selectUnfiledNotes(isUserAction: Boolean, shouldScrollToSelection: Boolean) {
        clearLongPressState()
        currentNotebookId = "unfiled_notes"
        listView.setItemChecked(4, true)
        if (shouldScrollToSelection) scrollToListPosition(4, true)
        EventBus.getDefault().post(UnfiledNotesSelectedEvent(isUserAction))
    }

    /**
     * i is an adapter index. Checking the pressed row marks it during the press;
     * clearLongPressState later restores the previous selection's check.
     */
    private fun showLongPressMenu(i: Int, view: View) {
        listView.setItemChecked(toListPosition(i), true)
        val notebook = notebookAdapter.getItem(i)
        longPressedNotebookId = notebook?.id
        val popupMenu = PopupMenu(requireContext(), view, Gravity.END)
        popupMenu.menuInflater.inflate(R.menu.action_mode_notebook_list_item_long_press, popupMenu.menu)
        popupMenu.setOnMenuItemClickListener { onLongPressMenuItemClick(it) }
        popupMenu.setOnDismissListener { onLongPressMenuDismiss(it) }
        popupMenu.show()
        // Kept so onDestroy, clearLongPressState and onSaveInstanceState can tell whether a popup
        // is open.
        longPressMenu = popupMenu
    }

    private fun onLongPressMenuItemClick(item: MenuItem): Boolean {
        val itemId = item.itemId
        return when {
            itemId == R.id.action_mode_item_delete -> {
                // This keeps longPressedNotebookId after the dismiss listener runs. The rename and
                // delete dialogs report back through RenameNotebookEvent and NotebookDeleteConfirmedEvent,
                // and those handlers look up the notebook by that id.
                longPressActionTaken = true
                showDeleteNotebookDialog()
                true
            }
            itemId == R.id.action_mode_item_export -> {
                longPressActionTaken = true
                showExportNotebookDialog()
                true
            }
            itemId == R.id.action_mode_item_rename -> {
                longPressActionTaken = true
                showRenameNotebookDialog()
                true
            }
            else -> false
        }
    }

    /**
     * Runs on every dismissal, including after an item click and the dismiss inside
     * clearLongPressState; only a dismissal with no chosen action ends the long press.
     */
    private fun onLongPressMenuDismiss(popupMenu: PopupMenu) {
        longPressMenu = null
        if (!longPressActionTaken) clearLongPressState()
    }

    /**
     * Runs after delete confirmation. The adapter is not changed here; rows disappear when
     * NotebooksDeletedEvent reports success.
     */
    private fun removeNotebook() {
        val notebook = notebookAdapter.findNotebookById(longPressedNotebookId)
        var isCurrentNotebookRemoved = false
        if (notebook != null) {
            // Deleting the selected notebook moves the selection to recent notes and scrolls to
            // it; otherwise the current row is only re-checked.
            if (notebook.id == currentNotebookId) {
                currentNotebookId = "recent_notes"
                isCurrentNotebookRemoved = true
            }
            TaskManager.getInstance().submit(requireActivity(), NotebookDeleteTask(notebook))
        }
        clearLongPressState()
        selectNotebook(currentNotebookId, false, isCurrentNotebookRemoved)
    }

    // Notebook rows follow the nine fixed rows added in onViewCreated.
    private fun isNotebookPosition(i: Int): Boolean {
        return i >= 9
    }

    /**
     * Inverse of toListPosition: toNotebookIndex(9) is 0 and toListPosition(0) is 9.
     */
    private fun toNotebookIndex(i: Int): Int {
        return i - 9
    }

    private fun toListPosition(i: Int): Int {
        return i + 9
    }

    /**
     * Null while a group rather than a notebook is selected, as ItemUtils.isSpecialGroup decides.
     */
    val selectedNotebookId: String?
        get() = if (ItemUtils.isSpecialGroup(currentNotebookId)) null else currentNotebookId

    fun getListView(): ListView {
        return listView
    }

    /**
     * Dismisses an open popup so it does not outlive the fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        longPressMenu?.dismiss()
    }

    /**
     * Selects by id from inside or outside the fragment. Group ids go to their fixed rows; any
     * other id is looked up in the adapter. Example: an unknown id while awaitingNotebookList is
     * true is only stored, with no row checked and no event; the same id after loading falls back
     * to recent notes, scrolled into view, with a toast.
     */
    fun selectNotebook(notebookId: String, isUserAction: Boolean, shouldScrollToSelection: Boolean) {
        when (notebookId) {
            "recent_notes" -> {
                selectRecentNotes(isUserAction, shouldScrollToSelection)
                return
            }
            "starred_notes" -> {
                selectStarredNotes(isUserAction, shouldScrollToSelection)
                return
            }
            "all_notes" -> {
                selectAllNotes(isUserAction, shouldScrollToSelection)
                return
            }
            "unfiled_notes" -> {
                selectUnfiledNotes(isUserAction, shouldScrollToSelection)
                return
            }
            "trashed_notes" -> {
                selectTrashedNotes(isUserAction, shouldScrollToSelection)
                return
            }
            else -> {
                val i = notebookAdapter.indexOfNotebook(notebookId)
                if (i > -1) selectNotebookAt(i, isUserAction, shouldScrollToSelection)
                else if (awaitingNotebookList) currentNotebookId = notebookId
                else {
                    selectRecentNotes(isUserAction, true)
                    showLongToast(R.string.shortcut_error_notebook_does_not_exist)
                }
            }
        }
    }

    /**
     * If a long press was restored and its notebook is still in the adapter, its row is brought on
     * screen without animation, and the popup is reopened if it was showing. If the notebook is
     * gone, the long press is ended.
     */
    override fun onResume() {
        super.onResume()
        if (longPressedNotebookId != null) {
            val indexOfNotebook = notebookAdapter.indexOfNotebook(longPressedNotebookId!!)
            if (indexOfNotebook > -1) {
                val listPos = toListPosition(indexOfNotebook)
                scrollToListPosition(listPos, false)
                if (longPressMenuShowing) {
                    longPressMenuShowing = false
                    // The row's view may not exist until the list lays out after scrolling, so
                    // every pre-draw looks for it; the listener removes itself once it finds the
                    // view, then anchors the menu there.
                    listView.viewTreeObserver
                        .addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                            override fun onPreDraw(): Boolean {
                                // Child views are indexed from the first visible position: row 12
                                // with first visible position 10 is child 2.
                                val childAt = listView.getChildAt(listPos - listView.firstVisiblePosition)
                                if (childAt != null) {
                                    listView.viewTreeObserver.removeOnPreDrawListener(this)
                                    showLongPressMenu(indexOfNotebook, childAt)
                                }
                                // Returning true lets each frame draw whether or not the view was
                                // found.
                                return true
                            }
                        })
                }
            } else {
                clearLongPressState()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("currentNotebookId", currentNotebookId)
        outState.putString("longPressedNotebookId", longPressedNotebookId)
        // Only ids and a flag are saved; onResume rebuilds the popup from this flag.
        outState.putBoolean("longPressMenuShowing", longPressMenu != null)
    }

    override fun onStart() {
        super.onStart()
        // Events reach the onEventMainThread methods only between onStart and onStop, and EventBus
        // runs those methods on the main thread.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Adds the fixed views in the order the hard-coded row numbers and the offset of nine rely on;
     * adding, removing or reordering one shifts all of them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val from = LayoutInflater.from(requireContext())
        notebookAdapter = NotebookAdapter(requireContext())

        val mergeAdapter = MergeAdapter()
        // listView, assigned in onCreateContentView, serves as the inflation parent without
        // attaching.
        val mainHeaderBinding = DrawerMainHeaderBinding.inflate(from, listView, false)
        // The flag false marks header, dividers and section header as not enabled; group rows pass
        // true.
        mergeAdapter.addView(mainHeaderBinding.root, false)

        val recentNotesItemBinding: NotebookListStdViewBinding = NotebookListStdViewBinding.inflate(from)
        recentNotesItemBinding.root.setText(R.string.notebook_list_recent_notes)
        mergeAdapter.addView(recentNotesItemBinding.root, true)

        val starredTextBinding: NotebookListStdViewBinding = NotebookListStdViewBinding.inflate(from)
        starredTextBinding.root.setText(R.string.notebook_list_starred)
        mergeAdapter.addView(starredTextBinding.root, true)

        val allTextBinding: NotebookListStdViewBinding = NotebookListStdViewBinding.inflate(from)
        allTextBinding.root.setText(R.string.notebook_list_all_notes)
        mergeAdapter.addView(allTextBinding.root, true)

        val unfiledTextBinding: NotebookListStdViewBinding = NotebookListStdViewBinding.inflate(from)
        unfiledTextBinding.root.setText(R.string.notebook_list_unfiled_notes)
        mergeAdapter.addView(unfiledTextBinding.root, true)

        mergeAdapter.addView(ListDividerLightBinding.inflate(from).root, false)

        val trashTextBinding: NotebookListStdViewBinding = NotebookListStdViewBinding.inflate(from)
        trashTextBinding.root.setText(R.string.notebook_list_trash)
        mergeAdapter.addView(trashTextBinding.root, true)

        mergeAdapter.addView(ListDividerLightBinding.inflate(from).root, false)
        val notebookHeaderBinding = ListHeaderNotebooksBinding.inflate(from)
        notebookHeaderBinding.sortButton.setOnClickListener { onSortButtonClick(it) }
        notebookHeaderBinding.addButton.setOnClickListener { onNewNotebookButtonClick(it) }
        mergeAdapter.addView(notebookHeaderBinding.root, false)

        // Notebook rows follow, starting at position 9.
        mergeAdapter.addAdapter(notebookAdapter)
        listView.adapter = mergeAdapter
        listView.onItemClickListener = this
        listView.setOnItemLongClickListener { parent, v, i, l -> onNotebookLongPress(parent, v, i, l) }
        val color = ContextCompat.getColor(requireContext(), R.color.primary)
        listView.overscrollHeader = ColorDrawable(color)
        // Restored before observing, so the first list delivery reselects the saved id and
        // respects a saved long press.
        if (savedInstanceState != null) {
            currentNotebookId = savedInstanceState.getString("currentNotebookId", "recent_notes")
            longPressedNotebookId = savedInstanceState.getString("longPressedNotebookId")
            longPressMenuShowing = savedInstanceState.getBoolean("longPressMenuShowing")
        }
        // Single choice lets setItemChecked keep one row highlighted at a time.
        listView.choiceMode = AbsListView.CHOICE_MODE_SINGLE

        viewModel.notes.observe(viewLifecycleOwner) {
            onNotebooksChanged(it)
        }

        // Loads on first creation; after recreation only when the view model asks, otherwise the
        // observer receives the list it already holds.
        if (savedInstanceState == null || viewModel.shouldRefresh()) {
            loadNotebooks()
        }
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view: ListView = NotebookListBinding.inflate(inflater, container, false).root
        // Stored because onViewCreated and every selection method use it.
        listView = view
        return view
    }

    fun onEventMainThread(event: NewNotebookEvent) {
        // The name from the new-notebook dialog goes to a create task.
        postNotebookEvent(event.notebookName)
    }

    override fun onItemClick(parent: AdapterView<*>, view: View, i: Int, l: Long) {
        // Positions below nine are fixed rows; header, dividers and section header have no branch
        // and are ignored.
        if (i < 9) {
            when (i) {
                3 -> {
                    selectAllNotes(true, true)
                    AnalyticsEvents.logType("all notes")
                }
                2 -> {
                    selectStarredNotes(true, true)
                    AnalyticsEvents.logType("starred")
                }
                4 -> {
                    selectUnfiledNotes(true, true)
                    AnalyticsEvents.logType("unfiled notes")
                }
                1 -> {
                    selectRecentNotes(true, true)
                    AnalyticsEvents.logType("recent notes")
                }
                6 -> {
                    selectTrashedNotes(true, true)
                    AnalyticsEvents.logType("trash")
                }
            }
            return
        }
        // Every position from nine up is a notebook row.
        selectNotebookAt(toNotebookIndex(i), true, true)
        AnalyticsEvents.logType("notebook")
    }

    fun onEventMainThread(event: RenameNotebookEvent) {
        renameLongPressedNotebook(event.newName)
    }

    fun onEventMainThread(event: NotebookDeleteConfirmedEvent) {
        removeNotebook()
    }

    fun onEventMainThread(event: ClearLongPressEvent) {
        clearLongPressState()
    }

    fun onEventMainThread(event: ClearSelectionEvent) {
        clearLongPressState()
    }

    fun onEventMainThread(event: NotebookSortOrderChangedEvent) {
        // The adapter takes the new comparator; the selection is re-checked and scrolled to, since
        // its row may have moved.
        notebookAdapter.setComparator(NotebookUtils.getComparator(event.sortOrder))
        selectNotebook(currentNotebookId, false, true)
    }

    fun onEventMainThread(event: NotebooksDeletedEvent) {
        // notebooks and results are parallel lists: results[i] tells whether notebooks[i] was
        // deleted, and only those are removed before a reload.
        if (event.notebooks.isNotEmpty()) {
            val lastIndex = event.notebooks.size - 1
            for (i in 0..lastIndex) {
                if (DebugFlags.DEBUG) Log.d(TAG, "Notebook " + event.notebooks[i].id + " deleted successfully: " + event.results[i])
                if (event.results[i]) {
                    notebookAdapter.remove(event.notebooks[i])
                }
            }
            loadNotebooks()
        }
    }

    /**
     * The new notebook is made current before reloading, so onNotebooksChanged selects it when the
     * refreshed list arrives; a null notebook is ignored.
     */
    fun onEventMainThread(event: NotebookCreatedEvent) {
        val notebook = event.notebook
        if (notebook != null) {
            currentNotebookId = notebook.id
            loadNotebooks()
        }
    }

    /**
     * Holds only notebooks, sorted by a comparator built from the sort order
     * NotebookSortDialogFragment saved; lookups by id are linear scans.
     */
    private class NotebookAdapter(context: Context) : SortedArrayAdapter<Notebook>(
        context,
        ArrayList<Notebook>(),
        NotebookUtils.getComparator(NotebookSortDialogFragment.getNotebookSortOrder(context))
    ) {
        private val inflater: LayoutInflater = LayoutInflater.from(context)

        fun findNotebookById(id: String?): Notebook? {
            // A null id, as when no long press is active, finds nothing.
            if (id == null) return null
            val count = count
            var i = 0
            while (i < count) {
                val notebook = getItem(i)
                if (notebook?.id == id) return notebook
                i++
            }
            return null
        }

        /**
         * Returns the adapter index, not the list position, or -1 when absent.
         */
        fun indexOfNotebook(notebookId: String): Int {
            val count = count
            var i = 0
            while (i < count) {
                val notebook = getItem(i)
                if (notebook?.id == notebookId) return i
                i++
            }
            return -1
        }

        fun replaceNotebooks(list: List<Notebook>?) {
            // Notifications pause so clear and addAll do not each refresh the list; ArrayAdapter's
            // notifyDataSetChanged turns them back on. A null list leaves the adapter empty.
            setNotifyOnChange(false)
            clear()
            list?.let { addAll(it) }
            notifyDataSetChanged()
        }

        override fun getView(i: Int, view: View?, parent: ViewGroup): View {
            // Recycled rows carry their binding in the view tag, so only new rows are inflated.
            val binding: NotebookListItemBinding = view?.tag as? NotebookListItemBinding
                ?: NotebookListItemBinding.inflate(inflater, parent, false)
            val title: TextView = binding.title
            val notebook = getItem(i)
            title.text = notebook?.name
            binding.root.tag = binding
            return binding.root
        }

    }

    companion object {
        /**
         * Tag for the debug log of deletion results.
         */
        private val TAG: String = NotebookListFragment::class.java.simpleName
    }
}
