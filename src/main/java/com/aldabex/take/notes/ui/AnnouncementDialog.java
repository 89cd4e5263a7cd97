/*
 * Shows a one-time announcement dialog, but only on installs whose first install time is earlier
 * than a fixed cutoff, and records in a private preferences file that it has been handled.
 * showIfNeeded first checks the stored flag. Newer installs get the flag set at once and never see
 * the dialog. Older installs get the dialog, and its show listener sets the flag. If the package
 * lookup throws, the error is logged and nothing is stored, so the same check runs again on the
 * next call.
 */
package com.aldabex.take.notes.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.aldabex.take.notes.R;

public class AnnouncementDialog extends BaseDialogFragment {

    public static AnnouncementDialog newInstance() {
        return new AnnouncementDialog();
    }

    public static void showIfNeeded(BaseActivity activity) {
        // This is the flag that both markShown and the else branch below write, so once it is
        // true, later calls return here without looking up the package.
        if (prefs(activity).getBoolean("KEY_ANNOUNCEMENT_SHOWN_2", false)) {
            return;
        }

        try {
            // firstInstallTime is in milliseconds since the epoch and is compared against the
            // fixed constant on the next line.
            if (activity.getPackageManager().getPackageInfo(
                    activity.getPackageName(), 0).firstInstallTime <
                    1440399600000L) { // only installs from before the cutoff see it
                newInstance().show(
                        activity.getSupportFragmentManager(), AnnouncementDialog.class.getName());
            } else {
                // Setting the flag here means newer installs also take the early return on later
                // calls.
                prefs(activity).edit().putBoolean(
                        "KEY_ANNOUNCEMENT_SHOWN_2", true).apply();
            }
        } catch (Exception e) {
            // For example, getPackageInfo can throw NameNotFoundException. Because the flag is not
            // written here, the whole check is retried the next time.
            com.aldabex.take.notes.utils.AnalyticsEvents.logException(e);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The flag is written when the dialog is shown, not when it is dismissed, so a dialog that
        // was displayed but never confirmed does not come back.
        final MaterialDialog dialog =
                new MaterialDialog.Builder(requireContext())
                        .customView(R.layout.dialog_squid_announcement, true)
                        .positiveText(R.string.ok)
                        .showListener(this::markShown)
                        .build();
        ((TextView)dialog.getCustomView().findViewById(R.id.link)).
                setMovementMethod(
                LinkMovementMethod.getInstance());

        return dialog;
    }

    /**
     * When getContext() returns null nothing is stored, so the dialog appears again next time.
     */
    private void markShown(DialogInterface ignored) {
        final Context ctx = getContext();
        if (ctx != null) {
            prefs(ctx).edit().putBoolean("KEY_ANNOUNCEMENT_SHOWN_2", true).apply();
        }
    }

    private static SharedPreferences prefs(Context ctx) {
        // Every read and write of the flag goes through this single MODE_PRIVATE file, so the key
        // is checked and set in the same place.
        return ctx.getSharedPreferences("APP_NAME_CHANGE_ANNOUNCEMENT",
                Context.MODE_PRIVATE);
    }
}
