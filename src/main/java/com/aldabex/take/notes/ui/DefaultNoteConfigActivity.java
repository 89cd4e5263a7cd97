/*
 * Edits the page configuration used as the default for new notes and stores it as JSON in the
 * default shared preferences. The view model starts from the current default, and
 * hasUnsavedChanges compares it with that default again; both applyChanges and navigateUp branch
 * on the result. A standard size without a subscription blocks saving: applyChanges opens the
 * subscription screen instead. While that condition holds, updateSnackbar keeps an indefinite
 * upgrade snackbar visible, rechecking on resume and after each type selection.
 */
package com.aldabex.take.notes.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.snackbar.Snackbar;
import com.aldabex.take.notes.R;
import com.aldabex.take.notes.application.AbstractApp;
import com.aldabex.take.notes.binding.viewmodel.PageViewModel;
import com.aldabex.take.notes.ui.utils.PageConfig;
import com.aldabex.take.notes.ui.utils.PageConfigUtils;

import objects.ObjectEquality;

public class DefaultNoteConfigActivity extends PageConfigActivity {

  private Snackbar snackbar;

  public static Intent createIntent(Context context) {
    return new Intent(context, DefaultNoteConfigActivity.class);
  }

  /**
   * Confirms leaving with unsaved edits. Only the negative discard button acts, and it finishes
   * the host activity; keep editing just closes the dialog.
   */
  public static class DiscardChangesDialog extends BaseDialogFragment {

    public static DiscardChangesDialog newInstance() {
      return new DiscardChangesDialog();
    }

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
      return new MaterialDialog.Builder(requireContext())
          .content(R.string.discard_changes_dialog_text)
          .positiveText(R.string.keep_editing)
          .negativeText(R.string.discard)
          .onNegative((dialog, which) -> onDiscardClicked(dialog, which))
          .build();
    }

    private void onDiscardClicked(MaterialDialog dialog, DialogAction which) {
      getActivity().finish();
    }
  }

  private void openSubscriptionFromSnackbar(View view) {
    startActivity(SubscriptionActivity.createIntent(this, "default note snackbar"));
  }

  private void updateSnackbar() {
    // A new snackbar is made each time the condition holds. The field keeps only the latest one,
    // which the else branch dismisses once the condition clears.
    if (getViewModel().isStandardSize() && !AbstractApp.getPurchaseLibrary().hasSubscription()) {
      snackbar = Snackbar.make(findViewById(R.id.content), R.string.default_note_needs_changing_text, Snackbar.LENGTH_INDEFINITE)
          .setAction(R.string.premium_item_info_dialog_upgrade_btn, view -> openSubscriptionFromSnackbar(view));
      snackbar.show();
    } else {
      if (snackbar != null) {
        snackbar.dismiss();
      }
    }
  }

  @Override public String getApplyTitle() {
    return getString(R.string.apply);
  }

  @Override public void applyChanges() {
    // This check comes first, so without a subscription a standard size cannot be saved even when
    // nothing changed; the subscription screen opens and this activity stays open.
    if (getViewModel().isStandardSize() && !AbstractApp.getPurchaseLibrary().hasSubscription()) {
      startActivity(SubscriptionActivity.createIntent(this, "default note apply"));
    } else if (!hasUnsavedChanges()) {
      finish();
    } else {
      // apply() updates the in-memory preferences at once and writes to disk in the background, so
      // finishing right after does not lose the value.
      PreferenceManager.getDefaultSharedPreferences(this)
          .edit()
          .putString(getString(R.string.pref_key_default_note), getViewModel().getPageConfig().toJson())
          .apply();
      finish();
    }
  }

  @Override public PageViewModel createViewModel() {
    // Seeded from the current default, so hasUnsavedChanges is false until the user edits
    // something.
    return new PageViewModel(PageConfigUtils.getDefaultPageConfig(), 0.0F, 0.0F);
  }

  @Override public void navigateUp() {
    if (hasUnsavedChanges()) {
      DiscardChangesDialog.newInstance().show(getSupportFragmentManager(), DiscardChangesDialog.class.getName());
    } else {
      finish();
    }
  }

  public boolean hasUnsavedChanges() {
    // Compares by value through ObjectEquality against a default fetched again on every call, not
    // by reference.
    return !ObjectEquality.areEqual(PageConfigUtils.getDefaultPageConfig(), getViewModel().getPageConfig());
  }

  @Override public void selectType(PageConfig.Type type) {
    super.selectType(type);
    updateSnackbar();
  }

  /**
   * Rechecked on resume so the snackbar matches a subscription obtained while away, for example
   * through the subscription screen it opens.
   */
  @Override protected void onResume() {
    super.onResume();
    updateSnackbar();
  }

  @Override public String getDialogTitle() {
    return getString(R.string.pref_default_note_title);
  }
}
