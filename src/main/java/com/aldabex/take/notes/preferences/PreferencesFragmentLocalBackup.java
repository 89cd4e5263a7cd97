/*
 * Lets the user back up to, or restore from, a document picked in the system document picker. The
 * chosen Uri goes to LocalBackupService, or to LocalRestoreService after a warning dialog. Request
 * code 1 marks a backup save location and 2 marks a restore source, and onActivityResult routes on
 * them. One non-cancelable progress dialog reflects whichever service reports itself running.
 * refreshProgressState re-derives it on resume and on each StateChangedEvent, BackupCompleteEvent
 * or RestoreDismissEvent, which arrive only while the fragment is subscribed between onStart and
 * onStop.
 */
package com.aldabex.take.notes.preferences;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.aldabex.take.notes.R;
import com.aldabex.take.notes.application.AbstractApp;
import com.aldabex.take.notes.cloud.LocalBackupService;
import com.aldabex.take.notes.cloud.LocalRestoreService;
import com.aldabex.take.notes.ui.bus.BackupCompleteEvent;

import de.greenrobot.event.EventBus;

import events.RestoreDismissEvent;
import events.StateChangedEvent;

import tint.DrawableTinter;
import theme.ThemeUtils;

public class PreferencesFragmentLocalBackup extends BasePreferenceFragment {
	/**
	 * The single progress dialog, null when none is showing; showProgressDialog builds it lazily
	 * and dismissProgressDialog clears it.
	 */
	private MaterialDialog progressDialog;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences_local);
		findPreferenceById(R.string.pref_key_backup_now).setOnPreferenceClickListener(this::onBackupClicked);
		findPreferenceById(R.string.pref_key_restore).setOnPreferenceClickListener(this::onRestoreClicked);
	}

	/**
	 * Any service state change re-evaluates which progress dialog, if any, should be visible.
	 */
	public void onEventMainThread(final StateChangedEvent event) {
		refreshProgressState();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Events sent while the fragment was stopped are never delivered, so the dialog state is
		// rebuilt from the services' running flags here.
		refreshProgressState();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registration is paired with the unregister in onStop, so the onEventMainThread handlers
		// only run while the fragment is started.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				// With no Uri in the result, no service is started and no dialog appears.
				final Uri uri = data.getData();

				if (uri != null)
					LocalBackupService.start(getActivity(), uri);
			}
		} else if (requestCode == 2) {
			if (resultCode == Activity.RESULT_OK) {
				final Uri uri = data.getData();

				if (uri != null)
					confirmRestore(uri);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private boolean onBackupClicked(final Preference preference) {
		final Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("application/x-zip");
		// The picker suggests getBackupFileName, e.g. an app name of "Notes" gives "notes.bak".
		intent.putExtra(Intent.EXTRA_TITLE, getBackupFileName());
		// Lists all storage roots in the document picker
		intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
		startActivityForResult(intent, 1);
		return true;
	}

	private boolean onRestoreClicked(final Preference preference) {
		final Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		// Any MIME type can be picked, so a backup whose stored type differs from the one set when
		// saving can still be chosen.
		intent.setType("*/*");
		// Lists all storage roots in the document picker
		intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
		startActivityForResult(intent, 2);
		return true;
	}

	private void confirmRestore(final Uri uri) {
		// Only the positive button starts a restore; cancelling or dismissing leaves everything
		// unchanged.
		new MaterialDialog.Builder(getActivity())
				.icon(DrawableTinter.getTintedDrawable(getActivity(), R.drawable.ic_alert_black_36dp,
						ThemeUtils.resolveColor(getActivity(), android.R.attr.textColorSecondary, Color.BLACK)))
				.title(R.string.pref_restore_warning_dialog_title)
				.content(R.string.pref_restore_warning_dialog_text)
				.negativeText(R.string.cancel)
				.positiveText(R.string.local_backup_restore_dialog_button)
				.onPositive((dialog1, which) -> restoreFromUri(uri, dialog1, which))
				.show();
	}

	private void restoreFromUri(final Uri uri, final MaterialDialog dialog, final DialogAction which) {
		LocalRestoreService.start(getActivity(), uri);
		// The progress dialog is shown right away rather than waiting for a state event from the
		// service.
		showRestoreProgress();
	}

	void showRestoreProgress() {
		showProgressDialog(R.string.local_restore_restoring);
	}

	private boolean isRestoreInProgress() {
		return LocalRestoreService.isRunning();
	}

	private void showBackupProgress() {
		showProgressDialog(R.string.local_backup_creating_backup);
	}

	private void showProgressDialog(final int massage) {
		// The message is applied only when a new dialog is built; an existing dialog is shown
		// again with its original text.
		if (progressDialog == null)
			progressDialog = new MaterialDialog.Builder(getActivity())
					.content(massage)
					.progress(true, 0)
					.cancelable(false)
					.build();

		progressDialog.show();
	}

	private void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the field lets the next showProgressDialog build a fresh dialog with the
			// message it is given.
			progressDialog = null;
		}
	}

	private boolean isBackupInProgress() {
		return LocalBackupService.isRunning();
	}

	private void refreshProgressState() {
		// Restore takes precedence: if both services report running, only the restore message is
		// shown.
		if (isRestoreInProgress())
			showRestoreProgress();
		else if
			(isBackupInProgress()) showBackupProgress();
		else
			dismissProgressDialog();
	}

	public void onEventMainThread(final BackupCompleteEvent event) {
		refreshProgressState();
	}

	public void onEventMainThread(final RestoreDismissEvent event) {
		refreshProgressState();
	}

	static String getBackupFileName() {
		// The name comes from the application context, not the fragment, so it works without an
		// attached activity; toLowerCase uses the default locale.
		return AbstractApp.getAppContext().getString(R.string.app_name).toLowerCase() + ".bak";
	}
}
