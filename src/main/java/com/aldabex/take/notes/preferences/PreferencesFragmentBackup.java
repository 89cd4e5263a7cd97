/*
 * Manages backup preferences and blocks the cloud backup entry with a toast when
 * cloudBackupDisabled is set. That flag is refreshed on each resume and on every
 * restrictions-changed broadcast while the fragment is started. The managed app restriction is
 * used when present, and a boolean resource default is used otherwise. A premium banner is found
 * during pre-draw and hidden once "cloud_services" is purchased.
 */
package com.aldabex.take.notes.preferences;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.RestrictionsManager;
import android.os.Bundle;
import android.preference.Preference;
import android.view.View;
import android.view.ViewTreeObserver;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.application.AbstractApp;

/**
 * Backup related preferences
 */
public class PreferencesFragmentBackup extends BasePreferenceFragment {

	private boolean cloudBackupDisabled;
	private BroadcastReceiver restrictionsReceiver;
	private View premiumBanner;

	private boolean onCloudBackupClicked(Preference preference) {
		// Returning true consumes the click, so the cloud services screen does not open. Returning
		// false lets the preference carry out its default action.
		if (cloudBackupDisabled) {
			showLongToast(R.string.feature_disabled_by_admin);
			return true;
		}
		return false; // keep processing
	}

	private void updatePremiumBannerVisibility() {
		if (premiumBanner != null) {
			boolean serviceActive = AbstractApp.getPurchaseLibrary()
					.isPurchased("cloud_services");
			// The banner is visible only while the "cloud_services" purchase is missing.
			premiumBanner.setVisibility(serviceActive ? View.GONE : View.VISIBLE);
		}
	}

	boolean isCloudBackupDisabledByDefault() {
		return getResources().getBoolean(R.bool.restriction_disable_cloud_backup_default);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences_backup);
		findPreferenceById(R.string.pref_key_cloud_services_pref_screen).setOnPreferenceClickListener(this::onCloudBackupClicked);

        isCloudBackupDisabledByDefault();
    }

	@Override
	public void onResume() {
		super.onResume();
		updatePremiumBannerVisibility();
		refreshRestrictions();
	}

	@Override
	public void onStart() {
		super.onStart();
		// The receiver is created in onStart and unregistered in onStop, so it is only registered
		// while the fragment is started. The null check guards against unregistering twice.
		restrictionsReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				refreshRestrictions();
			}
		};
		getActivity().registerReceiver(restrictionsReceiver,
				new IntentFilter(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED));
	}

	@Override
	public void onStop() {
		super.onStop();
		if (restrictionsReceiver != null) {
			getActivity().unregisterReceiver(restrictionsReceiver);
			restrictionsReceiver = null;
		}
	}

	@Override
	public void onViewCreated(final View rootView, Bundle savedInstanceState) {
		super.onViewCreated(rootView, savedInstanceState);
		// Before each draw the listener looks for the banner. Once it is found, the listener
		// removes itself and applies the visibility. It returns true so that drawing is never
		// cancelled.
		rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// look up the banner before each draw until it is found
				premiumBanner = rootView.findViewById(R.id.premium_banner);
				if (premiumBanner != null) {
					rootView.getViewTreeObserver().removeOnPreDrawListener(this);
					updatePremiumBannerVisibility();
				}
				return true;
			}
		});
	}

	/**
	 * Update state from restrictions bundle
	 */
	void refreshRestrictions() {
		Activity activity = getActivity();
		RestrictionsManager restrictionsManager =
				(RestrictionsManager) activity
						.getSystemService(Context.RESTRICTIONS_SERVICE);
		Bundle appRestrictions = restrictionsManager
				.getApplicationRestrictions();
		// A managed value wins over the resource default. For example, a restriction of false
		// enables cloud backup even if the default is true.
		if (appRestrictions.containsKey("disable_cloud_backup")) {
			// secure restriction settings take priority
			cloudBackupDisabled = appRestrictions
					.getBoolean("disable_cloud_backup");
		} else {
			cloudBackupDisabled = isCloudBackupDisabledByDefault();
		}
	}

	/**
	 * Static entry point that delegates to the instance click handler, with the same return
	 * meaning.
	 */
	public static boolean onCloudBackupPreferenceClick(PreferencesFragmentBackup backupFragment, Preference preference) {
		return backupFragment.onCloudBackupClicked(preference);
	}
}
