/*
 * Shows the cloud backup, export and restore settings and keeps them locked until the
 * "cloud_services" purchase is present. onCreate loads the XML screen and wires the click and
 * change handlers; onCreateView stacks the list, a centered spinner and a full-size tap overlay;
 * onResume re-reads the purchase and calls refreshState, which must run only after onCreateView
 * because it uses the spinner view. A restore goes from onRestoreClick through selectProvider or a
 * ProviderSelectedEvent to an async listing, then BackupListCallback, the device list, a
 * DeviceSelectedEvent, the warning dialog and restoreBackup. The event handlers receive events
 * only between onStart and onStop, and the provider field carries the chosen provider from the
 * listing step to restoreBackup.
 */
package com.aldabex.take.notes.preferences;

import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.aldabex.take.notes.R;
import com.aldabex.take.notes.application.AbstractApp;
import com.aldabex.take.notes.cloud.CloudBackupService;
import com.aldabex.take.notes.cloud.CloudExportService;
import com.aldabex.take.notes.cloud.CloudObjectFactory;
import com.aldabex.take.notes.cloud.CloudRestoreService;
import com.aldabex.take.notes.cloud.CloudUtils;
import com.aldabex.take.notes.cloud.tasks.CloudTaskResult;
import com.aldabex.take.notes.ui.PremiumItemInfoDialogActivity;
import com.aldabex.take.notes.ui.bus.UploadCompleteEvent;
import com.aldabex.take.notes.utils.DebugFlags;
import com.aldabex.take.notes.utils.NetworkUtils;

import gartario.Callback;
import gartario.StringArrayTaskResult;

import events.CloudStateChangedEvent;
import events.DeviceNameChangedEvent;
import events.DeviceSelectedEvent;
import events.ProviderSelectedEvent;
import events.RestoreDismissEvent;

import java.text.DateFormat;
import java.util.List;
import java.util.concurrent.TimeUnit;

import theme.ThemeUtils;
import tint.DrawableTinter;

import de.greenrobot.event.EventBus;

/**
 * Preferences fragment for configuring cloud backup services.
 */
public class PreferencesFragmentCloudServices extends BasePreferenceFragment {
    private static final String TAG = PreferencesFragmentCloudServices.class.getSimpleName();

    /**
     * Set in onResume from the purchase library; while false, refreshState disables the whole
     * cloud screen and does nothing else.
     */
    private boolean premiumUnlocked = false;
    private SharedPreferences prefs;
    /**
     * Full-size view on top of the list, visible only while the purchase is missing, so every tap
     * opens the premium info screen instead of reaching a preference.
     */
    private View overlayView;
    /**
     * Centered spinner that refreshState shows while a backup or export is running.
     */
    private View progressView;
    private Preference deviceNamePref;
    /**
     * Provider whose backup directories were listed last; restoreBackup passes it to
     * CloudRestoreService, so selectProvider or the ProviderSelectedEvent handler must set it
     * before a device is chosen.
     */
    private CloudObjectFactory.Provider provider;
    /**
     * Built once on first use and then reused; both dialogs cannot be cancelled by the user and
     * are closed only by the dismiss helpers.
     */
    private MaterialDialog waitDialog;
    private MaterialDialog restoreDialog;

    /**
     * Returns false, so the click is not consumed and the preference's own click handling still
     * runs after refreshState re-reads the state.
     */
    private boolean onBackupDbClick(Preference pref) {
        refreshState();
        return false;
    }

    private boolean onBackupNowClick(Preference pref) {
        CloudBackupService.startForcedBackup(getActivity());
        return true;
    }
    
    private boolean onExportNowClick(Preference pref) {
        CloudExportService.startForcedExport(getActivity());
        return true;
    }

    private boolean onDeviceNameClick(Preference pref) {
        showDeviceNameDialog();
        return true;
    }

    /**
     * Does nothing when no provider is enabled, but still returns true. With the Wi-Fi-only
     * setting on, a Wi-Fi connection is required; otherwise any connection will do. When the check
     * fails, a toast explains why.
     */
    private boolean onRestoreClick(Preference pref) {
        if (CloudUtils.hasEnabledProvider(getActivity())) {

            if (NetworkUtils.isWifiOnly(getActivity())) {
                if (NetworkUtils.isWifiConnected(getActivity())) {
                    selectProvider(CloudUtils.getEnabledProviders(getActivity()));
                } else {
                    showLongToast(R.string.cloud_error_no_wifi_toast);
                }
            } else if (NetworkUtils.isConnected(getActivity())) {
                selectProvider(CloudUtils.getEnabledProviders(getActivity()));
            } else {
                showLongToast(R.string.cloud_error_no_internet_toast);
            }
        }
        return true;
    }

