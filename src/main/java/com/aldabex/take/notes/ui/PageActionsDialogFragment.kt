/*
 * Shows a list dialog of actions for one page of a note and turns the picked row into an action.
 * newInstance packs the page count, page index and an empty flag into a Parcelable Args stored in
 * the fragment arguments, and both onCreateDialog and the click handler read it back through
 * saveState(). ActionsAdapter greys out rows that cannot apply. onActionSelected logs an analytics
 * event, then either posts an event on the default EventBus or opens a follow-up dialog, and
 * finally dismisses this dialog.
 */
package com.aldabex.take.notes.ui

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import com.afollestad.materialdialogs.MaterialDialog
import com.aldabex.take.notes.R
import com.aldabex.take.notes.ui.utils.StateSaver
import com.aldabex.take.notes.ui.utils.getFragmentArgs
import com.aldabex.take.notes.utils.AnalyticsEvents
import events.DuplicatePageEvent
import events.InsertPageEvent
import events.InsertPdfEvent
import events.SelectAllEvent
import de.greenrobot.event.EventBus

class PageActionsDialogFragment : BaseDialogFragment(), StateSaver {
    /**
     * Carries the dialog's inputs through the arguments Bundle; writeToParcel and createFromParcel
     * must keep the same field order: pageCount, pageIndex, then empty as 1 or 0.
     */
    private class Args(val pageCount: Int, val pageIndex: Int, val empty: Boolean)
        : Parcelable {

        private class PageArgsCreator : Parcelable.Creator<Args> {
            override fun createFromParcel(p: Parcel): Args {
                // Kotlin evaluates arguments left to right, so the three readInt() calls follow
                // the write order; any nonzero int reads back as true.
                return Args(p.readInt(), p.readInt(), 0 != p.readInt())
            }

            override fun newArray(size: Int): Array<Args?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(pageCount)
            dest.writeInt(pageIndex)
            dest.writeInt((if (empty) 1 else 0))
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Args> = PageArgsCreator()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val hostActivity: Context = requireContext()
        val actions = resources.getStringArray(R.array.page_actions)
        // Only pageCount and empty decide which rows are enabled; pageIndex is read later, when a
        // row is picked.
        val pageCount = (saveState() as Args).pageCount
        val empty = (saveState() as Args).empty
        val adapter = ActionsAdapter(hostActivity, actions, pageCount, empty)
        return MaterialDialog.Builder(requireContext())
                .title(R.string.page_actions_title)
                .adapter(adapter) { dialog, view, which, text ->
                    onActionSelected(this, dialog, view, which, text)
                }
                .build()
    }

    private class ActionsAdapter(
        context: Context,
        objects: Array<String>,
        private val pageCount: Int,
        private val empty: Boolean
    ) : ArrayAdapter<String>(context, R.layout.dialog_simple_list_item, R.id.text, objects) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = super.getView(position, convertView, parent)
            // Mirrors isEnabled on the row view, so a reused convertView gets the state for its
            // new position.
            view.isEnabled = isEnabled(position)
            return view
        }

        // Positions follow the order of R.array.page_actions
        override fun isEnabled(position: Int): Boolean {
            // Example: with empty = true and pageCount = 1, rows 0, 1 and 5 (select all, clear,
            // delete) are disabled and rows 2 to 4 stay enabled.
            return when (position) {
                0, 1 -> !empty
                5 -> pageCount > 1
                else -> true
            }
        }
    }

    override fun saveState(): Parcelable {
        return getFragmentArgs(this)
    }

    companion object {
        @JvmStatic
        fun newInstance(count: Int, pageIndex: Int, empty: Boolean): PageActionsDialogFragment {
            val args = Args(count, pageIndex, empty)
            // Class.newInstance calls the no-argument constructor, which the framework also uses
            // when it recreates the fragment.
            val fragment: PageActionsDialogFragment = PageActionsDialogFragment::class.java.newInstance()
            val fArgs = Bundle()
            fArgs.putParcelable("FRAGMENT_ARGS", args)
            fragment.arguments = fArgs
            return fragment
        }

        private fun onActionSelected(
            fragment: PageActionsDialogFragment,
            dialog: MaterialDialog,
            view: View?,
            which: Int,
            text: CharSequence?
        ) {
            // The numbers match the order of R.array.page_actions: 0 select all, 1 clear, 2
            // duplicate, 3 insert page, 4 insert PDF, 5 delete; any other index only dismisses.
            when (which) {
                0 -> {
                    AnalyticsEvents.logEventParam("Note Editor", "Page action", "select all")
                    EventBus.getDefault().post(SelectAllEvent((fragment.saveState() as Args).pageIndex))
                }
                3 -> {
                    AnalyticsEvents.logEventParam("Note Editor", "Page action", "insert")
                    EventBus.getDefault().post(InsertPageEvent((fragment.saveState() as Args).pageIndex))
                }
                4 -> {
                    AnalyticsEvents.logEventParam("Note Editor", "Page action", "insert pdf")
                    // Unlike the other events, inserting a PDF carries no page index.
                    EventBus.getDefault().post(InsertPdfEvent())
                }
                2 -> {
                    AnalyticsEvents.logEventParam("Note Editor", "Page action", "duplicate")
                    EventBus.getDefault().post(DuplicatePageEvent((fragment.saveState() as Args).pageIndex))
                }
                1 -> {
                    AnalyticsEvents.logEventParam("Note Editor", "Page action", "clear")
                    // Clear and delete hand off to their own dialog fragments on the parent
                    // manager instead of posting an event, so the follow-up dialog is not tied to
                    // this one, which is dismissed right after.
                    val args = ClearPageDialogFragment.create((fragment.saveState() as Args).pageIndex)
                    args.show(fragment.parentFragmentManager, ClearPageDialogFragment::class.java.name)
                }
                5 -> {
                    AnalyticsEvents.logEventParam("Note Editor", "Page action", "delete")
                    val args = DeletePageDialogFragment.createForPage((fragment.saveState() as Args).pageIndex)
                    args.show(fragment.parentFragmentManager, DeletePageDialogFragment::class.java.name)
                }
                else -> {
                }
            }
            // Runs for every index, unknown ones included, after the event has been posted or the
            // follow-up dialog shown.
            fragment.dismiss()
        }
    }
}
