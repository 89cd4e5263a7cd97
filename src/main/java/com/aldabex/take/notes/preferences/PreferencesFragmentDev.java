/*
 * Shows the developer settings screen, loaded from the preferences_dev XML resource when the
 * fragment is created.
 */
package com.aldabex.take.notes.preferences;

import android.os.Bundle;

import com.aldabex.take.notes.R;

/**
 * A fragment for showing preferences.
 */
public class PreferencesFragmentDev extends BasePreferenceFragment {
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences_dev);
	}
}
