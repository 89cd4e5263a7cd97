/*
 * Requires subclasses to supply their own toolbar in the layout and installs it as the support
 * action bar each time content is set. Every setContentView overload calls setupActionBar after
 * the layout is attached. setupActionBar rejects themes that supply a window action bar and finds
 * R.id.action_bar. It then uses that view as the toolbar, or looks inside it for a toolbar and an
 * optional contextual action bar. Action modes go to that contextual bar when it exists and is
 * idle, and otherwise to the default implementation.
 */
package com.aldabex.take.notes.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.ui.widget.ContextualActionBar;
import com.aldabex.take.notes.ui.widget.StatusBarShowHideBehavior;

import theme.ThemeUtils;

public abstract class ToolbarActivity extends BaseActivity {

    protected View actionBarView;

    protected Toolbar toolbar;

    protected ContextualActionBar contextualActionBar;

    private void setupActionBar() {
        // Both checks throw IllegalStateException, so a misconfigured theme or layout fails as
        // soon as content is set.
        if (ThemeUtils.resolveBoolean(this, R.attr.windowActionBar, false)) {
            throw new IllegalStateException("Activity theme must not provide an action bar");
        }
        actionBarView = findViewById(R.id.action_bar);
        if (actionBarView == null) {
            throw new IllegalStateException("Activity must provide an action bar in the layout");
        }

        // Two layouts are accepted: the action bar view is itself the Toolbar, or it is a
        // container holding R.id.toolbar and optionally R.id.cab.
        if (actionBarView instanceof Toolbar) {
            toolbar = (Toolbar) actionBarView;
        } else {
            toolbar = (Toolbar) actionBarView.findViewById(R.id.toolbar);
            contextualActionBar = (ContextualActionBar) actionBarView.findViewById(R.id.cab);
            if (contextualActionBar != null) {
                contextualActionBar.setShowHideBehavior(new StatusBarShowHideBehavior(getWindow()));
            }
        }

        setSupportActionBar(toolbar);
    }

    @Override
    public androidx.appcompat.view.ActionMode onWindowStartingSupportActionMode(androidx.appcompat.view.ActionMode.Callback callback) {
        // Default to system CAB
        if (contextualActionBar == null || contextualActionBar.isActionModeActive()) {
            return super.onWindowStartingSupportActionMode(callback);
        }
        // Reached only when a contextual bar exists and has no active mode. A second mode started
        // while one is active goes to super instead.
        return contextualActionBar.startActionMode(callback);
    }

    @Override
    public androidx.appcompat.app.ActionBar getSupportActionBar() {
        return super.getSupportActionBar();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Must follow super.setContentView, because the action bar views are looked up in the
        // layout just attached. Each call repeats the setup.
        setupActionBar();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        setupActionBar();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        setupActionBar();
    }
}
