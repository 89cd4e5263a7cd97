/*
 * A short-lived entry point with no UI of its own. It checks that the app is loaded, routes the
 * incoming intent to the note editor or the landing page, and finishes in every case. A
 * CREATE_NOTE action opens a new note with the default page config and an optional image URI from
 * the clip data. Otherwise router_action 0 creates a note in a notebook and 1 opens a notebook.
 */
package com.aldabex.take.notes.ui;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.application.AbstractApp;
import com.aldabex.take.notes.ui.utils.PageConfigUtils;

/**
 * Receiving activity for intents which route the user to open the page editor with a particular
 * action (e.g. creating a new note, importing an image, opening a notebook).
 */
public class RouterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When ensureLoaded returns false the intent is dropped, but the activity still finishes.
        if (AbstractApp.ensureLoaded(this)) {
            handleIntent(getIntent());
        }
        finish();
    }

    private void handleIntent(Intent intent) {
        if ("org.chromium.arc.intent.action.CREATE_NOTE".equals(intent.getAction())) {
            Uri uri = null;
            ClipData clipData = intent.getClipData();
            // Only the first clip item is used. Without clip data, the note opens with no image.
            if (clipData != null && clipData.getItemCount() > 0) {
                uri = clipData.getItemAt(0).getUri();
            }
            openNoteEditor(null, uri);
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras == null) return;
        // Unknown actions, including the -1 default, do nothing.
        int action = extras.getInt("router_action", -1);
        switch (action) {
            case 0:
                openNoteEditor(extras.getString("router_notebook_id"), null);
                break;
            case 1:
                openNotebook(extras);
                break;
        }
    }

    private void openNoteEditor(String notebookId, Uri uri) {
        Intent intent = NoteEditorActivity.createImportIntent(
                this, null, notebookId, PageConfigUtils.getDefaultPageConfig(), uri);
        // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing editor in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void openNotebook(Bundle extras) {
        // A missing notebook id only shows a toast; nothing is started.
        if (!extras.containsKey("router_notebook_id")) {
            showLongToast(R.string.router_failed_to_open_notebook);
            return;
        }
        Intent landingIntent = new Intent(this, LandingPageActivity.class);
        landingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("landing_action", 0)
                .putExtra("landing_notebook_id", extras.getString("router_notebook_id"));
        startActivity(landingIntent);
    }
}
