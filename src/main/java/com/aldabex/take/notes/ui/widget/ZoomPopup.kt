/*
 * Shows a popup with the current zoom label, a lock toggle and an expandable list of zoom choices,
 * and posts a ZoomChangedEvent on the EventBus when the user picks one. The list adapter mixes
 * real percentages with sentinel ints that stand for the fit modes and the custom-entry row, and
 * stores user-added percentages as a JSON array in the default SharedPreferences. AutoHideTask
 * dismisses the popup 2000 ms after it is scheduled: expanding the list cancels it, collapsing
 * schedules it, and picks and outside touches restart it. The lock flag also lives in preferences;
 * while locked, the list is collapsed and its arrow hidden so it cannot be opened.
 */
package com.aldabex.take.notes.ui.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import app.databinding.ZoomPopupBinding

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.google.common.collect.Sets
import com.aldabex.notes.data.RepoAccess.PageEntry.FitMode
import com.aldabex.take.notes.R

import events.ZoomChangedEvent
import de.greenrobot.event.EventBus

import java.util.ArrayList
import java.util.SortedSet

import org.json.JSONArray
import org.json.JSONException

class ZoomPopup(activity: Activity) : AbsolutePopupView(activity) {

    /**
     * Shared with the adapter: this holds both the lock flag and the saved custom zoom list.
     */
    private val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
    private val adapter = ZoomAdapter(activity, prefs)
    private val hideTimer = AutoHideTask()

    /**
     * Also serves as the view that hideTimer posts its delayed dismissal on.
     */
    private val rootView = setContentView(R.layout.zoom_popup)

    private val zoomLock: ImageView
    private val zoomText: TextView
    private val zoomTextPadding: View
    private val zoomExpandArrow: View
    private val expandedView: View

    init {
        setDismissDelay(75)
        ZoomPopupBinding.bind(rootView)!!.let { b ->
            zoomLock = b.zoomLock
            zoomText = b.zoomText
            zoomTextPadding = b.zoomTextPadding
            zoomExpandArrow = b.zoomExpandArrow
            expandedView = b.expandedView

            b.zoomList.adapter = adapter
            b.zoomList.setOnItemClickListener { _, _, position, _ -> selectZoomItem(position) }
            // A long click removes an entry only for plain percentages; see promptRemoveZoomItem.
            b.zoomList.setOnItemLongClickListener { _, _, position, _ -> promptRemoveZoomItem(position) }
            zoomLock.setOnClickListener { toggleLock(true) }
            // While locked, taps on the expand area are ignored, so the list cannot open.
            b.zoomExpandContainer.setOnClickListener { if (!isZoomLocked()) toggleExpanded(true) }
        }
    }

    fun isExpanded() = expandedView.visibility == View.VISIBLE

    /**
     * This has no effect unless the timer is currently pending, for example not while the list is
     * expanded.
     */
    fun restartHideTimer() {
        hideTimer.restart()
    }

    fun scheduleDismiss() {
        hideTimer.schedule()
    }

    /**
     * FitMode.NONE means a free zoom, so the numeric percentage is shown; any fit mode shows its
     * name instead.
     */
    fun showZoomLabel(fitMode: FitMode, zoomPercent: Int) {
        if (fitMode == FitMode.NONE) {
            showPercentText(zoomPercent)
        } else {
            showFitModeText(fitMode)
        }
    }

    override fun onDismissed() {
        super.onDismissed()
        hideTimer.cancel()
    }

    override fun onOutsideTouch() {
        super.onOutsideTouch()
        // An outside touch only pushes back a pending dismissal. It never starts one while the
        // list is expanded.
        hideTimer.restart()
    }

    /**
     * collapse() schedules the timer again, but the running flag in AutoHideTask keeps this to a
     * single posted dismissal.
     */
    override fun onPreShow() {
        super.onPreShow()
        hideTimer.schedule()
        collapse(animate = false)
        updateLockState(animate = false)
    }

    private fun selectZoomItem(position: Int) {
        // Items are ints: negative sentinels for fit modes, Int.MAX_VALUE for the custom row, and
        // anything else is a percentage.
        when (val item = adapter.getItem(position)) {
            ZoomAdapter.MODE_FIT_SCREEN -> {
                applyFitMode(FitMode.SCREEN)
                collapse(animate = true)
            }
            ZoomAdapter.MODE_FIT_WIDTH -> {
                applyFitMode(FitMode.WIDTH)
                collapse(animate = true)
            }
            ZoomAdapter.MODE_FIT_HEIGHT -> {
                applyFitMode(FitMode.HEIGHT)
                collapse(animate = true)
            }
            // The custom row does not collapse here; the dialog's positive action decides that.
            ZoomAdapter.MODE_CUSTOM -> showCustomZoomDialog()
            else -> {
                applyZoomPercent(item)
                collapse(animate = true)
            }
        }
    }

