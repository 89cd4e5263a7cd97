/*
 * A Toolbar that hosts an appcompat ActionMode itself rather than leaving it to the activity.
 * startActionMode finishes any current mode, then builds a ContextualActionMode whose init clears
 * the toolbar menu, lets the callback create and prepare its items, and shows the bar through the
 * pluggable ShowHideBehavior. Menu item clicks go to the active mode's callback, and the
 * navigation button finishes the mode. Finishing runs the callback's destroy hook, hides the bar
 * and clears activeMode, the one piece of state that decides whether a mode is active.
 */
package com.aldabex.take.notes.ui.widget

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.util.AttributeSet
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible

class ContextualActionBar : Toolbar {

    /**
     * Each mode copies this behavior when it is created, so changing it affects only modes started
     * afterwards.
     */
    var showHideBehavior: ShowHideBehavior = DefaultShowHideBehavior()

    /**
     * At most one mode at a time; startActionMode sets it, and only that same mode's finish clears
     * it.
     */
    private var activeMode: ContextualActionMode? = null
    val isActionModeActive: Boolean
        get() = activeMode != null

    constructor(context: Context, set: AttributeSet?) : this(context, set, 0)
    constructor(context: Context, set: AttributeSet?, style: Int) : super(context, set, style) {
        setOnMenuItemClickListener { onMenuItemClick(it) }
        setNavigationOnClickListener { onNavigationClick(it) }
    }

    private fun onMenuItemClick(item: MenuItem): Boolean {
        // With no active mode the click is reported as unhandled.
        val mode = activeMode ?: return false
        return mode.callback.onActionItemClicked(mode, item)
    }

    private fun onNavigationClick(view: View) {
        finishActionMode()
    }

    fun finishActionMode() {
        activeMode?.finish()
    }

    // Returns true if an active action mode was finished.
    fun finishActionModeIfActive(): Boolean {
        if (isActionModeActive) {
            finishActionMode()
            return true
        }
        return false
    }

    fun startActionMode(callback: ActionMode.Callback): ActionMode {
        // Ends the previous mode first, so its destroy callback and hide run before the new mode's
        // create, prepare and show.
        finishActionMode()
        // activeMode is assigned only after init has run, so while the callback's create and
        // prepare hooks execute, isActionModeActive is still false.
        return ContextualActionMode(this, showHideBehavior, callback)
            .also { activeMode = it }
    }

    interface ShowHideBehavior {
        fun show(cab: ContextualActionBar)
        fun hide(cab: ContextualActionBar)
    }

    private class ContextualActionMode(
        private val cab: ContextualActionBar,
        private val showHideBehavior: ShowHideBehavior,
        val callback: ActionMode.Callback
    ) : ActionMode() {

        /**
         * Walks down the ContextWrapper chain because the view's context may wrap the activity,
         * for example in a themed wrapper; if no Activity is found, getMenuInflater returns null.
         */
        private fun getActivity(): Activity? {
            var context = cab.context
            while (context is ContextWrapper) {
                if (context is Activity) {
                    return context
                }
                context = context.baseContext
            }
            return null
        }

        init {
            cab.menu.clear()
            callback.onCreateActionMode(this, cab.menu)
            callback.onPrepareActionMode(this, cab.menu)
            showHideBehavior.show(cab)
        }

        override fun finish() {
            // Ignores a finish on a mode that was already finished or replaced by a newer one, so
            // the callbacks and hide run once per mode.
            if (cab.activeMode !== this) return

            callback.onDestroyActionMode(this)
            showHideBehavior.hide(cab)
            cab.activeMode = null
        }

        override fun getCustomView(): View = throw UnsupportedOperationException("Custom View is not supported")

        override fun getMenu(): Menu = cab.menu

        override fun getMenuInflater(): MenuInflater? = getActivity()?.menuInflater

        override fun getSubtitle(): CharSequence = cab.subtitle

        override fun getTitle(): CharSequence = cab.title

        /**
         * Re-runs only the prepare hook on the existing menu; items are not cleared or created
         * again.
         */
        override fun invalidate() {
            callback.onPrepareActionMode(this, cab.menu)
        }

        override fun setCustomView(view: View): Unit = throw UnsupportedOperationException("Custom View is not supported")

        override fun setSubtitle(resId: Int) {
            cab.setSubtitle(resId)
        }

        override fun setSubtitle(subtitle: CharSequence) {
            cab.setSubtitle(subtitle)
        }

        override fun setTitle(resId: Int) {
            cab.setTitle(resId)
        }

        override fun setTitle(title: CharSequence) {
            cab.setTitle(title)
        }
    }

    class DefaultShowHideBehavior : ShowHideBehavior {
        override fun show(cab: ContextualActionBar) {
            cab.isVisible = true
        }

        override fun hide(cab: ContextualActionBar) {
            cab.isVisible = false
        }
    }
}
