/*
 * Fades the contextual bar in and out over 200 ms while animating the window's status bar color to
 * the theme's action-mode color and back. show records the current status bar color before
 * animating away from it. hide animates back to that recorded value, so it relies on show having
 * run first.
 */
package com.aldabex.take.notes.ui.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.view.Window
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import com.aldabex.take.notes.R
import theme.ThemeUtils

class StatusBarShowHideBehavior(private val window: Window): ContextualActionBar.ShowHideBehavior {

    /**
     * Stays 0 until the first show, so calling hide before any show animates toward 0.
     */
    private var originalStatusBarColor = 0

    private fun resolveStatusBarColor(context: Context): Int {
        // Color.BLACK is passed as the default for the attribute lookup.
        return ThemeUtils.resolveColor(context, R.attr.actionModeStatusBarColor, Color.BLACK)
    }

    override fun show(cab: ContextualActionBar) {
        // Starts fully transparent so the bar can fade in after being made visible.
        cab.alpha = 0f
        cab.isVisible = true
        cab.animate().alpha(1f).setDuration(200L).start()

        originalStatusBarColor = window.statusBarColor
        val to = resolveStatusBarColor(cab.context)
        ValueAnimator.ofArgb(originalStatusBarColor, to).apply {
            duration = 200L
            addUpdateListener { animation ->
                window.statusBarColor = animation.animatedValue as Int
            }
            start()
        }
    }

    override fun hide(cab: ContextualActionBar) {
        // Visibility is cleared only in the end action, so the bar stays laid out while it fades.
        ViewCompat.animate(cab).alpha(0f).setDuration(200L).withEndAction {
            cab.isVisible = false
        }.start()

        ValueAnimator.ofArgb(window.statusBarColor, originalStatusBarColor).apply {
            duration = 200L
            addUpdateListener { animation ->
                window.statusBarColor = animation.animatedValue as Int
            }
            start()
        }
    }
}
