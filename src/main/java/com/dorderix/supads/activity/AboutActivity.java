/*
 * Shows the About screen: it sets the app name as the title and inflates the about dialog's layout
 * through its view binding as the whole content, with no other logic.
 */
package com.dorderix.supads.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.databinding.DialogAboutBinding;

import com.aldabex.take.notes.R;

/**
 * The app's About screen, opened from the About settings header: the app name as title and the
 * app-info content of the about dialog (its version line).
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.app_name);
        setContentView(DialogAboutBinding.inflate(getLayoutInflater()).getRoot());
    }
}
