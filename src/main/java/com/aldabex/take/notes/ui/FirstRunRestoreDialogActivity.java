/*
 * Offers, on a first run, to restore notes from the backup file that FailedAppLoadDialogActivity
 * writes. It records in the private FIRST_RUN_RESTORE_BACKUP preferences that the offer was
 * handled. Accepting replaces the prompt with a progress dialog whose onShow callback asks for
 * storage permission if needed and then runs RestoreTask in the background. The result dialog
 * leads either to restartApp, which relaunches LandingPageActivity, or to an email report.
 * markRestored runs on the no, restart and email paths, so wasRestored returns true after any of
 * them.
 */
package com.aldabex.take.notes.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.aldabex.notes.data.AppRepo;
import com.aldabex.take.notes.R;
import com.aldabex.take.notes.application.AbstractApp;
import com.aldabex.take.notes.cloud.Backup;
import com.aldabex.take.notes.utils.AnalyticsEvents;
import com.aldabex.take.notes.utils.AppUtils;

import java.io.IOException;

@Deprecated
public class FirstRunRestoreDialogActivity extends BaseActivity implements DialogInterface.OnShowListener {

  private Dialog dialog;

  public static Intent createIntent(Context context) {
    return new Intent(context, FirstRunRestoreDialogActivity.class);
  }

  /**
   * Defaults to false, so it stays false until markRestored has run; leaving through the
   * permission settings button does not set it.
   */
  public static boolean wasRestored(Context context) {
    return context.getSharedPreferences("FIRST_RUN_RESTORE_BACKUP", MODE_PRIVATE).getBoolean("KEY_RESTORED", false);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Chooses the warning text when the repository already holds at least one image.
    boolean hasExistingNote = AbstractApp.getRepo().countImages() > 0;
    dialog = new MaterialDialog.Builder(this)
        .title(R.string.local_backup_restore_dialog_title)
        .iconRes(R.mipmap.ic_launcher)
        .content(hasExistingNote ?
            R.string.local_backup_restore_warning_dialog_text : R.string.local_backup_restore_dialog_text)
        .positiveText(R.string.local_backup_restore_dialog_button)
        .negativeText(R.string.no)
        .onPositive((dialog, which) -> onRestoreClicked(dialog, which))
        .onNegative((dialog, which) -> onNoClicked(dialog, which))
        .cancelable(false)
        .build();
    dialog.setCanceledOnTouchOutside(false);
    dialog.show();
  }

  private void onRestoreClicked(MaterialDialog dialog, DialogAction which) {
    AnalyticsEvents.logEventParam("First Run Restore dialog", "action", "restore");

    // The parameter dialog shadows the field: the field takes the progress dialog, and dismiss()
    // below closes the clicked prompt.
    this.dialog = new MaterialDialog.Builder(this)
        .title(R.string.local_backup_restore_restoring_dialog_title)
        .content(R.string.local_backup_restore_restoring_dialog_text)
        .cancelable(false)
        .progress(true, 0)
        .showListener(this)
        .build();
    this.dialog.setCanceledOnTouchOutside(false);
    dialog.dismiss();
    // Showing it calls onShow, which starts the permission check and then the restore.
    this.dialog.show();
  }

  private void onNoClicked(MaterialDialog dialog, DialogAction which) {
    AnalyticsEvents.logEventParam("First Run Restore dialog", "action", "no");

    // Recorded even though nothing was restored, so declining counts as handled. restartApp sets
    // the same flag again, which changes nothing.
    markRestored(this);

    restartApp();
  }

