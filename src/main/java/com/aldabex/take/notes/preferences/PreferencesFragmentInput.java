/*
 * Builds the input settings screen: the primary input method, single-finger mode and the pen
 * button and eraser modes. Pen entries are removed by stylus feature or manufacturer unless hidden
 * settings are shown. buildPreferences runs from onCreate and again from the options menu after
 * the screen is cleared, and it reassigns the shared penSettingsCategory. Change handlers reject
 * premium modes that are not owned by opening the premium info screen, and they log accepted
 * changes to analytics. updateCategoryEnabled keeps the single-finger and pen entries enabled only
 * for pen input.
 */
package com.aldabex.take.notes.preferences;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.application.AbstractApp;
import com.aldabex.take.notes.ui.PremiumItemInfoDialogActivity;
import com.aldabex.take.notes.ui.utils.StylusUtils;
import com.aldabex.take.notes.utils.AnalyticsEvents;
import com.aldabex.take.notes.utils.AppUtils;

/**
 * Input-related preferences (i.e. pens, input devices, etc.).
 */
public class PreferencesFragmentInput extends BasePreferenceFragment {
    /**
     * Read from preferences in onCreate and flipped by the menu item; when true, nothing is
     * removed from the pen category.
     */
    private boolean showHiddenSettings;
    /**
     * Set to null once the category has been emptied and removed, which is why
     * updateCategoryEnabled checks it.
     */
    private PreferenceCategory penSettingsCategory;

    private String getArrayItem(int arrayId, int index) {
        return getResources().getStringArray(arrayId)[index];
    }

    /**
     * Returns true, meaning blocked, only when the new value is the highlighter mode and neither
     * "tool_pack" nor "pdf_import" is owned. In that case it also opens the "tool_pack" info
     * screen.
     */
    private boolean checkHighlighterPremium(Object newValue, String highlighterValue) {
        if (highlighterValue.equals(newValue)
                && !AbstractApp.getPurchaseLibrary().isPurchased("tool_pack")
                && !AbstractApp.getPurchaseLibrary().isPurchased("pdf_import")) {
            final Intent intent = PremiumItemInfoDialogActivity.createIntent(
                    getActivity(),
                    "tool_pack");
            startActivity(intent);
            return true;
        }

        return false;
    }

    /**
     * Blocks the true-erase mode unless "tool_pack" is owned, and opens that item's info screen
     * when it does.
     */
    private boolean checkTrueEraserPremium(Object newValue, String trueEraseValue) {
        if (trueEraseValue.equals(newValue)
                && !AbstractApp.getPurchaseLibrary().isPurchased("tool_pack")) {
            final Intent intent = PremiumItemInfoDialogActivity.createIntent(
                    getActivity(),
                    "tool_pack");
            startActivity(intent);
            return true;
        }

        return false;
    }

    /**
     * Always accepts the change. It updates which entries are enabled and logs whether the new
     * method is the pen.
     */
    private boolean onInputMethodChanged(
            PrimaryInputMethodListPreference pref,
            Preference preference, Object newValue) {

        final PrimaryInputMethodListPreference.InputMethod newInputMethod =
                pref.parseInputMethod(newValue.toString());

        updateCategoryEnabled(newInputMethod);

        logSetting("Active Pen Enabled", "enabled",
                Boolean.toString(newInputMethod == PrimaryInputMethodListPreference.InputMethod.PEN));

        return true;
    }

    /**
     * Because && stops early, when true erase is blocked the highlighter check is skipped, so at
     * most one info screen opens. Returning false rejects the change, so the old value stays
     * stored.
     */
    private boolean onSingleFingerModeChanged(Preference preference, Object newValue) {
        final boolean ok = !checkTrueEraserPremium(newValue, getString(R.string.pref_single_finger_mode_true_erase))
                && !checkHighlighterPremium(newValue, getString(R.string.pref_single_finger_mode_highlighter));

        if (ok) {
            logModeChange("Single Finger Mode", R.array.pref_single_finger_mode_entries, newValue);
        }

        return ok;
    }

