/*
 * Obtains WRITE_EXTERNAL_STORAGE before continuing to a target intent. When the permission is
 * missing it requests it directly or first shows an explanation dialog whose button either
 * re-requests or opens app settings. Once granted, as seen in the permission result or in onResume
 * after returning from settings, it starts the target with FLAG_ACTIVITY_FORWARD_RESULT or returns
 * it as the result, then finishes. pendingPermissionRequest survives recreation so a request in
 * flight is not repeated and the dialog's dismiss listener does not end the activity.
 */
package com.aldabex.take.notes.ui;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.SpannableStringBuilder;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.aldabex.take.notes.R;
import com.aldabex.take.notes.utils.AnalyticsEvents;
import com.aldabex.take.notes.utils.AppUtils;

import androidx.core.app.ActivityCompat;

public class StoragePermissionDialogActivity extends BaseActivity {
    Intent targetIntent = null;
    boolean shouldForward = false;
    boolean useGenericText = false;
    MaterialDialog dialog;
    /**
     * Holds the result of shouldShowRequestPermissionRationale, not whether the permission is
     * granted; it selects the request text and button versus the app-settings text and button.
     */
    boolean hasPermission;
    boolean pendingPermissionRequest = false;

    public static Intent createIntent(Context context, final Intent targetIntent, boolean shouldForwardIntent) {
        return createIntentWithOptions(context, targetIntent, shouldForwardIntent, false);
    }

    public static Intent createIntentWithOptions(Context context, final Intent targetIntent, boolean shouldForwardIntent, boolean useGenericText) {
        Intent intent = new Intent(context, StoragePermissionDialogActivity.class);
        // Without a target no extras are written, so shouldForward stays false and forwardOrFinish
        // sets RESULT_OK with no data.
        if(targetIntent != null) {
            intent.putExtra("target_intent", targetIntent);
            intent.putExtra("should_forward", shouldForwardIntent);
            intent.putExtra("use_generic_text", useGenericText);
        }
        return intent;
    }

    private CharSequence buildMessage() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // The message joins two resources with a space: the subject part chosen by useGenericText
        // and the action part chosen by hasPermission.
        builder.append(getText(useGenericText
                ? R.string.permission_denied_storage_dialog_explanation_access_storage
                : R.string.permission_denied_storage_dialog_explanation_access_file
        ));

        builder.append(' ');

        builder.append(getText(hasPermission
                ? R.string.permission_denied_storage_dialog_action_request
                : R.string.permission_denied_storage_dialog_action_app_settings
        ));

        return builder;
    }

    private CharSequence buildButtonText() {
        return getText(hasPermission
                ? R.string.ok
                : R.string.btn_app_permissions
        );
    }

    private void onDialogCancel(DialogInterface dialogInterface) {
        // The dismiss listener also fires on programmatic dismissal, so Cancel (through
        // dismissDialog) finishes the activity, while rotation or a request just begun does not.
        if(!isChangingConfigurations() && !pendingPermissionRequest) {
            finish();
        }
    }

    private void onPositiveAction(MaterialDialog materialDialog, DialogAction dialogAction) {
        if(hasPermission) {
            requestPermission();
        } else {
            AppUtils.openAppSettings(this);
        }
    }

    private void onNegativeAction(MaterialDialog materialDialog, DialogAction dialogAction) {
        dismissDialog();
    }

    private void forwardOrFinish() {
        if(shouldForward) {
            // FORWARD_RESULT makes the started target reply to this activity's caller instead of
            // to this activity.
            targetIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(targetIntent);
        } else {
            setResult(RESULT_OK, targetIntent);
        }
        finish();
    }

    private void showPermissionDialog() {
        // An existing dialog gets its text and button updated in place instead of a second dialog
        // being shown.
        if(dialog == null) {
            dialog = new MaterialDialog.Builder(this)
                    .content(buildMessage())
                    .positiveText(buildButtonText())
                    .negativeText(R.string.cancel)
                    .dismissListener(this::onDialogCancel)
                    .onPositive(this::onPositiveAction)
                    .onNegative(this::onNegativeAction)
                    .autoDismiss(false)
                    .show();
        } else {
            dialog.setContent(buildMessage());
            dialog.setActionButton(DialogAction.POSITIVE, buildButtonText());
        }
    }

    void dismissDialog() {
        if(dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    void requestPermission() {
        // Set before dismissDialog so the dismiss listener sees the pending request and does not
        // finish the activity.
        pendingPermissionRequest = true;
        dismissDialog();
        // Request code 42 is matched in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                42 );
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        targetIntent = getIntent().getParcelableExtra("target_intent");
        shouldForward = targetIntent != null && getIntent().getBooleanExtra("should_forward", false);
        useGenericText = getIntent().getBooleanExtra("use_generic_text", false);

        if(savedInstanceState != null) {
            pendingPermissionRequest = savedInstanceState.getBoolean("pending_permission_request", false);
        }

        hasPermission = ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        int permissionStatus = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // With the permission already granted the activity finishes at once without forwarding,
        // and the event is logged as an error.
        if(permissionStatus != PackageManager.PERMISSION_GRANTED) {
            if(!pendingPermissionRequest) {
                if(!hasPermission) {
                    requestPermission();
                } else {
                    showPermissionDialog();
                }
            }
        } else {
            finish();
            AnalyticsEvents.logError("Permission dialog shown when not needed");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 42) {
            pendingPermissionRequest = false;
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                forwardOrFinish();
            } else {
                // Rationale is checked again after a denial: false means the system will not
                // prompt again, so the dialog offers app settings; true ends the activity.
                hasPermission = ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);

                if(!hasPermission) {
                    showPermissionDialog();
                } else {
                    finish();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Handles returning from app settings with the permission granted. The isFinishing check
        // skips this when onCreate already called finish.
        if(!isFinishing()) {
            int permissionStatus = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if(permissionStatus == PackageManager.PERMISSION_GRANTED) {
                forwardOrFinish();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved so a recreated instance does not issue a second request while the system prompt is
        // still open.
        outState.putBoolean("pending_permission_request", pendingPermissionRequest);
        super.onSaveInstanceState(outState);
    }
}