    /**
     * The new value is a whole number of minutes stored as a string. A negative value cancels the
     * schedule; otherwise it is converted to seconds, so "60" schedules every 3600 s. The summary
     * is set to the list entry for the new value, and returning true lets the value be saved.
     */
    private boolean onBackupIntervalChanged(Preference pref, Object newValue) {
        final int minutes = Integer.parseInt((String) newValue);

        if (minutes < 0) {
            CloudBackupService.cancelScheduledBackup(getActivity());
        } else {
            CloudBackupService.scheduleBackup(getActivity(), TimeUnit.SECONDS.convert(minutes, TimeUnit.MINUTES));
        }

        final ListPreference listPref = (ListPreference) pref;
        final CharSequence[] entries = listPref.getEntries();
        pref.setSummary(entries[listPref.findIndexOfValue(newValue.toString())]);

        return true;
    }
    
    /**
     * Same steps as the backup interval handler, applied to CloudExportService.
     */
    private boolean onExportIntervalChanged(Preference pref, Object newValue) {
        final int minutes = Integer.parseInt((String) newValue);

        if (minutes < 0) {
            CloudExportService.cancelScheduledExport(getActivity());
        } else {
            CloudExportService.scheduleExport(getActivity(), TimeUnit.SECONDS.convert(minutes, TimeUnit.MINUTES));
        }

        final ListPreference listPref = (ListPreference) pref;
        final CharSequence[] entries = listPref.getEntries();
        pref.setSummary(entries[listPref.findIndexOfValue(newValue.toString())]);

        return true;
    }

    /**
     * Static so it can serve as the overlay's click handler; it opens the info screen for the same
     * "cloud_services" item that onCreate and onResume check.
     */
    private static void openPremiumInfo(View v) {
        final Context ctx = v.getContext();
        ctx.startActivity(PremiumItemInfoDialogActivity.createIntent(ctx, "cloud_services"));
    }

    /**
     * Starts the restore of the chosen device directory from the remembered provider. The
     * restoring dialog then stays up until RestoreDismissEvent arrives or refreshState finds that
     * no restore is running.
     */
    private void restoreBackup(String dir,
                               MaterialDialog dlg,
                               DialogAction which) {
        CloudRestoreService.start(getActivity(), provider, dir);
        showRestoringDialog();
    }

    /**
     * If no value is stored yet, the first entry value is selected and persisted before the
     * summary is taken from the matching entry, so the summary always names an actual choice.
     */
    private static void initIntervalSummary(ListPreference pref) {
        String value = pref.getValue();

        if (value == null) {
            pref.setValue((String) pref.getEntryValues()[0]);
            value = pref.getValue();
        }

        pref.setSummary(pref.getEntries()[pref.findIndexOfValue(value)]);
    }

    /**
     * The warning icon is tinted with the theme's secondary text color, falling back to black.
     * Only the positive button leads to restoreBackup; cancel just closes the dialog.
     */
    private void showRestoreWarning(final String dir) {
        final Context context = getActivity();
        new MaterialDialog.Builder(context)
                .icon(DrawableTinter.getTintedDrawable(
                        context,
                        R.drawable.ic_alert_black_36dp,
                        ThemeUtils.resolveColor(context,
                                android.R.attr.textColorSecondary,
                                Color.BLACK)))
                .title(R.string.pref_restore_warning_dialog_title)
                .content(R.string.pref_restore_warning_dialog_text)
                .negativeText(R.string.cancel)
                .positiveText(R.string.local_backup_restore_dialog_button)
                .onPositive((dlg, which) -> restoreBackup(dir, dlg, which)).show();
    }

    private void showDeviceList(String[] deviceDirs) {
        final DialogFragment dialogFragment =
                CloudDeviceListDialogFragment.newInstance(deviceDirs);
        dialogFragment.show(getFragmentManager(), CloudDeviceListDialogFragment.class.getName());
    }

    /**
     * With exactly one provider, it is remembered, its backups are listed asynchronously under its
     * path prefix, and the wait dialog is shown until BackupListCallback closes it. With any other
     * count, a dialog listing the providers is shown instead.
     */
    private void selectProvider(List<CloudObjectFactory.Provider> providers) {
        if (providers.size() == 1) {
            CloudObjectFactory.Provider provider = providers.get(0);
            this.provider = provider;

            CloudObjectFactory.createInfoTask(provider,
                    provider.getPathPrefix())
                    .executeAsync(new BackupListCallback());
            showWaitDialog();

        } else {
            final DialogFragment restoreDialog =
                    RestoreServiceDialogFragment.newInstance(providers.toArray(new CloudObjectFactory.Provider[0]));
            restoreDialog.show(getFragmentManager(), RestoreServiceDialogFragment.class.getName());
        }
    }

