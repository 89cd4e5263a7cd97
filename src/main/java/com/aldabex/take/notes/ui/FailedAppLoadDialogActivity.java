/*
 * Handles a failed app start by offering to back up the user's notes before a reinstall. onCreate
 * shows a prompt, and choosing backup swaps it for a non-cancelable progress dialog whose onShow
 * callback starts the work. On Android 10 and later the user picks a destination document, and
 * LocalBackupService writes it and reports back with a BackupCompleteEvent on the EventBus, which
 * is registered for the activity's lifetime. Older versions get storage permission and run
 * BackupTask, which writes a fixed file on external storage. Both paths end in showResultDialog,
 * whose dialogs lead to the store page, an email or finishing.
 */
package com.aldabex.take.notes.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.aldabex.notes.data.AppRepo;
import com.aldabex.take.notes.R;
import com.aldabex.take.notes.application.AbstractApp;
import com.aldabex.take.notes.cloud.Backup;
import com.aldabex.take.notes.cloud.LocalBackupService;
import com.aldabex.take.notes.ui.bus.BackupCompleteEvent;
import com.aldabex.take.notes.utils.AnalyticsEvents;
import com.aldabex.take.notes.utils.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import de.greenrobot.event.EventBus;

public class FailedAppLoadDialogActivity extends BaseActivity implements DialogInterface.OnShowListener {

  /**
   * Fixed location for the pre-Android 10 path. getBackupFile exposes it, and
   * FirstRunRestoreDialogActivity restores from the same file.
   */
  private static final String BACKUP_PATH = Environment.getExternalStorageDirectory() + "/.data/com.aldabex.take.notes/backup/papyrus.bak";

  private Dialog dialog;

  /**
   * Outcomes of a backup attempt, each mapped to its own follow-up in showResultDialog.
   */
  private enum Result {
    SUCCESS,
    FAIL,
    EMPTY_DATABASE,
    CANCELED
  }

  public static Intent createIntent(Context context) {
    return new Intent(context, FailedAppLoadDialogActivity.class);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Registered before any backup can start so a BackupCompleteEvent from LocalBackupService is
    // received; unregistered in onDestroy.
    EventBus.getDefault().register(this);

    dialog = new MaterialDialog.Builder(this)
        .title(R.string.critical_error_dialog_title)
        .iconRes(R.mipmap.ic_launcher)
        .content(R.string.critical_error_dialog_text)
        .positiveText(R.string.critical_error_dialog_button)
        .negativeText(R.string.cancel)
        .onPositive((dialog, which) -> onBackupClicked(dialog, which))
        .onNegative((dialog, which) -> onBackupCancelClicked(dialog, which))
        .cancelListener(dialog -> onBackupDismissed(dialog))
        .build();
    // A tap outside is ignored, so the prompt closes only through its buttons or a cancel such as
    // the back key, which reaches onBackupDismissed.
    dialog.setCanceledOnTouchOutside(false);
    dialog.show();
  }

  private void onUninstallClicked(MaterialDialog dialog, DialogAction which) {
    uninstallApp();
  }

  private void onNoBackupUninstallClicked(MaterialDialog dialog, DialogAction which) {
    uninstallApp();
  }

  /**
   * Used only by the FAIL result dialog. It logs the action, opens an email draft with a fixed
   * subject and finishes.
   */
  private void onSendEmailClicked(MaterialDialog dialog, DialogAction which) {
    AnalyticsEvents.logEventParam("Failed App Load uninstall dialog", "action", "send email");
    AppUtils.sendEmail(this, "Bad Update - Failed to create backup", null);
    finish();
  }

