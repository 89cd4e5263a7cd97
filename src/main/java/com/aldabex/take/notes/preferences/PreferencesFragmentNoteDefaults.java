/*
 * Shows the note default settings from preferences_note_defaults, adding nothing beyond the base
 * fragment.
 */
package com.aldabex.take.notes.preferences;

import android.os.Bundle;

import com.aldabex.take.notes.R;

public class PreferencesFragmentNoteDefaults extends BasePreferenceFragment {
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences_note_defaults);
	}
}
