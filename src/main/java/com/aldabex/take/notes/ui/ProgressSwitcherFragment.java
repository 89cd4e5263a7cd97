/*
 * Wraps a subclass's content in a two-child ViewSwitcher: child 0 is a progress bar with text, and
 * child 1 is the view returned by onCreateContentView. currentView and loadingText hold the wanted
 * state even while no view exists. They are saved in onSaveInstanceState, restored in onCreate and
 * applied whenever onCreateView builds the switcher. showProgress and showContent update that
 * state and flip the switcher only if it exists.
 */
package com.aldabex.take.notes.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.utils.AnalyticsEvents;

public abstract class ProgressSwitcherFragment extends BaseFragment {
    private String loadingText;

    /**
     * 0 means the progress child and 1 means the content child. These match the order in which
     * onCreateView adds them.
     */
    private int currentView = 0;

    protected ViewSwitcher contentSwitcher;

    protected ProgressBar progressBar;

    protected TextView progressText;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            currentView = savedInstanceState.getInt("current_view");
            loadingText = savedInstanceState.getString("loading_text");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentSwitcher != null) {
            ViewParent parent = contentSwitcher.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(contentSwitcher);
            }
            // The switcher from an earlier view is still around; detach it and record that it happened
            AnalyticsEvents.logError("mSwitcher not null. Parent: " + parent);
        }
        View view = inflater.inflate(R.layout.progress_center_with_text, container, false);
        // A fresh switcher is built on each onCreateView, replacing any earlier one.
        contentSwitcher = new ViewSwitcher(requireContext());
        progressBar = view.findViewById(R.id.progress);
        progressBar.setIndeterminate(true);
        progressText = view.findViewById(R.id.progress_text);
        contentSwitcher.addView(view);

        // Added after the progress view, so the content always sits at index 1.
        View contentView = onCreateContentView(inflater, container, savedInstanceState);

        contentSwitcher.addView(contentView);
        // Restores whichever child was showing before the view was destroyed or the state was
        // saved.
        contentSwitcher.setDisplayedChild(currentView);
        progressText.setText(loadingText);
        return contentSwitcher;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("current_view", currentView);
        outState.putString("loading_text", loadingText);
        super.onSaveInstanceState(outState);
    }

    protected boolean isShowingProgress() {
        // Returns false before any view exists, even though currentView starts at 0.
        return contentSwitcher != null && contentSwitcher.getDisplayedChild() == 0;
    }

    protected void setLoadingText(String text) {
        loadingText = text;
        // The text is always stored and is applied later by onCreateView if no view exists yet.
        if (progressText != null) {
            progressText.setText(text);
        }
    }

    protected void showContent() {
        currentView = 1;
        if (contentSwitcher != null) {
            // Switches only when the progress child is showing.
            if (contentSwitcher.getDisplayedChild() == 0) {
                contentSwitcher.setDisplayedChild(1);
            }
        }
    }

    protected void showProgress() {
        currentView = 0;
        if (contentSwitcher != null) {
            if (contentSwitcher.getDisplayedChild() == 1) {
                contentSwitcher.setDisplayedChild(0);
            }
        }
    }

    protected abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
}