  /**
   * The lambda parameter dialog shadows the field: the field receives the new progress dialog,
   * while dismiss() below closes the prompt that was clicked.
   */
  private void onBackupClicked(MaterialDialog dialog, DialogAction which) {
    AnalyticsEvents.logEventParam("Failed App Load backup dialog", "action", "backup");

    this.dialog = new MaterialDialog.Builder(this)
        .title(R.string.critical_error_backup_dialog_title)
        .content(R.string.critical_error_backup_dialog_text)
        .cancelable(false)
        .progress(true, 0)
        .showListener(this)
        .build();
    this.dialog.setCanceledOnTouchOutside(false);
    dialog.dismiss();
    // Showing the progress dialog fires onShow on this activity, registered as its show listener,
    // and that begins the backup.
    this.dialog.show();
  }

  private void onBackupCancelClicked(MaterialDialog dialog, DialogAction which) {
    AnalyticsEvents.logEventParam("Failed App Load backup dialog", "action", "cancel");
    finish();
  }

  private void onBackupDismissed(DialogInterface dialog) {
    AnalyticsEvents.logEventParam("Failed App Load backup dialog", "action", "canceled");
    finish();
  }

  private void onPermissionSettingsClicked(MaterialDialog dialog, DialogAction which) {
    AppUtils.openAppSettings(this);
    finish();
  }

  /**
   * Shared by both uninstall buttons. It logs the uninstall action, calls AppUtils.openStorePage
   * and finishes.
   */
  private void uninstallApp() {
    AnalyticsEvents.logEventParam("Failed App Load uninstall dialog", "action", "uninstall");
    AppUtils.openStorePage(this);
    finish();
  }

  public static File getBackupFile() {
    return new File(BACKUP_PATH);
  }

  public static boolean hasExistingBackup() {
    return getBackupFile().exists();
  }

  /**
   * SUCCESS and EMPTY_DATABASE end at uninstallApp, FAIL offers an email report, and CANCELED only
   * logs and finishes. Each new dialog is non-cancelable, so its button is the only way forward.
   */
  private void showResultDialog(Result result) {
    switch (result) {
      case SUCCESS:
        AnalyticsEvents.logEventParam("Failed App Load", "backup result", "success");
        dialog = new MaterialDialog.Builder(this)
            .title(R.string.critical_error_reinstall_dialog_title)
            .content(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
                R.string.reinstall_and_restore_backup : R.string.critical_error_reinstall_dialog_text)
            .positiveText(R.string.uninstall)
            .onPositive((dialog, which) -> onUninstallClicked(dialog, which))
            .cancelable(false)
            .build();
        break;
      case FAIL:
        AnalyticsEvents.logError("Failed App Load: backup failed");
        AnalyticsEvents.logEventParam("Failed App Load", "backup result", "fail");
        dialog = new MaterialDialog.Builder(this)
            .title(R.string.critical_error_fatal_dialog_title)
            .content(R.string.error_send_dialog_text)
            .positiveText(R.string.send_email)
            .onPositive((dialog, which) -> onSendEmailClicked(dialog, which))
            .cancelable(false)
            .build();
        break;
      case EMPTY_DATABASE:
        AnalyticsEvents.logEventParam("Failed App Load", "backup result", "empty database");
        // Looks only at the fixed file, so a backup left by an earlier run decides the title and
        // text even though nothing was written this time.
        boolean hasBackup = hasExistingBackup();
        dialog = new MaterialDialog.Builder(this)
            .title(hasBackup ? R.string.critical_error_backup_found_dialog_title : R.string.critical_error_no_notes_dialog_title)
            .content(!hasBackup ?
                R.string.critical_error_no_notes_dialog_text :
                R.string.critical_error_reinstall_dialog_text)
            .positiveText(R.string.uninstall)
            .onPositive((dialog, which) -> onNoBackupUninstallClicked(dialog, which))
            .cancelable(false)
            .build();
        break;
      case CANCELED:
        AnalyticsEvents.logEventParam("Failed App Load", "backup result", "canceled");
        finish();
        break;
    }
    dialog.setCanceledOnTouchOutside(false);
    dialog.show();
  }

  private class BackupTask extends AsyncTask<Void, Void, Result> {

