/*
 * Runs the about section of the settings. onCreate loads preferences from XML and attaches a click
 * handler to each entry. The share and privacy policy entries are removed when their URL string
 * resource is empty. The handlers show an app-info dialog or a licenses dialog that renders a
 * bundled HTML asset, or they start a share chooser or a view intent. Each handler returns true to
 * mark the click as handled.
 */
package com.aldabex.take.notes.preferences;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.databinding.DialogAboutBinding;

import com.afollestad.materialdialogs.MaterialDialog;
import com.aldabex.take.notes.R;
import com.aldabex.take.notes.utils.AnalyticsEvents;

public class PreferencesFragmentAbout extends BasePreferenceFragment {

	private boolean showAppInfoDialog(Preference preference) {
		new AppInfoDialogFragment().show(getFragmentManager(), AppInfoDialogFragment.class.getName());
		return true;
	}

	private boolean onShareClicked(final String shareUrl, Preference preference) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_papyrus_subject));
		intent.putExtra(Intent.EXTRA_TEXT, shareUrl);
		try {
			startActivity(Intent.createChooser(intent,
					getString(R.string.share_chooser_title)));
		} catch (ActivityNotFoundException e) {
			// Shows a short toast when no activity can take the chooser intent.
			showShortToast(R.string.pref_share_error_msg);
		}
		// The share event is logged even when starting the chooser failed.
		AnalyticsEvents.logEvent("Share");

		return true;
	}

	private boolean onLicensesClicked(Preference preference) {
		new LicensesDialogFragment().show(getFragmentManager(), LicensesDialogFragment.class.getName());
		return true;
	}

	private boolean onPrivacyPolicyClicked(final String privacyPolicyUrl, Preference preference) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(privacyPolicyUrl)));
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences_about);

		final PreferencesFragmentAbout self = this;

		findPreferenceById(R.string.pref_key_about).setOnPreferenceClickListener(
				preference -> self.showAppInfoDialog(preference));

		final String shareUrl = getString(R.string.store_url);
		// An empty store URL removes the share entry, so it never shares an empty link.
		if (TextUtils.isEmpty(shareUrl)) {
			getPreferenceScreen().removePreference(findPreferenceById(R.string.pref_key_share));
		} else {
			findPreferenceById(R.string.pref_key_share).setOnPreferenceClickListener(
					preference -> self.onShareClicked(shareUrl, preference));
		}

        findPreferenceById(R.string.pref_key_software_licenses).setOnPreferenceClickListener(
				preference -> self.onLicensesClicked(preference));

		final String privacyPolicyUrl = getString(R.string.url_privacy_policy);
		if (!TextUtils.isEmpty(privacyPolicyUrl)) {
			findPreferenceById(R.string.pref_key_privacy_policy).setOnPreferenceClickListener(
					preference -> self.onPrivacyPolicyClicked(privacyPolicyUrl, preference));
		} else {
			getPreferenceScreen().removePreference(
					findPreferenceById(R.string.pref_key_privacy_policy));
		}
	}

	public static class LicensesDialogFragment extends DialogFragment {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			WebView webView = new WebView(getActivity());
			webView.loadUrl("file:///android_asset/software-licenses.html");
			// The client handles link clicks inside the licenses page: http and https links open
			// through an ACTION_VIEW intent, and other schemes go to WebView's default handling.
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// open web links in an external browser
					if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						return true;
					}
					return super.shouldOverrideUrlLoading(view, url);
				}
			});
			// The WebView is passed without a scroll wrapper because it scrolls its own content.
			return new MaterialDialog.Builder(getActivity())
					.title(R.string.pref_software_licenses)
					.customView(webView, false).build();
		}
	}

	public static class AppInfoDialogFragment extends DialogFragment {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// The layout is inflated from a binding without a parent, and its root becomes the
			// dialog's scrollable custom view.
			final DialogAboutBinding dataBinding = DialogAboutBinding.inflate(LayoutInflater.from(
					getActivity()));
			return new MaterialDialog.Builder(getActivity())
					.customView(dataBinding.getRoot(), true)
					.iconRes(R.mipmap.ic_launcher)
					.title(R.string.app_name)
					.build();
		}
	}
}
