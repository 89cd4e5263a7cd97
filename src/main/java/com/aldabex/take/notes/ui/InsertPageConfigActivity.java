/*
 * Lets the user choose the page configuration for a page about to be inserted, then hands it back
 * to the caller as an activity result. A caller builds the launch intent with createIntent. On
 * RESULT_OK it reads the chosen config and the original page number with getPageConfigExtra and
 * getPageNumExtra, which use the same extra keys in the result intent. createViewModel seeds the
 * editable view model from the launch config. hasChanges compares that launch extra with the view
 * model to decide whether leaving needs a discard prompt.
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
 * An activity for picking the size for newly created page.
 */
public class InsertPageConfigActivity extends PageConfigActivity {
    /**
     * Both keys name extras in the launch intent and in the result intent, so the static readers
     * work on either one.
     */
    private static final String STATE_PAGE_NUM = "pageNum";
    private static final String STATE_PAGE_CONFIG = "pageConfig";

    public static Intent createIntent(Context context, int currentPageNum, PageConfig currentPageConfig) {
        Intent i = new Intent(context, InsertPageConfigActivity.class);
        i.putExtra(STATE_PAGE_NUM, currentPageNum);
        i.putExtra(STATE_PAGE_CONFIG, currentPageConfig);
        return i;
    }

    public static PageConfig getPageConfigExtra(Intent data) {
        return (PageConfig) data.getSerializableExtra(STATE_PAGE_CONFIG);
    }

    public static int getPageNumExtra(Intent data) {
        // Returns 0 when the extra is absent.
        return data.getIntExtra(STATE_PAGE_NUM, 0);
    }

    @Override
    public String getApplyTitle() {
        return getString(R.string.insert);
    }

    /**
     * Called when the "Insert" button is pressed.
     */
    @Override
    public void applyChanges() {
        // Standard sizes need a subscription. Without one, the subscription screen opens and this
        // activity stays open with no result set. Unlike the settings screen, an unchanged config
        // still produces a result here.
        if (getViewModel().isStandardSize() && !AbstractApp.getPurchaseLibrary().hasSubscription()) {
            startActivity(SubscriptionActivity.createIntent(this, "insert page"));
        } else {
            Intent result = new Intent();
            // The page number is copied unchanged from the launch intent into the result.
            result.putExtra(STATE_PAGE_NUM, getIntent().getIntExtra(STATE_PAGE_NUM, 0));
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
        // The view model gets a new PageConfig built from the extra, so the intent's extra stays
        // as the baseline that hasChanges compares against. Content width and height are passed as
        // 0 on this path.
        return new PageViewModel(new PageConfig(config), 0, 0);
    }

    @Override
    public void navigateUp() {
        if (hasChanges()) {
            final DiscardInsertPageDialog dialog = DiscardInsertPageDialog.newInstance();
            dialog.show(getSupportFragmentManager(), DiscardInsertPageDialog.class.getName());
        } else {
            finish();
        }
    }

    public boolean hasChanges() {
        final Intent intent = getIntent();
        // Uses PageConfig equality. A null extra compared with a non-null config counts as a
        // change.
        return !Objects.equal(
                intent.getSerializableExtra(STATE_PAGE_CONFIG),
                getViewModel().getPageConfig());
    }

    @Override
    public String getDialogTitle() {
        return getString(R.string.insert_page_config_dialog_title);
    }

    public static class DiscardInsertPageDialog extends BaseDialogFragment {
        public static DiscardInsertPageDialog newInstance() {
            return new DiscardInsertPageDialog();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new MaterialDialog.Builder(requireContext())
                    .content(com.aldabex.take.notes.R.string.discard_insert_page_dialog_text)
                    .positiveText(com.aldabex.take.notes.R.string.keep_editing)
                    .negativeText(com.aldabex.take.notes.R.string.discard)
                    .onNegative(this::onDiscardConfirmed)
                    .build();
        }

        /**
         * Only the negative Discard button finishes the host activity, with no result set. The
         * positive button has no callback here.
         */
        private void onDiscardConfirmed(MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction button) {
            requireActivity().finish();
        }
    }
}
