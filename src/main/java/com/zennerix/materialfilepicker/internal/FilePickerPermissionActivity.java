/*
 * Makes sure the app holds WRITE_EXTERNAL_STORAGE, then hands the unchanged starting intent to
 * FilePickerActivity. The picker's result is forwarded to this activity's caller. A refusal
 * finishes with result code 50.
 */
package com.zennerix.materialfilepicker.internal;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class FilePickerPermissionActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If we don't already have the permission, request it
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Request code 42 is the only one onRequestPermissionsResult accepts.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 42);
        } else {
            // We already have permission, just launch the picker
            startPicker();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 42: {
                // An empty result array, as after an interrupted request, counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Start picker
                    startPicker();
                } else {
                    // Permission denied
                    denyPermission();
                }
            }
            break;
            default:
                // Unexpected call
                setResult(RESULT_CANCELED);
                finish();
        }
    }

    private void startPicker() {
        Intent intent = getIntent();
        intent.setClass(this, FilePickerActivity.class);
        // FLAG_ACTIVITY_FORWARD_RESULT passes this activity's result target to the picker, and
        // this activity finishes right away so that the caller hears back from the picker.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);

        startActivity(intent);
        finish();
    }

    private void denyPermission() {
        // 50 is the result code for a denied permission
        setResult(50);
        finish();
    }
}
