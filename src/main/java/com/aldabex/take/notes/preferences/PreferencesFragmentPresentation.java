/*
 * Shows presentation settings; switching presentation off stops PresentationService, and every
 * toggle is logged to analytics.
 */
package com.aldabex.take.notes.preferences;

import android.os.Bundle;
import android.preference.Preference;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.presentation.PresentationService;
import com.aldabex.take.notes.utils.AnalyticsEvents;

public class PreferencesFragmentPresentation extends BasePreferenceFragment {

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences_presentation);
		findPreferenceById(R.string.pref_key_enable_presentation).setOnPreferenceChangeListener(this::onPresentationToggled);
	}

	private boolean onPresentationToggled(final Preference preference, final Object newValue) {
		// Only the off transition acts here; turning it on starts nothing in this fragment, and
		// the change is always accepted.
		if (!(boolean)newValue)
			PresentationService.stopService(getActivity());

		logSetting("Enable presentation and casting", "enabled", newValue.toString());
		return true;
	}

	private static void logSetting(final String settingName, final String valueName, final String value) {
		AnalyticsEvents.logEventParam(settingName, valueName, value);
	}
}
