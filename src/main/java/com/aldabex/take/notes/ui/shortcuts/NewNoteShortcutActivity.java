/*
 * Builds the result a launcher expects when it asks for a new home-screen shortcut. The shortcut's
 * intent opens RouterActivity with router action 0 and the chosen notebook id, and is wrapped
 * together with the label and the new-note icon. No notebook is required before this runs.
 */
package com.aldabex.take.notes.ui.shortcuts;

import android.content.Intent;

import base.BaseShortcutActivity;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.ui.RouterActivity;
import com.aldabex.take.notes.utils.AnalyticsEvents;

public class NewNoteShortcutActivity extends BaseShortcutActivity {

    @Override
    protected boolean requiresNotebook() {
        return false;
    }

    @Override
    public void createShortcut(String shortcutLabel, String notebookId) {
        Intent shortcutIntent = new Intent(this, RouterActivity.class);
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        shortcutIntent.putExtra("router_action", 0);
        shortcutIntent.putExtra("router_notebook_id", notebookId);

        Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutLabel);
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(this, R.mipmap.ic_shortcut_new_note));

        // The result must be set before finish so the caller receives it. The analytics call after
        // finish still runs, because finish does not end the method.
        setResult(RESULT_OK, intent);
        finish();
        AnalyticsEvents.logEventParam("Shortcut Created", "type", "new note");
    }

}
