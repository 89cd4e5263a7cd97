/*
 * Opens single settings screens or preferences on their own inside a plain activity, changes a
 * value through the same dialogs or clicks a user would use, and reads it back through the helpers
 * the app uses. Fragments are committed with commitNow, so their preference screens exist at once.
 * List dialogs are completed by clicking an entry, dismissing the dialog by hand and letting
 * pending work settle before the read. The zoom preferences are driven through pick, which opens
 * the preference's dialog, sets the spinner and an optional percent, and confirms.
 */
package com.aldabex.take.notes.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.os.Bundle;
import android.view.View;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.afollestad.materialdialogs.DialogAction;
import com.aldabex.notes.data.RepoAccess;
import com.aldabex.take.notes.R;
import com.aldabex.take.notes.application.AbstractApp;
import com.aldabex.take.notes.billing.PurchaseLibrary;
import com.aldabex.take.notes.Screens;
import com.aldabex.take.notes.utils.AppUtils;
import com.aldabex.take.notes.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** Settings changed on their screens, read back the way the app's readers read them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * Each test gets a fresh resumed activity to host its fragment.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    @Test
    public void devScreenCheckboxIsWhatDevBillingReads() {
        PreferencesFragmentDev fragment = new PreferencesFragmentDev();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        String key = activity.getString(R.string.pref_key_dev_loyal_user);
        CheckBoxPreference loyal = (CheckBoxPreference) fragment.findPreference(key);
        // The flag starts unset, so the check after the tap shows the tap set it.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(key, false));

        // a tap on the row, as the list delivers it
        ListView list = fragment.getView().findViewById(android.R.id.list);
        // The preference's order is used as the row position, which matches here because the dev
        // screen has no category row ahead of it.
        fragment.getPreferenceScreen().onItemClick(list, null, loyal.getOrder(), 0);

        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(key, false));
    }

    @Test
    public void noteEditorOpenModeIsTheModeTheEditorReadsAtOpen() {
        PreferencesFragmentNoteEditor fragment = new PreferencesFragmentNoteEditor();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        // tap "Open notes in", then "View-only mode"
        fragment.getPreferenceScreen().onItemClick(null, null, 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 2, 2);
        dialog.dismiss(); // the list posts this dismiss to the dialog's window, which the test host does not run
        Screens.settle(50);

        // as NoteEditorActivity2.getInitialUiMode reads it
        int openMode = PreferenceUtils.getIntPreference(PreferenceManager.getDefaultSharedPreferences(activity),
                activity.getString(R.string.pref_key_note_open_ui_mode), activity.getString(R.string.pref_note_open_ui_mode_default));
        // The stored number must equal the view-only value from resources, parsed the same way the
        // reader parses it.
        assertEquals(Integer.parseInt(activity.getString(R.string.pref_note_open_ui_mode_view_only)), openMode);
    }

    @Test
    public void aboutScreenSharesTheStorePage() {
        PreferencesFragmentAbout fragment = new PreferencesFragmentAbout();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        fragment.getPreferenceScreen().onItemClick(null, null,
                fragment.findPreference(activity.getString(R.string.pref_key_share)).getOrder(), 0);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The share row starts a chooser, and the actual send intent travels inside it as
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.store_url), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backupScreenShowsThePremiumBannerOnlyWhileCloudServicesAreNotBought() {
        // a device answers an empty bundle when no administrator set restrictions; the test host answers none
        shadowOf((RestrictionsManager) activity.getSystemService(Context.RESTRICTIONS_SERVICE)).setApplicationRestrictions(new Bundle());
        PreferencesFragmentBackup fragment = new PreferencesFragmentBackup();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        Screens.settle(50);
        // A pre-draw pass is dispatched by hand so the banner's visibility is settled before it is
        // read.
        fragment.getView().getViewTreeObserver().dispatchOnPreDraw();

        View banner = fragment.getView().findViewById(R.id.premium_banner);
        assertEquals(View.VISIBLE, banner.getVisibility());

        // bought (the test's own purchase): the banner goes when the screen is back
        AbstractApp.getPurchaseLibrary().updateStoreFlags("cloud_services", PurchaseLibrary.Store.GOOGLE_PLAY, true);
        // Calling onResume directly makes the screen check the purchase again without rebuilding
        // its views, so the same banner view is checked.
        fragment.onResume();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void inputScreenPenChoiceIsTheActivePenFlagTheInputReadersSee() {
        PreferenceScreen screen = new PreferenceManager(activity, 100)
                .inflateFromResource(activity, R.xml.preferences_input, null);
        PrimaryInputMethodListPreference method = (PrimaryInputMethodListPreference)
                screen.findPreference(activity.getString(R.string.pref_key_primary_input_method));
        // Finger is the value before any choice, so the later PEN result comes from the click.
        assertEquals(PrimaryInputMethodListPreference.InputMethod.FINGER, method.getInputMethod());

        // tap the row, then the pen entry of its list dialog
        screen.onItemClick(null, null, 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 1, 1);
        dialog.dismiss(); // the list posts this dismiss to the dialog's window, which the test host does not run
        Screens.settle(50);

        assertEquals(PrimaryInputMethodListPreference.InputMethod.PEN, method.getInputMethod());
        assertTrue(AppUtils.isActivePenPrefSet(activity));
        // The summary follows the choice and takes its text from the pen entry.
        assertEquals("Draw with: pen", method.getSummary().toString());
    }

    @Test
    public void infinitePageDoubleTapStoresItsOwnModeNumbersForThePageZoomReader() {
        TwoFingerDoubleTapInfinitePagePreference pref = new TwoFingerDoubleTapInfinitePagePreference(activity);

        // spinner position 1 (fit width) is stored as mode 2
        pick(pref, 1, null);
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(activity)
                .getInt(activity.getString(R.string.pref_key_two_finger_double_tap_infinite_page_mode), 0));
        // The reader maps mode 2 back to a width fit.
        assertEquals(RepoAccess.PageEntry.FitMode.WIDTH, TwoFingerDoubleTapInfinitePagePreference.getFitMode(activity));

        // position 4 (custom) stores the percent; the reader gets a factor and no fit
        pick(pref, 4, "150");
        assertEquals(1.5f, TwoFingerDoubleTapInfinitePagePreference.getZoomFactor(activity), 0f);
        // A custom percent gives a factor with no fit, and the summary shows the percent itself.
        assertEquals(RepoAccess.PageEntry.FitMode.NONE, TwoFingerDoubleTapInfinitePagePreference.getFitMode(activity));
        assertEquals("150 %", pref.getSummary().toString());
    }

    private static void pick(DefaultZoomPreference pref, int position, String zoom) {
        // onClick builds the preference's dialog, which the steps below read through the dialog
        // field.
        pref.onClick();
        Spinner spinner = pref.dialog.getCustomView().findViewById(R.id.zoom_spinner);
        // Unlike zoom in the headers test, this assumes the dialog has a spinner.
        spinner.setSelection(position);
        if (zoom != null) ((EditText) pref.dialog.getCustomView().findViewById(R.id.zoom_value)).setText(zoom);
        Screens.settle(50);
        pref.dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Screens.settle(50);
    }
}
