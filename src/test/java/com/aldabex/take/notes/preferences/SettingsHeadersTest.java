/*
 * Drives the app's settings screen under Robolectric as a user would, then checks that each change
 * reaches the code that reads it. Each test starts PreferencesActivity through start, usually by
 * way of header. header taps the header that names a fragment class and returns that fragment once
 * it is shown. tap and tapRow click rows by preference key or by position, and choose and zoom
 * answer the dialogs those rows open. start sets the activity and controller fields, so the
 * helpers that touch the screen need it first; tests call pause and resume on the kept controller
 * to make screens re-read state changed outside them.
 */
package com.aldabex.take.notes.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.os.Bundle;
import android.os.Looper;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.aldabex.notes.data.RepoAccess;
import com.aldabex.take.notes.R;
import com.aldabex.take.notes.Screens;
import com.aldabex.take.notes.cloud.CloudBackupService;
import com.aldabex.take.notes.cloud.CloudUtils;
import com.aldabex.take.notes.cloud.LocalBackupService;
import com.aldabex.take.notes.presentation.PresentationService;
import com.aldabex.take.notes.application.AbstractApp;
import com.aldabex.take.notes.billing.PurchaseLibrary;
import com.aldabex.take.notes.ui.DefaultNoteConfigActivity;
import com.aldabex.take.notes.ui.PremiumItemInfoDialogActivity;
import com.aldabex.take.notes.utils.NetworkUtils;
import com.aldabex.take.notes.ui.DevBillingFragment;
import com.aldabex.take.notes.ui.SubscriptionActivity;
import com.aldabex.take.notes.ui.NoteEditorActivity;
import com.aldabex.take.notes.ui.utils.PageConfigUtils;
import com.aldabex.take.notes.utils.AppUtils;
import com.aldabex.take.notes.utils.PreferenceUtils;
import com.dorderix.supads.activity.AboutActivity;

import java.time.Duration;