    @Override protected Result doInBackground(Void... params) {
      // Checked first: with zero images there is nothing to save, so no file is written and the
      // result is EMPTY_DATABASE.
      if (AbstractApp.getRepo().countImages() <= 0) {
        return Result.EMPTY_DATABASE;
      }

      File dir = Environment.getExternalStorageDirectory();
      // Without an existing external storage directory nothing can be written, and the result is
      // FAIL.
      if (dir != null && dir.exists()) {
        File backup = getBackupFile();
        try {
          //noinspection ResultOfMethodCallIgnored
          backup.getParentFile().mkdirs();
          Backup.writeBackup(AbstractApp.getAppContext(), new FileOutputStream(backup), (AppRepo) AbstractApp.getRepo(), AbstractApp.getDataFiles());
        } catch (IOException e) {
          AnalyticsEvents.logException(e);
          return Result.FAIL;
        }

        // When the write did not throw, the outcome depends on the file existing afterwards.
        return backup.exists() ? Result.SUCCESS : Result.FAIL;
      } else {
        return Result.FAIL;
      }
    }

    @Override protected void onPostExecute(Result result) {
      super.onPostExecute(result);

      // Runs on the main thread after the work. It dismisses the progress dialog held in the field
      // before the result dialog replaces it.
      dialog.dismiss();
      showResultDialog(result);
    }
  }

  private void startBackupTask() {
    new BackupTask().execute();
  }

  /**
   * Request code 43 routes the picked document to onActivityResult, and 42 routes the permission
   * answer to onRequestPermissionsResult.
   */
  @Override public void onShow(DialogInterface dialog) {
    // Android 10+ lets the user pick the backup file; older versions write to external storage
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
      intent.addCategory(Intent.CATEGORY_OPENABLE);
      intent.setType("application/x-zip");
      // The suggested name is the lowercased app name plus ".bak", and the user may change it in
      // the picker.
      intent.putExtra(Intent.EXTRA_TITLE, getString(R.string.app_name).toLowerCase() + ".bak");
      intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
      startActivityForResult(intent, 43);
    } else {
      // The older path writes straight to external storage, so permission comes first. When it is
      // already granted the task starts without asking.
      if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
        ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 42);
      } else {
        startBackupTask();
      }
    }
  }

  @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      case 42:
        // An empty grant array, as when the request is interrupted, counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          startBackupTask();
        } else {
          // On denial, this non-cancelable dialog offers only the settings button, which opens app
          // settings and finishes.
          new MaterialDialog.Builder(this)
              .content(R.string.permission_denied_storage_failed_app_load)
              .cancelable(false)
              .positiveText(R.string.btn_app_permissions)
              .onPositive((dialog, which) -> onPermissionSettingsClicked(dialog, which))
              .show();
        }
        break;

      default:
        finish();
        break;
    }
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
    super.onActivityResult(requestCode, resultCode, resultData);

    if (requestCode == 43) {
      // A URI is required. A canceled picker or an empty result is treated as CANCELED, which
      // finishes.
      if (resultCode == RESULT_OK && resultData != null && resultData.getData() != null) {
        // Writing is handed to LocalBackupService, and the progress dialog stays up until
        // onEventMainThread receives its BackupCompleteEvent.
        LocalBackupService.start(this, resultData.getData());
      } else {
        showResultDialog(Result.CANCELED);
      }
    }
  }

  @Override protected void onDestroy() {
    super.onDestroy();

    // Unregistering stops events from being delivered to a destroyed activity.
    EventBus.getDefault().unregister(this);

    if (dialog != null) {
      dialog.dismiss();
    }
  }

  /**
   * The onEventMainThread name makes EventBus deliver this on the main thread, so dialogs can be
   * touched directly. Only SUCCESS and FAIL lead on; any other value just dismisses the progress
   * dialog.
   */
  public void onEventMainThread(BackupCompleteEvent event) {
    dialog.dismiss();

    switch (event.result) {
      case SUCCESS:
        showResultDialog(Result.SUCCESS);
        break;
      case FAIL:
        showResultDialog(Result.FAIL);
        break;
    }
  }
}
