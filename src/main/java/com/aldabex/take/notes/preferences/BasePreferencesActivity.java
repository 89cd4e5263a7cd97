/*
 * Wraps each preference screen's content in a shared layout that carries a toolbar, installs that
 * toolbar as the support action bar, and reports the create, resume and destroy lifecycle steps on
 * the default event bus, plus an analytics tracker when DebugFlags.DEBUG is set. Each
 * setContentView overload inflates activity_preferences, places the caller's content in its
 * content frame and passes the wrapped view to the superclass. Only after that does it call
 * setUpActionBar, which looks the toolbar up in the view that is now installed.
 */
package com.aldabex.take.notes.preferences;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.utils.DebugFlags;
import com.zennerix.android.common.view.ShadowLayout;

import compat.DelegatingPreferenceActivity;

import events.ActivityCreatedEvent;
import events.ActivityDestroyedEvent;
import events.ActivityResumedEvent;

import theme.ThemeUtils;

import analytics.AnalyticsTracker;

import de.greenrobot.event.EventBus;

@SuppressWarnings("deprecation")
public abstract class BasePreferencesActivity extends DelegatingPreferenceActivity {
	
	protected ShadowLayout actionBarContainer;
    protected Toolbar toolbar;

	/**
	 * Rejects any theme whose windowActionBar attribute resolves to true, because
	 * setSupportActionBar cannot install a toolbar over an action bar the theme already provides;
	 * an unset attribute counts as false.
	 */
	private void setUpActionBar() {
		if (ThemeUtils.resolveBoolean(this, R.attr.windowActionBar, false)) {
			throw new IllegalStateException("Activity theme must not provide an action bar");
		}

        // The toolbar is found inside the action_bar container of the installed layout, so this
        // must run after super.setContentView; every overload below keeps that order.
        actionBarContainer = (ShadowLayout) findViewById(R.id.action_bar);
        toolbar = (Toolbar) actionBarContainer.findViewById(R.id.toolbar);


        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayOptions(14);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        if (DebugFlags.DEBUG) AnalyticsTracker.getInstance(this).onActivityCreated(this);
        EventBus.getDefault().post(new ActivityCreatedEvent(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        if (DebugFlags.DEBUG) AnalyticsTracker.getInstance(this).onActivityDestroyed(this);
        EventBus.getDefault().post(new ActivityDestroyedEvent(this));
	}

    @Override
    protected void onResume() {
        super.onResume();
        if (DebugFlags.DEBUG) AnalyticsTracker.getInstance(this).onActivityResumed(this);
        // Unlike the create and destroy events, the resumed event carries only the activity's
        // class name, not the instance.
        EventBus.getDefault().post(new ActivityResumedEvent(getClass().getName()));
    }

    @Override
	public void setContentView(int id) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View decorView = inflater.inflate(R.layout.activity_preferences, null);
		// With attachToRoot set to true the resource is inflated straight into the content frame,
		// so the caller's layout keeps its layout parameters relative to that frame.
		inflater.inflate(id, (FrameLayout) decorView.findViewById(R.id.content), true);
		super.setContentView(decorView);
		setUpActionBar();
	}

	@Override
	public void setContentView(View contentView) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View decorView = inflater.inflate(R.layout.activity_preferences, null);
		FrameLayout contentLayout = (FrameLayout) decorView.findViewById(R.id.content);
		contentLayout.addView(contentView);
		super.setContentView(decorView);
		setUpActionBar();
	}

	@Override
	public void setContentView(View contentView, ViewGroup.LayoutParams params) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View decorView = inflater.inflate(R.layout.activity_preferences, null);
		FrameLayout contentLayout = (FrameLayout) decorView.findViewById(R.id.content);
		// The caller's params apply to the view inside the content frame, not to the outer
		// activity_preferences root.
		contentLayout.addView(contentView, params);
		super.setContentView(decorView);
		setUpActionBar();
	}
	
}
