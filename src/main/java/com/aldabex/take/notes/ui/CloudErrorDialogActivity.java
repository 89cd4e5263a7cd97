/*
 * Shows a one-button error dialog built from the "title" and "msg" intent extras and finishes when
 * it is dismissed. onDestroy dismisses a dialog that is still showing so it does not outlive the
 * activity.
 */
package com.aldabex.take.notes.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;
import com.aldabex.take.notes.R;

public class CloudErrorDialogActivity extends BaseActivity {

  private Dialog errorDialog;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    String title = getIntent().getStringExtra("title");
    String msg = getIntent().getStringExtra("msg");
    // Both extras are required. If either is missing the activity closes at once, and errorDialog
    // stays null, which onDestroy checks.
    if (title == null || msg == null) {
      finish();
      return;
    }

    errorDialog = new MaterialDialog.Builder(this)
        .title(title)
        .content(msg)
        .positiveText(R.string.ok)
        .dismissListener(dialog -> onDialogDismissed(dialog))
        .show();
  }

  private void onDialogDismissed(DialogInterface dialog) {
    finish();
  }

  @Override protected void onDestroy() {
    super.onDestroy();

    if (errorDialog != null) {
      errorDialog.dismiss();
    }
  }
}
