/*
 * Decides whether to show a rate-the-app dialog and records what the user does with it.
 * checkAndShow passes the load count to maybeShow, which requires at least 10 loads, a live
 * activity, and neither the rated nor the never flag set in the "RATE" preferences. showDialog
 * increments the shown counter, stores the current load count, and passes both to RatePromptDialog
 * through its arguments so the button handlers can log them. The rate and never buttons write the
 * flags that suppress later prompts, while later and cancel only log.
 */
package app.prompts;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.common.collect.ImmutableMap;
import com.aldabex.take.notes.R;
import com.aldabex.take.notes.ui.BaseActivity;
import com.aldabex.take.notes.ui.BaseDialogFragment;
import com.aldabex.take.notes.utils.AnalyticsEvents;
import com.aldabex.take.notes.utils.AppUtils;

import java.lang.ref.WeakReference;

public class RatePromptHelper {

    private static SharedPreferences getRatePreferences(Context context) {
        return context.getSharedPreferences("RATE", 0);
    }

    /**
     * For example, 9 loads return at once, while 10 or more go on to the activity and preference
     * checks.
     */
    private static void maybeShow(WeakReference<BaseActivity> weakReference, long j) {
        if (j < 10) {
            return;
        }
        BaseActivity baseActivity = weakReference.get();
        // The WeakReference may have been cleared, and a finishing activity cannot host a dialog.
        if (baseActivity != null && !baseActivity.isFinishing()) {
            // Once rated, or told never to ask, the prompt stays away.
            SharedPreferences prefs = getRatePreferences(baseActivity);
            if (prefs.getBoolean("KEY_RATED", false) || prefs.getBoolean("KEY_NEVER_SHOW", false)) return;
            showDialog(baseActivity);
        }
    }

    private static void showDialog(BaseActivity baseActivity) {
        SharedPreferences ratePreferences = getRatePreferences(baseActivity);
        // The counter is stored before showing, so a show that then fails still counts.
        int i = ratePreferences.getInt("KEY_SHOWN", 0) + 1;
        long appLoads = AppLoadStats.getAppLoads(baseActivity);
        ratePreferences.edit().putInt("KEY_SHOWN", i).putLong("KEY_APP_LOAD_COUNT_AT_LAST_SHOW", appLoads).apply();
        try {
            RatePromptDialog.newInstance(i, appLoads).show(baseActivity.getSupportFragmentManager(), RatePromptDialog.class.getName());
        } catch (IllegalStateException e) {
            AnalyticsEvents.logException(e);
        }
    }

    public static void checkAndShow(WeakReference<BaseActivity> weakReference, long numAppLoads) {
        maybeShow(weakReference, numAppLoads);
    }

    public static void prepareRatePrompt(BaseActivity baseActivity) {

    }

    public static class RatePromptDialog extends BaseDialogFragment {

        private void onRateClicked(int i, long j, SharedPreferences sharedPreferences, MaterialDialog materialDialog, DialogAction which) {
            AnalyticsEvents.logEventParams("Rating Dialog", ImmutableMap.of(
                    "action", "rate",
                    "numTimesShown", Integer.toString(i),
                    "numAppLoads", Long.toString(j)
            ));
            // KEY_RATED is written before the store is opened, so the prompt stays suppressed even
            // if starting the activity fails.
            sharedPreferences.edit().putBoolean("KEY_RATED", true).apply();
            Intent intent  = new Intent(Intent.ACTION_VIEW);
            // The store address comes from the store_uri string resource.
            intent.setData(Uri.parse(getString(R.string.store_uri)));
            startActivity(intent);
        }

        private static void onLaterClicked(int i, long j, MaterialDialog materialDialog, DialogAction which) {
            AnalyticsEvents.logEventParams("Rating Dialog", ImmutableMap.of(
                    "action", "later",
                    "numTimesShown", Integer.toString(i),
                    "numAppLoads", Long.toString(j)
            ));

        }

        private static void onNeverClicked(int i, long j, SharedPreferences sharedPreferences, MaterialDialog materialDialog, DialogAction which) {
            AnalyticsEvents.logEventParams("Rating Dialog", ImmutableMap.of(
                    "action", "never",
                    "numTimesShown", Integer.toString(i),
                    "numAppLoads", Long.toString(j)
            ));
            // Only this handler and the rate handler set flags, so later and cancel leave the
            // prompt eligible on the next qualifying load.
            sharedPreferences.edit().putBoolean("KEY_NEVER_SHOW", true).apply();
        }

        private static void onCancelled(int i, long j, DialogInterface dialogInterface) {
            AnalyticsEvents.logEventParams("Rating Dialog", ImmutableMap.of(
                    "action", "cancel",
                    "numTimesShown", Integer.toString(i),
                    "numAppLoads", Long.toString(j)
            ));
        }

        public static RatePromptDialog newInstance(int i, long j) {
            Bundle bundle = new Bundle();
            // Arguments survive fragment re-creation, so onCreateDialog reads the counts from here
            // rather than from preferences.
            bundle.putInt("KEY_SHOWN", i);
            bundle.putLong("KEY_APP_LOAD_COUNT_AT_LAST_SHOW", j);
            RatePromptDialog ratePromptDialog = new RatePromptDialog();
            ratePromptDialog.setArguments(bundle);
            return ratePromptDialog;
        }

        @Override // com.aldabex.take.notes.ui.BaseDialogFragment
        public Dialog onCreateDialog(Bundle bundle) {

            SharedPreferences ratePreferences = RatePromptHelper.getRatePreferences(this.requireContext());
            int i = getArguments().getInt("KEY_SHOWN");
            long j = getArguments().getLong("KEY_APP_LOAD_COUNT_AT_LAST_SHOW");
            // Positive is rate, negative is later and neutral is never; cancelling the dialog is
            // logged separately.
            return new MaterialDialog.Builder(requireContext())
                    .title(R.string.rate_dialog_title)
                    .content(Html.fromHtml(getString(R.string.rate_dialog_msg, getString(R.string.url_faq), AppUtils.getSupportMailUri(requireContext()))))
                    .positiveText(R.string.rate_dialog_btn_rate)
                    .neutralText(R.string.rate_dialog_btn_never)
                    .negativeText(R.string.rate_dialog_btn_later)
                    .onPositive((dialog, which) -> RatePromptDialog.this.onRateClicked(i, j, ratePreferences, dialog, which))
                    .onNegative((dialog, which) -> RatePromptDialog.onLaterClicked(i, j, dialog, which))
                    .onNeutral((dialog, which) -> RatePromptDialog.onNeverClicked(i, j, ratePreferences, dialog, which))
                    .cancelListener(dialog -> RatePromptDialog.onCancelled(i, j, dialog))
                    .build();
        }
    }
}
// class RatePromptHelper