    /**
     * Returns true only when a confirm dialog was shown, so for the fixed rows the long click is
     * left unconsumed.
     */
    private fun promptRemoveZoomItem(position: Int): Boolean {
        val item = adapter.getItem(position)
        // Only plain zoom percentages can be removed, not the fit modes or the custom entry
        if (item != ZoomAdapter.MODE_FIT_WIDTH && item != ZoomAdapter.MODE_FIT_HEIGHT &&
                item != ZoomAdapter.MODE_FIT_SCREEN && item != ZoomAdapter.MODE_CUSTOM) {
            confirmRemoveZoomItem(item)
            return true
        }
        return false
    }

    private fun applyZoomPercent(percent: Int) {
        showPercentText(percent)
        // Updates the label first, then notifies listeners, then gives the user the full delay
        // again before dismissal.
        EventBus.getDefault().post(ZoomChangedEvent(percent))
        hideTimer.restart()
    }

    private fun applyFitMode(mode: FitMode) {
        showFitModeText(mode)
        EventBus.getDefault().post(ZoomChangedEvent(mode))
        hideTimer.restart()
    }

    /**
     * The OK button starts disabled and is enabled only while the text parses to 10..1000, so the
     * parse in onPositive sees a valid value.
     */
    private fun showCustomZoomDialog() {
        val dialogView = LayoutInflater.from(context).inflate(R.layout.zoom_popup_custom_dialog, null)
        val value = dialogView.findViewById<EditText>(R.id.zoom_value)
        val add = dialogView.findViewById<CheckBox>(R.id.zoom_add_to_list)

        val dialog = MaterialDialog.Builder(context)
                .title(R.string.zoom_custom_dialog_title)
                .customView(dialogView, true)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .onPositive { _, _ ->
                    val zoom = Integer.parseInt(value.text.toString())
                    // When the value is added, the list stays expanded and is rebuilt with the new
                    // value in sorted order; otherwise it closes.
                    if (add.isChecked) {
                        adapter.addCustomValue(zoom)
                    } else {
                        collapse(animate = true)
                    }
                    applyZoomPercent(zoom)
                }
                .build()

        // At most 4 characters, so input tops out at 9999.
        value.filters = arrayOf(InputFilter.LengthFilter(4))
        // This is posted with a 1 s delay and removed on every edit, so the too-small error
        // appears only if the value stays below 10 for a second.
        val emptyCheck = Runnable {
            value.error = context.getString(R.string.zoom_custom_dialog_error_range_text, 10, 1000)
        }
        value.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val text = s.toString()
                value.removeCallbacks(emptyCheck)

                var enablePositive = false
                if (!TextUtils.isEmpty(text)) {
                    if (TextUtils.isDigitsOnly(text)) {
                        var percent: Int
                        try {
                            percent = Integer.parseInt(text)
                        } catch (e: NumberFormatException) {
                            // Too large for an Int: fall back to zero
                            value.setText("0")
                            value.setSelection(1)
                            percent = 0
                        }

                        // The first character is taken from the text as typed, before any reset
                        // below.
                        val firstDigit = text[0]
                        // Examples: "5" posts the delayed error and keeps OK disabled, "250"
                        // enables OK, and "1500" shows the range error at once.
                        if (percent < 10) {
                            value.postDelayed(emptyCheck, 1000)
                        } else if (percent <= 1000) {
                            enablePositive = true
                        } else {
                            value.error = context.getString(R.string.zoom_custom_dialog_error_range_text, 10, 1000)
                        }

                        // This strips leading zeros, e.g. "050" becomes "50" with the cursor at
                        // the end. setText re-enters this watcher with the cleaned text.
                        if (text.length > 1 && firstDigit == '0') {
                            value.setText(percent.toString())
                            value.setSelection(value.text.length)
                        }
                    } else {
                        value.error = context.getString(R.string.zoom_custom_dialog_error_nan)
                    }
                }
                // This runs on every edit, so clearing the field or entering an out-of-range value
                // disables OK again.
                dialog.getActionButton(DialogAction.POSITIVE).isEnabled = enablePositive
            }
        })
        // The watcher has not run yet for the empty field, so OK is disabled explicitly when the
        // dialog appears.
        dialog.setOnShowListener { dialog.getActionButton(DialogAction.POSITIVE).isEnabled = false }

        val window = dialog.window!!
        // Asks for the soft keyboard to be shown with the dialog, so the number can be typed
        // straight away.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        dialog.show()
    }

    private fun confirmRemoveZoomItem(value: Int) {
        MaterialDialog.Builder(context)
                .content(R.string.zoom_remove_dialog_msg, value)
                .positiveText(R.string.zoom_remove_dialog_btn)
                .negativeText(R.string.cancel)
                .onPositive { _, _ -> adapter.removeCustomValue(value) }
                .show()
    }

    private fun expand(animate: Boolean) {
        // The popup is kept open while the list is expanded; collapse() reschedules the dismissal.
        hideTimer.cancel()
        expandedView.visibility = View.VISIBLE
        // The arrow is rotated to 180° when expanded and back to 0° when collapsed. A zero
        // duration makes it jump without animating.
        val animator = ObjectAnimator.ofFloat(zoomExpandArrow, "rotation", 180f)
        if (animate) {
            update()
        } else {
            animator.setDuration(0)
        }
        animator.start()
    }

    private fun collapse(animate: Boolean) {
        hideTimer.schedule()
        expandedView.visibility = View.GONE
        val animator = ObjectAnimator.ofFloat(zoomExpandArrow, "rotation", 0f)
        if (animate) {
            update()
        } else {
            animator.setDuration(0)
        }
        animator.start()
    }

    private fun toggleExpanded(animate: Boolean) {
        if (isExpanded()) {
            collapse(animate)
        } else {
            expand(animate)
        }
    }

    /**
     * The preference stores the negation of the locked state, so writing the current locked value
     * flips it. Example: a stored true means unlocked, isZoomLocked() returns false, false is
     * written, and the popup is now locked.
     */
    private fun toggleLock(animate: Boolean) {
        prefs.edit().putBoolean(context.getString(R.string.pref_key_zoom), isZoomLocked()).apply()
        updateLockState(animate)
    }

    private fun showPercentText(percent: Int) {
        zoomText.text = String.format("%d %%", percent)
    }

    private fun showFitModeText(mode: FitMode) {
        val text = when (mode) {
            FitMode.SCREEN -> context.getString(R.string.zoom_fit_screen)
            FitMode.WIDTH -> context.getString(R.string.zoom_fit_width)
            FitMode.HEIGHT -> context.getString(R.string.zoom_fit_height)
            FitMode.NONE -> "-- %"
        }
        zoomText.text = text
    }

    /**
     * Swaps the lock icon and fades the expand arrow out or in. When locking, the arrow is hidden
     * and padding is shown in its place only after the fade ends.
     */
    private fun updateLockState(animate: Boolean) {
        val locked = isZoomLocked()
        if (locked) {
            zoomLock.setImageResource(R.drawable.ic_lock_outline_closed_black_24dp)

            val animator = ObjectAnimator.ofFloat(zoomExpandArrow, "alpha", 0f)
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    zoomExpandArrow.visibility = View.GONE
                    zoomTextPadding.visibility = View.VISIBLE
                    if (animate) {
                        update()
                    }
                }
            })
            animator.duration = (if (animate) 100 else 0).toLong()
            // Locking always closes the list, so a locked popup never stays expanded.
            collapse(animate)
            animator.start()
        } else {
            zoomLock.setImageResource(R.drawable.ic_lock_outline_open_black_24dp)
            zoomExpandArrow.visibility = View.VISIBLE
            zoomTextPadding.visibility = View.GONE

            val animator = ObjectAnimator.ofFloat(zoomExpandArrow, "alpha", 1f)
            if (animate) {
                update()
            } else {
                animator.setDuration(0)
            }
            animator.start()
        }
    }

    /**
     * A missing preference reads as true, so the popup starts unlocked.
     */
    private fun isZoomLocked() = !prefs.getBoolean(context.getString(R.string.pref_key_zoom), true)

    /**
     * Builds the list rows from three groups in a fixed order: the fit modes, the saved
     * percentages in ascending order, and then the custom row.
     */
    private class ZoomAdapter(private val context: Context, private val prefs: SharedPreferences) : BaseAdapter() {

        private val items = ArrayList<Int>()
        // Shown in this order: fit width, fit height, fit screen.
        private val presetValues = listOf(MODE_FIT_WIDTH, MODE_FIT_HEIGHT, MODE_FIT_SCREEN)
        // A sorted set keeps the percentages ascending, so adding a value that is already there
        // changes nothing.
        private val customValues: SortedSet<Int> = Sets.newTreeSet()
        private val footerValues = listOf(MODE_CUSTOM)

        init {
            try {
                // When nothing is saved yet, the default list is used as JSON text.
                val json = JSONArray(prefs.getString(KEY_CUSTOM_ZOOM_VALUES, DEFAULT_ZOOM_JSON))
                for (i in 0 until json.length()) {
                    customValues.add(json.getInt(i))
                }
            } catch (e: JSONException) {
                // A bad entry can throw midway through the loop; the reset clears any values
                // already read before it restores the defaults and saves them.
                resetCustomValues()
            }
            rebuildItems()
        }

        private class ViewHolder(val textView: TextView)

        private fun saveCustomValues() {
            prefs.edit().putString(KEY_CUSTOM_ZOOM_VALUES, JSONArray(customValues).toString()).apply()
        }

        private fun resetCustomValues() {
            customValues.clear()
            customValues.addAll(DEFAULT_ZOOM_VALUES)
            saveCustomValues()
        }

        // The list is rebuilt from scratch after every change and the ListView is notified so it
        // redraws.
        private fun rebuildItems() {
            items.clear()
            items.addAll(presetValues)
            items.addAll(customValues)
            items.addAll(footerValues)
            notifyDataSetChanged()
        }

        fun addCustomValue(value: Int) {
            customValues.add(value)
            saveCustomValues()
            rebuildItems()
        }

        fun removeCustomValue(value: Int) {
            customValues.remove(value)
            saveCustomValues()
            rebuildItems()
        }

        override fun getItem(position: Int) = items[position]

        override fun getItemId(position: Int) = position.toLong()

        override fun getCount() = items.size

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Reused row views keep their ViewHolder in the tag, so findViewById runs only when a
            // row is first inflated.
            val view = convertView ?: LayoutInflater.from(context)
                    .inflate(R.layout.zoom_popup_list_item, parent, false)
                    .apply { tag = ViewHolder(findViewById(R.id.text)) }
            val holder = view.tag as ViewHolder
            val item = getItem(position)
            val text = when (item) {
                MODE_FIT_SCREEN -> context.getString(R.string.zoom_fit_screen)
                MODE_FIT_WIDTH -> context.getString(R.string.zoom_fit_width)
                MODE_FIT_HEIGHT -> context.getString(R.string.zoom_fit_height)
                MODE_CUSTOM -> context.getString(R.string.zoom_custom)
                else -> String.format("%d %%", item)
            }
            holder.textView.text = text
            return view
        }

        companion object {
            /**
             * The sentinels are negative or Int.MAX_VALUE, which lies outside the 10..1000 range
             * the dialog accepts and the default percentages.
             */
            const val MODE_FIT_SCREEN = -1
            const val MODE_FIT_WIDTH = -3
            const val MODE_FIT_HEIGHT = -2
            const val MODE_CUSTOM = Integer.MAX_VALUE
            private const val KEY_CUSTOM_ZOOM_VALUES = "KEY_CUSTOM_ZOOM_VALUES"
            private val DEFAULT_ZOOM_VALUES = listOf(20, 50, 100, 200, 500)
            private val DEFAULT_ZOOM_JSON = JSONArray(DEFAULT_ZOOM_VALUES).toString()
        }
    }

    /**
     * Dismisses the popup once its delay passes. The running flag keeps at most one post pending
     * on rootView.
     */
    private inner class AutoHideTask : Runnable {

        private var running = false
        /**
         * The delay is in milliseconds.
         */
        private var delay = 2000

        fun cancel() {
            if (running) {
                running = false
                rootView.removeCallbacks(this)
            }
        }

        fun schedule() {
            if (!running) {
                running = true
                rootView.postDelayed(this, delay.toLong())
            }
        }

        /**
         * This has no effect when nothing is pending, unlike schedule(), which starts the timer.
         */
        fun restart() {
            if (running) {
                rootView.removeCallbacks(this)
                rootView.postDelayed(this, delay.toLong())
            }
        }

        override fun run() {
            // Cleared before dismiss() so that a later schedule() can post again.
            running = false
            dismiss()
        }
    }

    companion object
}