    /**
     * The same gate as single-finger mode, using the primary side button's mode values and entries
     * array.
     */
    private boolean onPrimarySideButtonChanged(Preference pref, Object newValue) {
        final boolean ok = !checkTrueEraserPremium(newValue, getString(R.string.pref_primary_side_btn_mode_true_erase))
                && !checkHighlighterPremium(newValue, getString(R.string.pref_primary_side_btn_mode_highlighter));

        if (ok) {
            logModeChange("Primary Side Button Mode", R.array.pref_primary_side_btn_mode_entries, newValue);
        }

        return ok;
    }

    /**
     * The same gate as single-finger mode, using the secondary side button's mode values and
     * entries array.
     */
    private boolean onSecondarySideButtonChanged(Preference pref, Object newValue) {
        final boolean ok = !checkTrueEraserPremium(newValue, getString(R.string.pref_secondary_side_btn_mode_true_erase))
                && !checkHighlighterPremium(newValue, getString(R.string.pref_secondary_side_btn_mode_highlighter));

        if (ok) {
            logModeChange("Secondary Side Button Mode", R.array.pref_secondary_side_btn_mode_entries, newValue);
        }

        return ok;
    }

    /**
     * Only true erase is gated here, so the highlighter is not checked for the pen eraser.
     */
    private boolean onPenEraserModeChanged(Preference pref, Object newValue) {
        final boolean ok = !checkTrueEraserPremium(newValue, getString(R.string.pref_pen_eraser_mode_true_erase));

        if (ok) {
            logModeChange("Pen Eraser Mode", R.array.pref_pen_eraser_mode_entries, newValue);
        }

        return ok;
    }

    /**
     * The stored value is used as an index into the entries array, so "2" logs the third entry's
     * label. A non-numeric or out-of-range value throws, and the exception is reported instead of
     * being thrown into the change handler.
     */
    private void logModeChange(String type, int prefsArray, Object newValue) {
        try {
            logSetting(type, "mode", getArrayItem(prefsArray, Integer.parseInt(newValue.toString())));
        } catch (Throwable t) {
            AnalyticsEvents.logException(t);
        }
    }

    private static void logSetting(String paramName, String paramValueName, String paramValue) {
        AnalyticsEvents.logEventParam(paramName, paramValueName, paramValue);
    }

