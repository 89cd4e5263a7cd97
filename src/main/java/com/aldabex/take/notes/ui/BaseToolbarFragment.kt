/*
 * Hosts a subclass's content view inside a shared layout with a toolbar and a contextual action
 * bar, and leaves by popping the back stack through the entry named by resultKey. onCreateView
 * inflates that layout, wires both bars, registers this fragment with the activity as a
 * SelectionListener callback, then adds whatever createContentView returns. onDestroyView
 * unregisters the callback. Because toolbar and contextualActionBar are lateinit,
 * startContextualActionMode and canClose must run only after onCreateView. The host activity must
 * implement SelectionListener, or the casts throw ClassCastException.
 */
package com.aldabex.take.notes.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentManager
import app.databinding.AbstractActionBarContentBinding
import com.aldabex.take.notes.R
import com.aldabex.take.notes.ui.widget.ContextualActionBar
import com.aldabex.take.notes.ui.widget.StatusBarShowHideBehavior

/** A base class for fragments. */
abstract class BaseToolbarFragment: BaseFragment(), Cancelable {
    lateinit var toolbar: Toolbar

    fun startContextualActionMode(
        callback: ActionMode.Callback
    ): ActionMode = contextualActionBar.startActionMode(callback)

    fun finishWithResult() {
        // The inclusive flag also pops the entry named resultKey, not just the entries above it.
        parentFragmentManager.popBackStack(resultKey, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned root itself.
        val binding = AbstractActionBarContentBinding.inflate(inflater, container, false)

        toolbar = binding.root.findViewById(R.id.toolbar)
        contextualActionBar = binding.root.findViewById(R.id.cab)
        // Hiding or showing the bar acts on the activity's window.
        contextualActionBar.showHideBehavior = StatusBarShowHideBehavior(
            requireActivity().window
        )
        toolbar.setNavigationIcon(R.drawable.md_nav_back)
        toolbar.setNavigationOnClickListener {
            finishWithResult()
        }
        (requireActivity() as SelectionListener).addCallback(this)
        // The content frame is passed as the container so the subclass can build matching layout
        // params. A null result leaves the frame empty.
        val contentView = createContentView(inflater, binding.contentFrame, savedInstanceState)
        if (contentView != null) {
            binding.contentFrame.addView(contentView)
        }

        return binding.root
    }

    lateinit var contextualActionBar: ContextualActionBar

    override fun onDestroyView() {
        super.onDestroyView()

        (requireActivity() as SelectionListener).removeCallback(this)
    }

    /**
     * Creates content for the fragment that subclasses of this should provide.
     */
    abstract fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View?

    abstract val resultKey: String

    /**
     * Back first goes to the contextual action bar. The fragment pops itself only when
     * finishActionModeIfActive returns false. It always reports true.
     */
    override fun canClose(): Boolean {
        // Back first tries to close an open action mode, and only leaves the screen when no action
        // mode was active.
        if (!contextualActionBar.finishActionModeIfActive()) {
            finishWithResult()
        }
        return true
    }
}