    private void showDeviceNameDialog() {
        DialogFragment deviceNameDialog = DeviceNameDialogFragment.create();
        deviceNameDialog.show(getFragmentManager(), DeviceNameDialogFragment.class.getName());
    }

    private void showWaitDialog() {
        if (waitDialog == null) {
            waitDialog = new MaterialDialog.Builder(getActivity())
                    .content(R.string.please_wait)
                    .progress(true, 0)
                    .cancelable(false)
                    .build();
        }

        waitDialog.show();
    }

    private void showRestoringDialog() {
        if (restoreDialog == null) {
            restoreDialog = new MaterialDialog.Builder(getActivity())
                    .content(R.string.cloud_restore_restoring)
                    .progress(true, 0)
                    .cancelable(false)
                    .build();
        }

        restoreDialog.show();
    }

    /**
     * While nothing is locked or running, the backup, restore and PDF export entries are enabled
     * only when a provider is enabled. While a backup or export runs, the whole screen is disabled
     * and the spinner shows.
     */
    private void refreshState() {
        if (!premiumUnlocked) {
            findPreferenceById(R.string.pref_key_cloud_services_pref_screen).setEnabled(false);
            return;
        }

        final boolean isProcessRunning = CloudBackupService.isBackingUp()
                || CloudExportService.isExporting();

        findPreferenceById(R.string.pref_key_cloud_services_pref_screen).setEnabled(!isProcessRunning);
        progressView.setVisibility(isProcessRunning ? View.VISIBLE : View.GONE);

        final boolean enabled = CloudUtils.hasEnabledProvider(getActivity()) && !isProcessRunning;
        findPreferenceById(R.string.pref_key_backup_db).setEnabled(enabled);
        findPreferenceById(R.string.pref_key_restore).setEnabled(enabled);
        findPreferenceById(R.string.pref_key_export_pdfs).setEnabled(enabled);

        // backup info
        Preference nowPref = findPreferenceById(R.string.pref_key_backup_now);
        // The stored time is in epoch milliseconds. A value of 0 means it never ran and leaves the
        // summary empty.
        final long lastBackup = prefs.getLong(getString(R.string.pref_key_backup_last_time), 0);
        final String lastBackupTitle = lastBackup != 0
                ? getString(R.string.pref_backup_last, formatDate(lastBackup))
                : "";
        nowPref.setSummary(lastBackupTitle);
        
        // export info
        Preference exportPref = findPreferenceById(R.string.pref_key_export_now);
        final long lastExport = prefs.getLong(getString(R.string.pref_key_export_last_time), 0);
        final String lastExportTitle = lastExport != 0
                ? getString(R.string.pref_export_last, formatDate(lastExport))
                : "";
        exportPref.setSummary(lastExportTitle);

        // Re-syncs the restoring dialog with the service state, so reopening the screen while a
        // restore is under way shows the dialog again.
        if (CloudRestoreService.isRestoring()) {
            showRestoringDialog();
        } else {
            dismissRestoringDialog();
        }
    }

    private void dismissWaitDialog() {
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
    }

    private void dismissRestoringDialog() {
        if (restoreDialog != null) {
            restoreDialog.dismiss();
        }
    }

    /**
     * Formats epoch milliseconds as a medium date and a short time in the app's locale.
     */
    private String formatDate(long ms) {
        return DateFormat.getDateTimeInstance(
                DateFormat.MEDIUM,
                DateFormat.SHORT,
                AbstractApp.getLocale()).format(ms);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences_cloud);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        findPreferenceById(R.string.pref_key_backup_db)
                .setOnPreferenceClickListener(this::onBackupDbClick);

        findPreferenceById(R.string.pref_key_backup_now)
                .setOnPreferenceClickListener(this::onBackupNowClick);
        
        findPreferenceById(R.string.pref_key_export_now)
                .setOnPreferenceClickListener(this::onExportNowClick);

        // The summary shows the stored device name, or CloudObjectFactory.DEVICE_NAME when none
        // has been saved.
        deviceNamePref = findPreferenceById(R.string.pref_key_device_name);
        deviceNamePref.setOnPreferenceClickListener(this::onDeviceNameClick);
        deviceNamePref.setSummary(
                PreferenceManager.getDefaultSharedPreferences(getActivity())
                        .getString(getString(R.string.pref_key_device_name), CloudObjectFactory.DEVICE_NAME));

        findPreferenceById(R.string.pref_key_restore)
                .setOnPreferenceClickListener(this::onRestoreClick);

        Preference pref = findPreferenceById(R.string.pref_key_backup_interval);
        initIntervalSummary((ListPreference) pref);
        pref.setOnPreferenceChangeListener(this::onBackupIntervalChanged);
        
        pref = findPreferenceById(R.string.pref_key_export_interval);
        initIntervalSummary((ListPreference) pref);
        pref.setOnPreferenceChangeListener(this::onExportIntervalChanged);

