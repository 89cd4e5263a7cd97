/*
 * Shows a one-time dialog inviting users to help translate the app, once there have been at least
 * 3 app loads. maybeShowPrompt checks for a live activity and for the KEY_SHOWN flag in the
 * "TRANSLATIONS_PROMPT" preferences, logs a show event and displays TranslatePromptDialog. The
 * dialog sets KEY_SHOWN from its show listener. Its buttons either open a translation page or log
 * a refusal.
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
import com.aldabex.take.notes.R;
import com.aldabex.take.notes.application.AbstractApp;
import com.aldabex.take.notes.ui.BaseActivity;
import com.aldabex.take.notes.ui.BaseDialogFragment;
import com.aldabex.take.notes.utils.AnalyticsEvents;
import com.aldabex.take.notes.utils.AppUtils;

import java.lang.ref.WeakReference;

public class TranslatePrompt {

    private static SharedPreferences getTranslationsPreferences(Context context) {
        return context.getSharedPreferences("TRANSLATIONS_PROMPT", 0);
    }

    private static void maybeShowPrompt(WeakReference<BaseActivity> weakReference, long j) {
        // With 2 loads nothing happens; from 3 loads on, the activity and the flag are checked.
        if (j < 3) {
            return;
        }
        BaseActivity baseActivity = weakReference.get();
        if (baseActivity != null && !baseActivity.isFinishing()) {
            // Shown once: the dismissal stores KEY_SHOWN.
            if (getTranslationsPreferences(baseActivity).getBoolean("KEY_SHOWN", false)) return;
            // The show event is logged before show is called, so it is logged even when show
            // throws.
            AnalyticsEvents.logEventParam("Translate Prompt", "action", "show");
            try {
                TranslatePromptDialog.newInstance().show(baseActivity.getSupportFragmentManager(), TranslatePromptDialog.class.getName());
            } catch (IllegalStateException e) {
                AnalyticsEvents.logException(e);
            }
        }
    }

    public static void checkAndShowPrompt(WeakReference<BaseActivity> weakReference, long numAppLoads) {
        maybeShowPrompt(weakReference, numAppLoads);
    }

    public static void prepareTranslatePrompt(BaseActivity baseActivity) {

    }

    public static class TranslatePromptDialog extends BaseDialogFragment {

        private void onTranslateClicked(MaterialDialog materialDialog, DialogAction which) {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://translate.example")));
            AnalyticsEvents.logEventParam("Translate Prompt", "action", "translate");
        }

        private static void onNoThanksClicked(MaterialDialog materialDialog, DialogAction which) {
            AnalyticsEvents.logEventParam("Translate Prompt", "action", "no thanks");
        }

        private static void onDismissed(SharedPreferences sharedPreferences, DialogInterface dialogInterface) {
            sharedPreferences.edit().putBoolean("KEY_SHOWN", true).apply();
        }

        public static TranslatePromptDialog newInstance() {
            return new TranslatePromptDialog();
        }

        @Override // com.aldabex.take.notes.ui.BaseDialogFragment
        public Dialog onCreateDialog(Bundle bundle) {
            SharedPreferences translationsPreferences = TranslatePrompt.getTranslationsPreferences(requireContext());


            MaterialDialog dialog = new MaterialDialog.Builder(requireContext())
                    .title(R.string.translate_prompt_title)
                    .content(Html.fromHtml(getString(R.string.translate_prompt_msg, getString(R.string.url_translate), AppUtils.getSupportMailUri(requireContext()) + String.format("?subject=Regarding%%20%s%%20translation", AbstractApp.getLocale()))))
                    .positiveText(R.string.translate_prompt_btn_translate)
                    .negativeText(R.string.no_thanks)
                    .onPositive((dialog1, which) -> TranslatePromptDialog.this.onTranslateClicked(dialog1, which))
                    .onNegative((dialog1, which) -> TranslatePromptDialog.onNoThanksClicked(dialog1, which))
                    .build();
            // The listener runs when the dialog appears, so KEY_SHOWN is stored then, and
            // maybeShowPrompt skips the prompt afterwards whichever button is pressed.
            dialog.setOnShowListener(dialog1 -> TranslatePromptDialog.onDismissed(translationsPreferences, dialog1));
            return dialog;
        }
    }
}
// class TranslatePrompt
