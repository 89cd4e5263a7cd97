/*
 * Base class for the app's fragments. Each lifecycle callback logs its name when DebugFlags.DEBUG
 * is set, then defers to Fragment. onAttach rejects any host that is not a BaseActivity, which is
 * what lets getHostActivity cast without a check. onStart and onStop maintain a started flag, and
 * onResume drains the queue that runWhenResumed fills while the fragment is not resumed. onCreate
 * calls saveState on subclasses that implement StateSaver, and the remaining helpers show toasts,
 * or a Snackbar when a view exists.
 */
package com.aldabex.take.notes.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.aldabex.take.notes.ui.utils.StateSaver;
import com.aldabex.take.notes.utils.DebugFlags;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFragment extends Fragment {

	/**
	 * Taken from getClass(), so log lines carry the runtime subclass name rather than
	 * BaseFragment.
	 */
	private final String tag = getClass().getSimpleName();

	/**
	 * Created lazily on the first deferred action and stays null until then; guarded by the
	 * instance lock shared with runWhenResumed.
	 */
	private List<Runnable> pendingActions;
	/**
	 * True only between onStart and onStop.
	 */
	private boolean started = false;

	/**
	 * Synchronized with runWhenResumed, so an action queued from another thread cannot be added
	 * while the list is being iterated.
	 */
	private synchronized void runPendingActions() {
		if (pendingActions != null && !pendingActions.isEmpty()) {
			for (Runnable action : pendingActions) {
				// Actions run in the order they were queued, on the thread that delivers onResume.
				action.run();
			}
			// The list is cleared only after every action has run; if one throws, nothing is
			// cleared and all actions stay queued.
			pendingActions.clear();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		if (DebugFlags.DEBUG) Log.d(tag, "onAttach: " + activity.getClass().getSimpleName());
		// Fails at attach time, so the cast in getHostActivity cannot fail later.
		if (!(activity instanceof BaseActivity))
			throw new IllegalStateException(activity.getClass().getSimpleName() +
					" must extend " + BaseActivity.class.getSimpleName());
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		if (DebugFlags.DEBUG) Log.d(tag, "onActivityCreated: " + savedInstanceState);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (DebugFlags.DEBUG) Log.d(tag, "onCreate: " + savedInstanceState);
		super.onCreate(savedInstanceState);

		// Runs after super.onCreate on every creation, including recreation with a saved bundle.
		if (this instanceof StateSaver) {
			((StateSaver) this).saveState();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (DebugFlags.DEBUG) Log.d(tag, "onCreateView: " + savedInstanceState);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroy() {
		if (DebugFlags.DEBUG) Log.d(tag, "onDestroy");
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		if (DebugFlags.DEBUG) Log.d(tag, "onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		if (DebugFlags.DEBUG) Log.d(tag, "onDetach");
		super.onDetach();
	}

	@Override
	public void onPause() {
		if (DebugFlags.DEBUG) Log.d(tag, "onPause");
		super.onPause();
	}

	@Override
	public void onResume() {
		if (DebugFlags.DEBUG) Log.d(tag, "onResume");
		super.onResume();
		// Runs after super.onResume, so queued actions see the fragment as resumed.
		runPendingActions();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (DebugFlags.DEBUG) Log.d(tag, "onSaveInstanceState: " + outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		if (DebugFlags.DEBUG) Log.d(tag, "onStart");
		super.onStart();
		// Set after super.onStart returns, so isStarted is still false while the superclass runs.
		started = true;
	}

	@Override
	public void onStop() {
		if (DebugFlags.DEBUG) Log.d(tag, "onStop");
		super.onStop();
		// Cleared on stop; pending actions are not touched here and remain queued for the next
		// resume.
		started = false;
	}

	/**
	 * Reads the flag only; false before the first onStart and after each onStop.
	 */
	protected boolean isStarted() {
		return started;
	}

	protected BaseActivity getHostActivity() {
		// requireActivity throws IllegalStateException when the fragment is not attached; the cast
		// relies on the check in onAttach.
		return (BaseActivity) requireActivity();
	}

	/**
	 * When isResumed() is true the action runs at once on the calling thread. Otherwise it waits for the
	 * next onResume, and the queue is kept across stops.
	 */
	public synchronized void runWhenResumed(Runnable action) {
		if (isResumed()) {
			action.run();
		} else {
			// Allocated only when an action actually has to wait.
			if (pendingActions == null) {
				pendingActions = new ArrayList<>();
			}
			pendingActions.add(action);
		}
	}

	protected void showLongToast(int resId) {
		// requireContext throws when the fragment is detached, so these helpers must be called
		// while attached.
		Toast.makeText(requireContext(), resId, Toast.LENGTH_LONG).show();
	}

	protected void showToast(int resId) {
		Toast.makeText(requireContext(), resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * A short message at the bottom of the fragment's view; a toast while there is no view.
	 */
	protected void showMessage(String text) {
		// getView is null before onCreateView and after onDestroyView, which is when the toast
		// fallback applies.
		View view = getView();
		if (view != null) {
			com.google.android.material.snackbar.Snackbar.make(view, text, com.google.android.material.snackbar.Snackbar.LENGTH_SHORT).show();
		} else {
			showToast(text);
		}
	}

	protected void showToast(String text) {
		Toast.makeText(requireContext(), text, Toast.LENGTH_SHORT).show();
	}
}
