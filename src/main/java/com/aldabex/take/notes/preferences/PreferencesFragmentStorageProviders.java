/*
 * Shows Dropbox and Box toggles whose checked state mirrors each provider's connection status
 * rather than a stored value. Checking a box starts that provider's connect flow and rejects the
 * change. The box therefore stays unchecked until onResume reads the actual status after the flow
 * returns. Unchecking disconnects and is accepted.
 */
package com.aldabex.take.notes.preferences;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.utils.AnalyticsEvents;

import cloud.tellarel.BoxSessionManager;
import cloud.tellarel.CloudAuthManager;

public class PreferencesFragmentStorageProviders extends BasePreferenceFragment {
	private CheckBoxPreference dropboxPref;
	private CheckBoxPreference boxPref;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences_storage_providers);
		dropboxPref = (CheckBoxPreference)findPreferenceById(R.string.pref_key_storage_dropbox);
		dropboxPref.setOnPreferenceChangeListener(this::onDropboxToggled);
		boxPref = (CheckBoxPreference)findPreferenceById(R.string.pref_key_storage_box);
		boxPref.setOnPreferenceChangeListener(this::onBoxToggled);
	}

	private boolean onDropboxToggled(final Preference preference, final Object newValue) {
		final boolean isChecked = (boolean)newValue;
		boolean result = true;

		if (isChecked) {
			CloudAuthManager.getInstance().connect(getActivity());
			// Returning false keeps the checkbox unchecked; onResume checks it once isConnected
			// reports true.
			result = false;
		} else
			CloudAuthManager.getInstance().disconnect(getActivity());

		AnalyticsEvents.logEventParam("Dropbox", "enabled", newValue.toString());
		return result;
	}

	private boolean onBoxToggled(final Preference preference, final Object newValue) {
		final boolean isChecked = (boolean)newValue;
		boolean result = true;

		if (isChecked) {
			BoxSessionManager.getInstance().connect(getActivity());
			result = false;
		} else
			BoxSessionManager.getInstance().disconnect(getActivity());

		AnalyticsEvents.logEventParam("Box", "enabled", newValue.toString());
		return result;
	}

	@Override
	public void onResume() {
		super.onResume();

		final CloudAuthManager cloudAuthManager = CloudAuthManager.getInstance();
		// A Dropbox connection begun in onDropboxToggled is finished here when the user returns,
		// before the status is read, so the checkbox reflects the completed result.
		if (cloudAuthManager.isConnectPending())
			cloudAuthManager.completeConnect(getActivity());

		dropboxPref.setChecked(cloudAuthManager.isConnected());
		boxPref.setChecked(BoxSessionManager.getInstance().isAuthenticated());
	}
}