        // Opens the premium info screen only on first creation, not when the fragment is recreated
        // from saved state, for example after a rotation.
        if (savedInstanceState == null) {
            if (!AbstractApp.getPurchaseLibrary().isPurchased("cloud_services")) {
                getActivity().startActivity(
                        PremiumItemInfoDialogActivity.createIntent(
                                getActivity(),
                                "cloud_services"));
            }
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The children are added in order, so the overlay, added last, sits above the spinner and
        // the list and catches their touches.
        FrameLayout rootView = new FrameLayout(getActivity());
        rootView.addView(
                super.onCreateView(inflater, rootView, savedInstanceState));

        progressView = inflater.inflate(
                R.layout.indeterminate_progress_center,
                rootView, false);
        progressView.setVisibility(View.GONE);
        rootView.addView(
                progressView,
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

        // A plain view with no content; its click listener is what makes it take taps. onResume
        // sets its visibility.
        overlayView = new View(getActivity());
        overlayView.setOnClickListener(
                PreferencesFragmentCloudServices::openPremiumInfo);
        overlayView.setVisibility(View.GONE);
        rootView.addView(
                overlayView,
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

        return rootView;
    }

    /**
     * Stores the new name with apply (an asynchronous write) and shows it in the summary right
     * away.
     */
    public void onEventMainThread(DeviceNameChangedEvent event) {
        prefs.edit()
                .putString(
                        getString(R.string.pref_key_device_name),
                        event.name)
                .apply();
        deviceNamePref.setSummary(event.name);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rechecked on every resume, so returning from the premium screen after buying removes the
        // overlay and enables the settings.
        premiumUnlocked = AbstractApp.getPurchaseLibrary().isPurchased("cloud_services");
        refreshState();

        overlayView.setVisibility(premiumUnlocked ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with onStop, so the onEventMainThread handlers receive events
        // only while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Same listing step as the single-provider branch of selectProvider, for a provider chosen
     * from the dialog.
     */
    public void onEventMainThread(ProviderSelectedEvent event) {
        this.provider = event.provider;
        CloudObjectFactory.createInfoTask(event.provider, event.provider.getPathPrefix())
                .executeAsync(new BackupListCallback());
        showWaitDialog();
    }

    public void onEventMainThread(DeviceSelectedEvent event) {
        if (DebugFlags.DEBUG) {
            Log.d(TAG, "Selected Device: " + event.device);
        }
        showRestoreWarning(event.device);
    }

    /**
     * Refreshes the state after an upload finishes; only a missing Wi-Fi or a missing connection
     * produces a toast, and any other result is silent.
     */
    public void onEventMainThread(UploadCompleteEvent event) {
        refreshState();

        switch (event.result) {
            case FAIL_NO_WIFI:
                showLongToast(R.string.cloud_error_no_wifi_toast);
                break;
            case FAIL_NO_INTERNET:
                showLongToast(R.string.cloud_error_no_internet_toast);
                break;
            default:
                break;
        }
    }

    public void onEventMainThread(CloudStateChangedEvent event) {
        refreshState();
    }

    public void onEventMainThread(RestoreDismissEvent event) {
        dismissRestoringDialog();
    }

    /**
     * Gets the list of backup directories for the remembered provider, and closes the wait dialog
     * on every path. On failure, it shows the error text if there is any; null values end
     * silently; an empty array shows a toast naming the provider.
     */
    private class BackupListCallback implements Callback<StringArrayTaskResult> {

        @Override
        public void onResult(StringArrayTaskResult result) {
            if (result.getStatus() != CloudTaskResult.Status.SUCCESS) {
                dismissWaitDialog();
                String errorText = result.describeError(getActivity());
                if (errorText != null) {
                    showLongText(errorText);
                }
                return;
            }

            final String[] dirs = result.getValues();
            if (dirs == null) {
                dismissWaitDialog();
                return;
            }

            if (dirs.length == 0) {
                dismissWaitDialog();
                showFormattedLongToast(R.string.cloud_no_backups_found, result.getProvider().getDisplayName(getActivity()));
                return;
            }

            // The log text records each name before it is changed and is written only in debug
            // builds. A single leading slash is stripped from names longer than one character, so
            // "/tablet" becomes "tablet" while "/" stays as is.
            StringBuilder dirsStr = new StringBuilder();
            dirsStr.append("Dirs: ");
            for (int i = 0; i < dirs.length; ++i) {
                final String d = dirs[i];
                dirsStr.append(d).append(" ");
                if (d.length() > 1 && d.startsWith("/")) {
                    dirs[i] = d.substring(1);
                }
            }

            if (DebugFlags.DEBUG) {
                Log.d(TAG, dirsStr.toString());
            }

            dismissWaitDialog();

            showDeviceList(dirs);
        }
    }
}
