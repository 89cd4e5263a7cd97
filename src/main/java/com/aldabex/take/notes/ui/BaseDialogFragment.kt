/*
 * Base class for the app's dialogs. It requires the host to be a BaseActivity, makes the Enter key
 * press the dialog's positive button, and holds back actions until the fragment is resumed.
 * runWhenReady runs an action at once while resumed and otherwise queues it, and onResume drains
 * that queue; both share the list under the instance lock. The key listener is attached in
 * onStart, when the dialog already exists.
 */
package com.aldabex.take.notes.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.Toast
import androidx.annotation.CallSuper
import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.aldabex.take.notes.ui.utils.StateSaver

abstract class BaseDialogFragment : DialogFragment() {
    private val pendingActions = mutableListOf<Runnable>()
    /**
     * The key event is consumed only when handleKey returns true, meaning a positive click was
     * actually performed.
     */
    private val keyListener = DialogInterface.OnKeyListener { di, keyCode, event ->
        handleKey(di, keyCode, event)
    }

    /**
     * Only ENTER on key-down counts, so one press fires a single click; the key-up and other keys
     * return false and pass through.
     */
    private fun handleKey(di: DialogInterface, keyCode: Int, event: KeyEvent) =
        KeyEvent.KEYCODE_ENTER == keyCode
                && event.action == KeyEvent.ACTION_DOWN
                && performPositiveClick()

    protected fun showLongToast(@StringRes resId: Int) {
        Toast.makeText(requireContext(), resId, Toast.LENGTH_LONG).show()
    }

    @CallSuper
    override fun onAttach(activity: Activity) {
        // Thrown before super.onAttach, so a dialog hosted by any other activity never gets
        // attached.
        if (activity !is BaseActivity) {
            throw IllegalStateException("${activity.javaClass.simpleName} must extend " +
                    "${BaseActivity::class.java.simpleName}")
        }

        super.onAttach(activity)
    }

    protected fun showShortToast(@StringRes resId: Int) {
        Toast.makeText(requireContext(), resId, Toast.LENGTH_SHORT).show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (this is StateSaver)
            saveState()
    }

    override fun onDestroyView() {
        // For a retained fragment, clearing the dismiss message stops tearing down the view from
        // delivering a dismissal to the dialog.
        if (retainInstance) {
            dialog?.setDismissMessage(null)
        }
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        runPendingActions()
    }

    @Synchronized
    private fun runPendingActions() {
        // Queued actions run in the order they were added and are then cleared, so each runs once
        // on the next resume.
        if (pendingActions.isNotEmpty()) {
            for (action in pendingActions)
                action.run()
            pendingActions.clear()
        }
    }

    @CallSuper
    override fun onStart() {
        super.onStart()
        dialog?.setOnKeyListener(keyListener)
    }

    protected open fun performPositiveClick(): Boolean {
        val dialog = this.dialog ?: return false

        return when (dialog) {
            is MaterialDialog -> {
                val view = dialog.getActionButton(DialogAction.POSITIVE)
                // MaterialDialog's button must be visible and have a label; otherwise false is
                // returned and Enter is not consumed.
                return if (view.visibility == View.VISIBLE && !TextUtils.isEmpty(view.text))
                    view.performClick()
                else
                    false
            }
            is androidx.appcompat.app.AlertDialog -> {
                val button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                return if (button.visibility == View.VISIBLE)
                    button.performClick()
                else
                    false
            }
            is AlertDialog -> {
                // The framework AlertDialog is a separate class from the appcompat one, so it
                // needs its own branch with the same visibility check.
                val button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                return if (button.visibility == View.VISIBLE)
                    button.performClick()
                else
                    false
            }
            else -> false
        }
    }

    @Synchronized
    fun runWhenReady(action: Runnable) {
        if (isResumed) {
            action.run()
        }
        else {
            pendingActions.add(action)
        }
    }
}
