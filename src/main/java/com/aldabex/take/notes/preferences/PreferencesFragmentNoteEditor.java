/*
 * Shows note editor settings and logs changes to two of them as analytics events. The zero-latency
 * ink option is removed on devices where DisplayRotation reports no shared buffer support. Both
 * change listeners always return true, so logging never stops a value from being saved.
 */
package com.aldabex.take.notes.preferences;

import android.os.Bundle;
import android.preference.Preference;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.utils.AnalyticsEvents;

import ink.DisplayRotation;

public class PreferencesFragmentNoteEditor extends BasePreferenceFragment {

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences_note_editor);
		findPreferenceById(R.string.pref_key_note_open_ui_mode).setOnPreferenceChangeListener(this::onOpenUiModeChanged);
		findPreferenceById(R.string.pref_key_resume_current_page).setOnPreferenceChangeListener(PreferencesFragmentNoteEditor::onResumePageChanged);

		if (!DisplayRotation.supportsSharedBuffers(getActivity()))
			removePreferenceById(R.string.pref_key_disable_zero_latency_ink);
	}

	private static boolean onResumePageChanged(final Preference preference, final Object newValue) {
		logSetting("Resume Last Page", "enabled", newValue.toString());
		return true;
	}

	private boolean onOpenUiModeChanged(final Preference preference, final Object newValue) {
		logModeChange("Open UI Mode", R.array.pref_note_open_ui_mode_entries, newValue);
		return true;
	}

	private void logModeChange(final String settingName, final int entriesId, final Object newValue) {
		try {
			// The list value is parsed as an index into the entries array, e.g. value "1" logs the
			// second entry's label. A non-numeric value or an out-of-range index is caught and
			// reported as an exception, and the change is still accepted.
			final int mode = Integer.parseInt(newValue.toString());
			final String modeStr = getArrayItem(entriesId, mode);
			logSetting(settingName, "mode", modeStr);
		}
		catch (final Throwable e) {
			AnalyticsEvents.logException(e);
		}
	}

	private static void logSetting(final String settingName, final String valueName, final String value) {
		AnalyticsEvents.logEventParam(settingName, valueName, value);
	}

	private String getArrayItem(final int arrayId, final int index) {
		return getResources().getStringArray(arrayId)[index];
	}
}
