/*
 * Builds the launcher shortcut result for opening a notebook. It follows the same steps as the
 * new-note shortcut, but passes router action 1 and its own icon, and it requires a notebook to be
 * chosen first.
 */
package com.aldabex.take.notes.ui.shortcuts;

import android.content.Intent;

import base.BaseShortcutActivity;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.ui.RouterActivity;
import com.aldabex.take.notes.utils.AnalyticsEvents;

public class OpenNotebookShortcutActivity extends BaseShortcutActivity {

    @Override
    protected boolean requiresNotebook() {
        return true;
    }

    @Override
    public void createShortcut(String shortcutLabel, String notebookId) {
        // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing RouterActivity in the
        // task, so the shortcut returns to that instance instead of stacking a new one.
        Intent shortcutIntent = new Intent(this, RouterActivity.class);
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        shortcutIntent.putExtra("router_action", 1);
        shortcutIntent.putExtra("router_notebook_id", notebookId);

        Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutLabel);
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(this, R.mipmap.ic_shortcut_open_notebook));

        setResult(RESULT_OK, intent);
        finish();
        AnalyticsEvents.logEventParam("Shortcut Created", "type", "open notebook");
    }
}