  /**
   * Each dialog is non-cancelable. Success leads only to a restart; failure offers an email
   * report, which marks the flag and finishes without restarting.
   */
  private void showRestoreResult(boolean success) {
    if (success) {
      AnalyticsEvents.logEventParam("First Run Restore Result", "result", "success");

      dialog = new MaterialDialog.Builder(this)
          .title(R.string.local_backup_restore_complete_dialog_title)
          .content(R.string.local_backup_restore_complete_dialog_text)
          .positiveText(R.string.ok)
          .onPositive((dialog, which) -> onRestartClicked(dialog, which))
          .cancelable(false)
          .build();
    } else {
      AnalyticsEvents.logError("First Run Restore Backup: failed");
      AnalyticsEvents.logEventParam("First Run Restore Result", "result", "fail");
      dialog = new MaterialDialog.Builder(this)
          .title(R.string.local_backup_restore_failed_dialog_title)
          .content(R.string.error_send_dialog_text)
          .positiveText(R.string.send_email)
          .onPositive((dialog, which) -> onRestoreFailedEmailClicked(dialog, which))
          .cancelable(false)
          .build();
    }
    dialog.setCanceledOnTouchOutside(false);
    dialog.show();
  }

  private void onRestartClicked(MaterialDialog dialog, DialogAction which) {
    AnalyticsEvents.logEventParam("First Run Restore Finished dialog", "action", "restart");

    restartApp();
  }

  private void onRestoreFailedEmailClicked(MaterialDialog dialog, DialogAction which) {
    AnalyticsEvents.logEventParam("First Run Restore Finished dialog", "action", "send email");
    AppUtils.sendEmail(this, "Bad Update - Failed to restore backup", null);

    markRestored(this);

    finish();
  }

  private void onRestorePermissionSettingsClicked(MaterialDialog dialog, DialogAction which) {
    AppUtils.openAppSettings(this);
    finish();
  }

  /**
   * NEW_TASK with CLEAR_TOP starts LandingPageActivity with a "restart" extra. The flag is marked
   * after startActivity; apply() updates the in-memory preferences at once, so reads in this
   * process see it immediately.
   */
  private void restartApp() {
    Intent i = new Intent(this, LandingPageActivity.class);
    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    i.putExtra("restart", true);
    startActivity(i);

    markRestored(this);

    finish();
  }

  private static void markRestored(Context context) {
    context.getSharedPreferences("FIRST_RUN_RESTORE_BACKUP", MODE_PRIVATE).edit().putBoolean("KEY_RESTORED", true).apply();
  }

  private class RestoreTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Reads the same fixed file that the failed-load backup writes. An invalid backup or an I/O
     * error is logged and reported as false.
     */
    @Override protected Boolean doInBackground(Void... params) {
      try {
        return Backup.restoreFromFile(AbstractApp.getAppContext(), FailedAppLoadDialogActivity.getBackupFile(), (AppRepo) AbstractApp.getRepo(), AbstractApp.getDataFiles());
      } catch (Backup.InvalidBackupException | IOException e) {
        AnalyticsEvents.logException(e);
        return false;
      }
    }

    @Override protected void onPostExecute(Boolean success) {
      super.onPostExecute(success);

      // Dismisses the progress dialog held in the field before showRestoreResult replaces it with
      // the result dialog.
      dialog.dismiss();
      showRestoreResult(success);
    }
  }

  private void startRestoreTask() {
    new RestoreTask().execute();
  }

  @Override public void onShow(DialogInterface dialog) {
    // WRITE_EXTERNAL_STORAGE also grants read access, which the restore needs. Request code 42
    // sends the answer to onRequestPermissionsResult.
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 42);
    } else {
      startRestoreTask();
    }
  }

  @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      case 42:
        // An empty grant array counts as denied. The denial dialog's only button opens app
        // settings and finishes without marking the flag.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          startRestoreTask();
        } else {
          new MaterialDialog.Builder(this)
              .content(R.string.permission_denied_storage_failed_app_load)
              .cancelable(false)
              .positiveText(R.string.btn_app_permissions)
              .onPositive((dialog, which) -> onRestorePermissionSettingsClicked(dialog, which))
              .show();
        }
        break;

      default:
        finish();
        break;
    }
  }

  /**
   * Dismisses whichever dialog the field last held so it does not outlive the activity.
   */
  @Override protected void onDestroy() {
    super.onDestroy();

    if (dialog != null) {
      dialog.dismiss();
    }
  }
}