    /**
     * With a direct stylus feature, both side-button entries are removed, and the eraser entry is
     * kept only with the Tegra Note feature. Otherwise, Samsung loses the secondary button, HTC
     * the eraser, and Lenovo both; other makers keep all three. Pruning is skipped when hidden
     * settings are shown.
     */
    private void buildPreferences() {
        addPreferencesFromResource(R.xml.preferences_input);

        penSettingsCategory = (PreferenceCategory) findPreferenceById(R.string.pref_key_category_active_pen_settings);
        penSettingsCategory.setTitle(AppUtils.getActivePenTitle(getActivity()));

        if (!showHiddenSettings) {
            if (StylusUtils.hasDirectStylusFeature(getActivity())) {
                penSettingsCategory.removePreference(findPreferenceById(R.string.pref_key_primary_side_btn_mode));
                penSettingsCategory.removePreference(findPreferenceById(R.string.pref_key_secondary_side_btn_mode));
                if (!AppUtils.hasTegraNoteFeature(getActivity())) {
                    penSettingsCategory.removePreference(findPreferenceById(R.string.pref_key_pen_eraser_mode));
                }

            } else {
                final String manufacturer = Build.MANUFACTURER;
                if ("samsung".equalsIgnoreCase(manufacturer)) {
                    penSettingsCategory.removePreference(findPreferenceById(R.string.pref_key_secondary_side_btn_mode));
                } else if ("htc".equalsIgnoreCase(manufacturer)) {
                    penSettingsCategory.removePreference(findPreferenceById(R.string.pref_key_pen_eraser_mode));
                } else if ("lenovo".equalsIgnoreCase(manufacturer)) {
                    penSettingsCategory.removePreference(findPreferenceById(R.string.pref_key_secondary_side_btn_mode));
                    penSettingsCategory.removePreference(findPreferenceById(R.string.pref_key_pen_eraser_mode));
                }
            }

            // An emptied category is removed from the screen and the field set to null, so later
            // calls skip it.
            if (penSettingsCategory.getPreferenceCount() == 0) {
                getPreferenceScreen().removePreference(penSettingsCategory);
                penSettingsCategory = null;
            }
        }

        // The primary input method entry is not null-checked, so it must exist in the XML; each of
        // the other listeners is attached only when its lookup returns a preference.
        final PrimaryInputMethodListPreference pref =
                (PrimaryInputMethodListPreference) findPreferenceById(R.string.pref_key_primary_input_method);
        pref.setOnPreferenceChangeListener((preference, newValue) ->
                onInputMethodChanged(pref, preference, newValue));

        Preference preference = findPreferenceById(R.string.pref_key_single_finger_mode);
        if (preference != null) {
            preference.setOnPreferenceChangeListener((preference1, newValue) ->
                    onSingleFingerModeChanged(preference1, newValue));
        }

        preference = findPreferenceById(R.string.pref_key_primary_side_btn_mode);
        if (preference != null) {
            preference.setOnPreferenceChangeListener((preference1, newValue) ->
                    onPrimarySideButtonChanged(preference1, newValue));
        }

        preference = findPreferenceById(R.string.pref_key_secondary_side_btn_mode);
        if (preference != null) {
            preference.setOnPreferenceChangeListener((preference1, newValue) ->
                    onSecondarySideButtonChanged(preference1, newValue));
        }

        preference = findPreferenceById(R.string.pref_key_pen_eraser_mode);
        if (preference != null) {
            preference.setOnPreferenceChangeListener((preference1, newValue) ->
                    onPenEraserModeChanged(preference1, newValue));
        }

        // Applies the enabled state for the stored input method, so a rebuilt screen matches the
        // current choice.
        updateCategoryEnabled(pref.getInputMethod());
    }

    /**
     * FINGER disables single-finger mode and the pen category, and PEN enables both.
     */
    private void updateCategoryEnabled(PrimaryInputMethodListPreference.InputMethod newInputMethod) {

        switch (newInputMethod) {
            case FINGER:
                Preference preference = findPreferenceById(R.string.pref_key_single_finger_mode);
                if (preference != null) {
                    preference.setEnabled(false);
                }
                if (penSettingsCategory != null) {
                    penSettingsCategory.setEnabled(false);
                }
                break;
            case PEN:
                preference = findPreferenceById(R.string.pref_key_single_finger_mode);
                if (preference != null) {
                    preference.setEnabled(true);
                }
                if (penSettingsCategory != null) {
                    penSettingsCategory.setEnabled(true);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for the menu item that shows or hides the hidden settings; the flag is read
        // before the screen is built.
        setHasOptionsMenu(true);

        showHiddenSettings =
                PreferenceManager.getDefaultSharedPreferences(getActivity())
                        .getBoolean(getString(R.string.pref_key_show_hidden_input_settings), false);

        buildPreferences();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.pref_input, menu);
        menu.findItem(R.id.menu_item_show_hidden_prefs).setChecked(showHiddenSettings);
    }

    /**
     * Toggling flips the check, persists the flag, clears the screen and rebuilds it, so removed
     * entries come back or are pruned again. Any other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_show_hidden_prefs:
                item.setChecked(!item.isChecked());
                showHiddenSettings = item.isChecked();
                PreferenceManager.getDefaultSharedPreferences(getActivity())
                        .edit()
                        .putBoolean(getString(R.string.pref_key_show_hidden_input_settings), showHiddenSettings)
                        .apply();

                getPreferenceScreen().removeAll();
                buildPreferences();

                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