import org.junit.Before;
import cloud.tellarel.CloudAuthManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Each settings screen opened from the settings' headers as the app starts them: a setting changed
 * there is what the code that reads it gets.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsHeadersTest {
    /**
     * The Robolectric application, used to build intents and to reach string resources, default
     * preferences and the package and restrictions services.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by start and reused afterwards; pausing and resuming it makes the open screen pick up
     * changes made behind its back, such as admin restrictions or a purchase.
     */
    private ActivityController<PreferencesActivity> controller;
    /**
     * The activity from the latest start; a second start in one test replaces it, so headers read
     * afterwards come from the rebuilt list.
     */
    private PreferencesActivity settings;

    /**
     * Runs before each test and registers only the touchscreen feature, never a stylus, so the
     * input header stays hidden unless the enable-pen preference is already on, as the first and
     * third tests rely on.
     */
    @Before
    public void openSettings() {
        // a device lists its features (the settings look for a stylus among them)
        FeatureInfo touch = new FeatureInfo();
        touch.name = PackageManager.FEATURE_TOUCHSCREEN;
        shadowOf(app.getPackageManager()).addSystemAvailableFeature(touch);
    }

    private PreferencesActivity start(Intent intent) {
        // setup takes the activity through create, start, post-create, resume and visible, so the
        // header list and any fragment are in place when this returns.
        controller = Robolectric.buildActivity(PreferencesActivity.class, intent).setup();
        settings = controller.get();
        return settings;
    }

    /** Opens the settings as the main screen's menu does, and taps the header of the screen. */
    private <T extends PreferenceFragment> T header(Class<T> screen) {
        // a device answers an empty bundle when no administrator set restrictions; the test host answers none
        shadowOf((RestrictionsManager) app.getSystemService(Context.RESTRICTIONS_SERVICE)).setApplicationRestrictions(new Bundle());
        // Opens with no extras, so the header list is what shows; headers are matched on their
        // fragment field, so only headers that name a fragment class can be reached through this
        // helper.
        start(new Intent(app, PreferencesActivity.class));
        ListView list = settings.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            PreferenceActivity.Header header = (PreferenceActivity.Header) list.getAdapter().getItem(i);
            if (screen.getName().equals(header.fragment)) {
                // Clicks through the ListView so PreferenceActivity handles it as a real tap, with
                // the header's own id as the row id; the fragment this switches to is committed
                // but not yet attached, which shown deals with.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, header.id);
                return shown(screen);
            }
        }
        // Reached when the header is hidden or names another class, for example the input screen
        // while no pen is on.
        throw new AssertionError("no header opens " + screen.getSimpleName());
    }

    private <T extends Fragment> T shown(Class<T> screen) {
        // The header click queues a fragment transaction; without running it here the new fragment
        // would not be in getFragments yet and the lookup would fail. The first fragment that is
        // an instance of the class wins, so a subclass also matches.
        settings.getFragmentManager().executePendingTransactions();
        for (Fragment f : settings.getFragmentManager().getFragments()) {
            if (screen.isInstance(f)) return screen.cast(f);
        }
        throw new AssertionError(screen.getSimpleName() + " not shown");
    }

    /** Taps the row of the setting (rows of a category follow the category's own row). */
    private void tap(PreferenceFragment screen, int keyId) {
        // The key comes from the string resource; a key with no preference on this screen gives
        // null, which matches no row and ends in the assertion error below.
        Preference pref = screen.findPreference(app.getString(keyId));
        // The root adapter lists category rows as items too, so a preference's position counts the
        // categories above it; matching items by identity finds that position.
        ListAdapter rows = screen.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) == pref) {
                tapRow(screen, i);
                return;
            }
        }
        throw new AssertionError("no row for " + app.getString(keyId));
    }

    private static void tapRow(PreferenceFragment screen, int position) {
        // Needs the fragment's view to exist; position is an index in the root adapter with
        // categories counted, so the backup screen's local, cloud and storage rows sit at 1, 2 and
        // 3.
        ListView list = screen.getView().findViewById(android.R.id.list);
        // Calling the screen's onItemClick directly sends the click to the preference's own
        // handler, as a tap does, but with a null row view.
        screen.getPreferenceScreen().onItemClick(list, null, position, 0);
    }

    /** Taps a list setting and the entry at position in its dialog. */
    private void choose(PreferenceFragment screen, int keyId, int position) {
        tap(screen, keyId);
        // The list preference shows its entries in a platform AlertDialog, which ShadowDialog
        // records as the latest dialog shown.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Passing position as both position and id picks that entry; the stored value is the entry
        // at the same index of the preference's values array, which value() reads back in the
        // tests.
        dialog.getListView().performItemClick(null, position, position);
        dialog.dismiss(); // the list posts this dismiss to the dialog's window, which the test host does not run
        Screens.settle(50);
    }

    /** Taps a zoom setting, picks the spinner position (and types a percent), and confirms. */
    private void zoom(PreferenceFragment screen, int keyId, int position, String percent) {
        // The tap opens the preference's own dialog, held in its dialog field, so it is read
        // straight after the click.
        tap(screen, keyId);
        DefaultZoomPreference pref = (DefaultZoomPreference) screen.findPreference(app.getString(keyId));
        Spinner spinner = pref.dialog.getCustomView().findViewById(R.id.zoom_spinner);
        // A null spinner or a null percent is skipped, so one helper serves every zoom row; with
        // no percent the typed value is left as the dialog shows it.
        if (spinner != null) spinner.setSelection(position);
        if (percent != null) ((EditText) pref.dialog.getCustomView().findViewById(R.id.zoom_value)).setText(percent);
        Screens.settle(50);
        // The positive button saves the choice; for example position 0 with percent "150" on the
        // infinite-page zoom ends as a default zoom of 1.5, as the note defaults test checks.
        pref.dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Screens.settle(50);
    }

    /**
     * Searches the shown list by header id and returns null when the header is hidden, which lets
     * a test assert that a header is absent instead of failing.
     */
    private PreferenceActivity.Header headerWithId(long id) {
        ListView list = settings.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            PreferenceActivity.Header header = (PreferenceActivity.Header) list.getAdapter().getItem(i);
            if (header.id == id) return header;
        }
        return null;
    }

    @Test
    public void headersOfferPremiumUntilSubscribedAndShowInputOnlyWithAPen() {
        start(new Intent(app, PreferencesActivity.class));
        assertEquals(null, headerWithId(R.id.pref_header_stylus)); // no stylus, pen never turned on
        PreferenceActivity.Header premium = headerWithId(R.id.pref_header_premium);
        assertEquals(R.string.pref_header_premium_title, premium.titleRes);
        // onHeaderClick is called directly; this header starts an activity rather than showing a
        // fragment, so the result is read from the settings activity's started-activity queue.
        settings.onHeaderClick(premium, 0);
        assertEquals(SubscriptionActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // Marks sub_year as owned in the DEV store; the headers are built when the activity
        // starts, so a fresh start is needed before the title switches to the manage text.
        AbstractApp.getPurchaseLibrary().updateStoreFlags("sub_year", PurchaseLibrary.Store.DEV, true);
        start(new Intent(app, PreferencesActivity.class));
        assertEquals(R.string.pref_header_premium_title_manage, headerWithId(R.id.pref_header_premium).titleRes);
    }

    @Test
    public void noteEditorScreenKeepsTheEditorsScreenOn() {
        PreferencesFragmentNoteEditor screen = header(PreferencesFragmentNoteEditor.class);
        // One tap must leave the toggle on, since the editor built next reads it as it is created
        // and sets the window flag from it.
        tap(screen, R.string.pref_key_keep_screen_on);

        // A fresh editor with the default page config and no note, so the only thing under test is
        // the window flag it takes from the setting.
        NoteEditorActivity editor = Robolectric.buildActivity(NoteEditorActivity.class, NoteEditorActivity.createPageConfigIntent(
                app, null, null, PageConfigUtils.getDefaultPageConfig())).setup().get();
        assertTrue((editor.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void inputScreenSetsThePenFingerSideButtonAndEraserModesTheInputReads() {
        // the pen was turned on in the editor, so the input header is shown
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.pref_key_enable_active_pen), true).commit();
        PreferencesFragmentInput screen = header(PreferencesFragmentInput.class);

        // Positions index the dialog's entries; picking finger first clears the pen preference,
        // and picking pen sets it again before the other modes are chosen.
        choose(screen, R.string.pref_key_primary_input_method, 0); // finger
        assertFalse(AppUtils.isActivePenPrefSet(app));
        choose(screen, R.string.pref_key_primary_input_method, 1); // pen
        choose(screen, R.string.pref_key_single_finger_mode, 1);
        choose(screen, R.string.pref_key_primary_side_btn_mode, 2);
        choose(screen, R.string.pref_key_secondary_side_btn_mode, 0);
        choose(screen, R.string.pref_key_pen_eraser_mode, 0);

        // as InputController.loadPreferences reads them
        assertTrue(AppUtils.isActivePenPrefSet(app));
        // Each check compares the stored value, parsed to an int with the XML default as fallback,
        // against the values-array entry at the chosen position, here position 1 of the
        // single-finger values.
        assertEquals(value(R.array.pref_single_finger_mode_values, 1), read(R.string.pref_key_single_finger_mode, R.string.pref_single_finger_mode_default));
        assertEquals(value(R.array.pref_side_btn_mode_values, 2), read(R.string.pref_key_primary_side_btn_mode, R.string.pref_primary_side_btn_mode_default));
        assertEquals(value(R.array.pref_side_btn_mode_values, 0), read(R.string.pref_key_secondary_side_btn_mode, R.string.pref_secondary_side_btn_mode_default));
        assertEquals(value(R.array.pref_pen_eraser_mode_values, 0), read(R.string.pref_key_pen_eraser_mode, R.string.pref_pen_eraser_mode_default));
    }

    private int value(int arrayId, int position) {
        // Entries are strings in the array resource; parseInt throws if an entry is not a plain
        // integer, which fails the test.
        return Integer.parseInt(app.getResources().getStringArray(arrayId)[position]);
    }

    private int read(int keyId, int defaultId) {
        // Reads through the same helper as the input code, passing the default as a string
        // resource, so an unset key yields the default.
        return PreferenceUtils.getIntPreference(PreferenceManager.getDefaultSharedPreferences(app),
                app.getString(keyId), app.getString(defaultId));
    }

    @Test
    public void presentationScreenTurnsThePresentationOff() {
        PreferencesFragmentPresentation screen = header(PreferencesFragmentPresentation.class);
        // Presentation is supported before the tap, so the single tap on the enable row turns it
        // off, and isSupported reflects the setting at once.
        assertTrue(PresentationService.isSupported(app));
        tap(screen, R.string.pref_key_enable_presentation);
        assertFalse(PresentationService.isSupported(app));
    }

    @Test
    public void noteDefaultsScreenSetsTheDefaultNoteZoomsAndDoubleTaps() {
        PreferencesFragmentNoteDefaults screen = header(PreferencesFragmentNoteDefaults.class);
        // The default-note row starts an activity instead of changing a value, checked through the
        // settings activity's started-activity queue.
        tap(screen, R.string.pref_key_default_note);
        assertEquals(DefaultNoteConfigActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        zoom(screen, R.string.pref_key_default_zoom_fixed_size_page_mode, 0, null); // fit width
        zoom(screen, R.string.pref_key_default_zoom_infinite_page_zoom, 0, "150");
        zoom(screen, R.string.pref_key_two_finger_double_tap_fixed_size_page_mode, 2, null); // fit height
        zoom(screen, R.string.pref_key_two_finger_double_tap_infinite_page_mode, 4, "200"); // custom

        // as the page view reads them
        assertEquals(RepoAccess.PageEntry.FitMode.WIDTH, PageConfigUtils.getDefaultZoomFitMode(app, true));
        // The boolean picks the mode: true reads the fixed-size page settings and false the
        // infinite page ones, as the pairs set above show; the typed 150 becomes 1.5 here and the
        // typed 200 becomes 2 below.
        assertEquals(1.5f, PageConfigUtils.getDefaultZoom(app, false), 0f);
        assertEquals(RepoAccess.PageEntry.FitMode.HEIGHT, PageConfigUtils.getTwoFingerFitMode(app, true));
        assertEquals(2f, PageConfigUtils.getTwoFingerZoom(app, false), 0f);
    }

    @Test
    public void localBackupScreenBacksUpToTheChosenDocument() {
        PreferencesFragmentBackup backup = header(PreferencesFragmentBackup.class);
        tapRow(backup, 1); // Local backup
        // The local screen opens as its own fragment from the backup screen, so it is fetched with
        // shown after the row tap.
        PreferencesFragmentLocalBackup screen = shown(PreferencesFragmentLocalBackup.class);
        tap(screen, R.string.pref_key_backup_now);

        // Backup now asks for a target document through the storage access framework, started for
        // a result.
        Intent create = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        // Feeds back a chosen document Uri as if the picker returned OK; with that result the
        // screen starts the local backup service.
        shadowOf(settings).receiveResult(create, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs/backup.bak")));
        Intent service = shadowOf(settings).getNextStartedService();
        assertEquals(LocalBackupService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void cloudServicesRowShowsTheAdminNoticeWhenTheAdministratorTurnedCloudBackupOff() {
        PreferencesFragmentBackup backup = header(PreferencesFragmentBackup.class);
        Bundle restrictions = new Bundle();
        // Set after the backup screen is open, so the pause and resume make the screen pick the
        // restriction up; tapping cloud services then shows the admin toast.
        restrictions.putBoolean("disable_cloud_backup", true);
        shadowOf((RestrictionsManager) app.getSystemService(Context.RESTRICTIONS_SERVICE)).setApplicationRestrictions(restrictions);
        controller.pause().resume();
        tapRow(backup, 2); // Cloud services
        assertEquals(app.getString(R.string.feature_disabled_by_admin), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storageProvidersScreenLinksDropbox() {
        PreferencesFragmentBackup backup = header(PreferencesFragmentBackup.class);
        tapRow(backup, 3); // Storage providers
        PreferencesFragmentStorageProviders screen = shown(PreferencesFragmentStorageProviders.class);
        // The tap starts the provider's sign-in; resuming covers the return from it, after which
        // the provider counts as enabled.
        tap(screen, R.string.pref_key_storage_dropbox);
        controller.pause().resume(); // back from the sign-in
        assertTrue(CloudUtils.isDropboxEnabled(app));
    }

    @Test
    public void cloudScreenIsLockedUntilCloudServicesAreBoughtThenSetsWifiOnlyAndBacksUpNow() {
        // Links the drive through the auth manager on a plain activity and turns the provider's
        // preference on, as the storage screen would have done.
        Activity storage = Robolectric.setupActivity(Activity.class); // Dropbox linked on the storage screen
        CloudAuthManager.getInstance().connect(storage);
        CloudAuthManager.getInstance().completeConnect(storage);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.pref_key_storage_dropbox), true).commit();
        PreferencesFragmentCloudServices screen = header(PreferencesFragmentCloudServices.class);
        // Opening the cloud screen while unpaid starts the premium info activity at once, naming
        // the cloud_services item.
        Intent offer = shadowOf(settings).getNextStartedActivity();
        assertEquals(PremiumItemInfoDialogActivity.class.getName(), offer.getComponent().getClassName());
        assertEquals("cloud_services", offer.getStringExtra("premium_item"));
        tap(screen, R.string.pref_key_wifi_only); // locked: the tap does nothing
        assertFalse(NetworkUtils.isWifiOnly(app));

        // Grants cloud_services in the DEV store; the resume makes the screen re-check the
        // purchase so its rows respond.
        AbstractApp.getPurchaseLibrary().updateStoreFlags("cloud_services", PurchaseLibrary.Store.DEV, true);
        controller.pause().resume(); // back from the purchase
        tap(screen, R.string.pref_key_wifi_only);
        assertTrue(NetworkUtils.isWifiOnly(app));
        // Database backup is switched on before backup now; the service intent that follows must
        // carry forceBackup set to true.
        tap(screen, R.string.pref_key_backup_db); // needs the linked drive
        tap(screen, R.string.pref_key_backup_now);
        Intent backup = shadowOf(settings).getNextStartedService();
        assertEquals(CloudBackupService.class.getName(), backup.getComponent().getClassName());
        assertTrue(backup.getBooleanExtra("forceBackup", false));
    }

    @Test
    public void helpScreenOpensTheFaqAndWritesToSupport() {
        PreferencesFragmentHelp screen = header(PreferencesFragmentHelp.class);
        tap(screen, R.string.pref_key_faq);
        // The FAQ row starts an activity whose data is the FAQ URL resource.
        assertEquals(Uri.parse(app.getString(R.string.url_faq)), shadowOf(settings).getNextStartedActivity().getData());

        tap(screen, R.string.pref_key_support);
        Intent mail = shadowOf(settings).getNextStartedActivity();
        // Support starts a SENDTO intent whose data string equals the Uri AppUtils builds for
        // support mail.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(AppUtils.getSupportMailUri(app), mail.getDataString());
    }

    @Test
    public void aboutHeaderOpensTheAboutScreenShowingTheAboutDialogsVersionLine() {
        // the about row of the privacy screen shows the app-info dialog
        PreferencesFragmentAbout privacy = header(PreferencesFragmentAbout.class);
        // The about row shows a dialog fragment tagged with its class name; pending transactions
        // are run so the fragment and its dialog exist before the lookup.
        tap(privacy, R.string.pref_key_about);
        settings.getFragmentManager().executePendingTransactions();
        nextFrame(); // the binding fills the dialog on the next frame
        MaterialDialog dialog = (MaterialDialog) ((DialogFragment) settings.getFragmentManager()
                .findFragmentByTag(PreferencesFragmentAbout.AppInfoDialogFragment.class.getName())).getDialog();
        // The dialog's custom view is a ViewGroup whose first child holds the version line, which
        // must not be empty.
        CharSequence version = ((TextView) ((ViewGroup) dialog.getCustomView()).getChildAt(0)).getText();
        assertFalse(version.toString().isEmpty());

        // The About header starts AboutActivity, which is then built from the very intent it was
        // started with so its title, action bar and content can be checked.
        settings.onHeaderClick(headerWithId(R.id.pref_header_about), 0);
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class, started).setup().get();
        assertEquals(app.getString(R.string.app_name), screen.getTitle().toString());
        assertTrue(screen.getSupportActionBar() != null && screen.getSupportActionBar().isShowing()); // the title shows
        nextFrame();
        // The whole content tree is dumped as text and must contain the version the dialog showed,
        // so both screens report the same line.
        String shown = Screens.viewTree(screen.findViewById(android.R.id.content));
        assertTrue(shown, shown.contains(version));
    }

    private static void nextFrame() {
        // Advances the main looper's clock by 50 ms and runs whatever becomes due, which work
        // waiting for the next frame needs under Robolectric's paused looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @Test
    public void devScreenOpenedAsTheDevBillingDoesSetsTheLoyalUserFlag() {
        // The display_section extra names the fragment to show, skipping the header list, the same
        // way the dev billing opens this screen.
        start(new Intent(app, PreferencesActivity.class)
                .putExtra("display_section", PreferencesFragmentDev.class.getName()));
        PreferencesFragmentDev screen = shown(PreferencesFragmentDev.class);
        tap(screen, R.string.pref_key_dev_loyal_user);

        // the dev build's billing on the subscription screen reads it
        DevBillingFragment billing = new DevBillingFragment();
        SubscriptionActivity host = Robolectric.buildActivity(SubscriptionActivity.class,
                SubscriptionActivity.createIntent(app, "test")).setup().get();
        // commitNow attaches the billing fragment synchronously, so it is live in the host before
        // hasLegacySubscription is asked.
        host.getSupportFragmentManager().beginTransaction().add(billing, "dev").commitNow();
        assertTrue(billing.hasLegacySubscription());
    }
}
