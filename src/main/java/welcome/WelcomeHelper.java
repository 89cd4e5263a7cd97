/*
 * Keeps one flag in a private preferences file and shows the dialog only while that flag is unset.
 */
package welcome;

import android.app.Activity;
import android.content.SharedPreferences;

import com.afollestad.materialdialogs.MaterialDialog;
import com.aldabex.take.notes.R;

/**
 * The note editor's one-time welcome: shown the first time an editor opens, never again.
 */
public class WelcomeHelper {

    private static SharedPreferences getWelcomePreferences(Activity activity) {
        // Mode 0 is Context.MODE_PRIVATE.
        return activity.getSharedPreferences("WELCOME", 0);
    }

    public static void showWelcomeDialog(Activity activity) {
        SharedPreferences prefs = getWelcomePreferences(activity);
        if (activity.isFinishing() || prefs.getBoolean("KEY_SHOWN", false)) {
            return;
        }
        // The flag is saved before the dialog appears, so closing it any way, or the activity
        // ending mid-show, still counts as shown.
        prefs.edit().putBoolean("KEY_SHOWN", true).apply();
        new MaterialDialog.Builder(activity)
                .title(R.string.welcome_dialog_title)
                .content(R.string.welcome_dialog_text)
                .positiveText(android.R.string.ok)
                .show();
    }
}
