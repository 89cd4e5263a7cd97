/*
 * Edits the page configuration of an existing page and returns the new config as an activity
 * result. createIntent passes the current config and the page's content width and height, and
 * createViewModel seeds the view model from them. hasChanges compares the launch config with the
 * edited one, both when applying and when navigating up. The caller reads the result with
 * getPageConfigExtra, which uses the same key as the launch intent.
 */
package com.aldabex.take.notes.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;
import com.aldabex.take.notes.R;
import com.aldabex.take.notes.application.AbstractApp;
import com.aldabex.take.notes.binding.viewmodel.PageViewModel;
import com.aldabex.take.notes.ui.utils.PageConfig;

import com.google.common.base.Objects;

/**
 * An activity for changing page settings.
 */
public class PageSettingsActivity extends PageConfigActivity {
    /**
     * The launch intent and the result intent share this key.
     */
    private static final String STATE_PAGE_CONFIG = "pageConfig";
    private static final String STATE_CONTENT_WIDTH = "contentWidth";
    private static final String STATE_CONTENT_HEIGHT = "contentHeight";

    public static Intent createIntent(Context context, PageConfig currentPageConfig,
                                      float contentWidth, float contentHeight) {
        Intent i = new Intent(context, PageSettingsActivity.class);
        i.putExtra(STATE_PAGE_CONFIG, currentPageConfig);
        i.putExtra(STATE_CONTENT_WIDTH, contentWidth);
        i.putExtra(STATE_CONTENT_HEIGHT, contentHeight);
        return i;
    }

    public static PageConfig getPageConfigExtra(Intent data) {
        return (PageConfig) data.getSerializableExtra(STATE_PAGE_CONFIG);
    }

    @Override
    public String getApplyTitle() {
        return getString(R.string.apply);
    }

    /**
     * Called when the "Apply" button is pushed.
     */
    @Override
    public void applyChanges() {
        // With no changes, the activity closes without calling setResult, so the caller gets
        // RESULT_CANCELED. A changed config set to a standard size needs a subscription. Without
        // one, the subscription screen opens and this activity stays open.
        if (!hasChanges()) finish();
        else if (getViewModel().isStandardSize() && !AbstractApp.getPurchaseLibrary().hasSubscription()) {
            startActivity(SubscriptionActivity.createIntent(this, "page settings apply"));
        } else {
            Intent result = new Intent();
            result.putExtra(STATE_PAGE_CONFIG, getViewModel().getPageConfig());
            setResult(RESULT_OK, result);
            finish();
        }
    }

    @Override
    public PageViewModel createViewModel() {
        final Bundle data = getIntent().getExtras();
        if (data == null) {
            throw new IllegalArgumentException("Missing extras");
        }
        final PageConfig config = (PageConfig) data.getSerializable(STATE_PAGE_CONFIG);
        if (config == null) {
            throw new IllegalArgumentException("Intent missing extra " + STATE_PAGE_CONFIG);
        }
        // The content size comes from the launch extras, and Bundle.getFloat returns 0 when one is
        // missing. The config is rebuilt as a new PageConfig, so the extra stays as the baseline
        // for hasChanges.
        return new PageViewModel(new PageConfig(config),
                data.getFloat(STATE_CONTENT_WIDTH), data.getFloat(STATE_CONTENT_HEIGHT));
    }

    @Override
    public void navigateUp() {
        if (hasChanges()) {
            final DiscardPageSettingsDialog dialog = DiscardPageSettingsDialog.newInstance();
            dialog.show(getSupportFragmentManager(), DiscardPageSettingsDialog.class.getName());
        } else {
            finish();
        }
    }

    public boolean hasChanges() {
        final Intent intent = getIntent();
        // Uses PageConfig equality only; content width and height are not compared.
        return !Objects.equal(
                intent.getSerializableExtra(STATE_PAGE_CONFIG),
                getViewModel().getPageConfig());
    }

    @Override
    public String getDialogTitle() {
        return getString(R.string.page_settings_dialog_title);
    }

    public static class DiscardPageSettingsDialog extends BaseDialogFragment {

        public static DiscardPageSettingsDialog newInstance() {
            return new DiscardPageSettingsDialog();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new MaterialDialog.Builder(requireContext())
                    .content(R.string.discard_changes_dialog_text)
                    .positiveText(R.string.keep_editing)
                    .negativeText(R.string.discard)
                    .onNegative(this::onDiscardConfirmed)
                    .build();
        }

        /**
         * Only the negative Discard button closes the host activity, with no result set.
         */
        private void onDiscardConfirmed(MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction button) {
            requireActivity().finish();
        }
    }
}
