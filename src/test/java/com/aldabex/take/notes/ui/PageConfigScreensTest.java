/*
 * Drives the page configuration screens through their visible rows, as a user would: page
 * settings, insert page, default note, the background picker and the editor flows that open them.
 * Each activity is set up through start, which then lets Screens.settle run pending work; rows are
 * found by their exact text and tapped through the nearest clickable ancestor, size spinners by
 * their first entry, and Apply through its menu item. Results are read from the shadow's result
 * intent, and where one activity starts another, the next started intent is passed into start and
 * its result handed back with receiveResult. Premium and school licence flags are set on the
 * shared purchase library before the screen under test starts.
 */
package com.aldabex.take.notes.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.gridlayout.widget.GridLayout;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.Screens;
import com.aldabex.take.notes.application.AbstractApp;
import com.aldabex.take.notes.billing.PurchaseLibrary;
import com.aldabex.take.notes.preferences.PreferencesFragmentNoteDefaults;
import com.aldabex.take.notes.ui.utils.PageConfig;
import com.aldabex.take.notes.ui.utils.PageConfigUtils;
import com.aldabex.take.notes.ui.widget.ColorSwatchCircleView;
import com.aldabex.takenotes.data.Background;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** Page settings, insert page, default note and the background picker, driven through their rows. */
@RunWith(RobolectricTestRunner.class)
public class PageConfigScreensTest {

    /**
     * Zero width and height on white paper; the white lets the colour test tell a picked swatch
     * from the unchanged page.
     */
    private static final PageConfig RULED_INFINITE = new PageConfig(PageConfig.NativeType.RULED_COLLEGE,
            new Background.Options(0, 0, Color.WHITE));

    /**
     * Runs the full setup of the activity, then settles pending work so fragments and views are in
     * place before the caller searches for rows.
     */
    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        Screens.settle(100);
        return controller.get();
    }

    /** The first view under root that shows exactly this text. */
    private static View findText(View root, String text) {
        // contentEquals compares against any CharSequence, so styled text still matches; only an
        // exact match counts, so a longer text containing this one is not found.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            // Depth first, children in order, so the first match in layout order wins; null when
            // nothing under root shows the text.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the row holding this text (the clickable view around it). */
    private static void tapRow(Activity activity, String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
        // Prints the view tree before the assertion fails, so the test output shows which rows
        // were on screen.
        if (view == null) System.out.println(Screens.viewTree(activity.getWindow().getDecorView()));
        assertNotNull("no row shows " + text, view);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        // Settles so dialogs or fragments opened by the tap are attached before the next lookup.
        Screens.settle(100);
    }

    private static Spinner sizeSpinner(FragmentActivity activity) {
        Fragment config = activity.getSupportFragmentManager().findFragmentByTag(PageConfigFragment.class.getName());
        // the size spinner lists the page sizes (Infinite first)
        return findSpinner(config.getView(), activity.getResources().getStringArray(R.array.pref_page_size_entries)[0]);
    }

    private static Spinner findSpinner(View root, String firstEntry) {
        // A spinner is recognised by its adapter's first item, not by an id; the search runs in
        // the same depth-first order as findText.
        if (root instanceof Spinner && firstEntry.equals(((Spinner) root).getAdapter().getItem(0))) return (Spinner) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Spinner found = findSpinner(((ViewGroup) root).getChildAt(i), firstEntry);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The tab titles a user reads whole (not wrapped or cut short). */
    private static List<String> wholeTabTitles(View root) {
        List<String> titles = new ArrayList<>();
        if (root instanceof TextView && root.getParent() instanceof TabLayout.TabView) {
            TextView title = (TextView) root;
            // The tab shows its title transformed (in capitals), so the width is measured on the
            // shown text rather than the raw title.
            CharSequence shown = title.getTransformationMethod().getTransformation(title.getText(), title); // in capitals
            // A title counts as whole when its measured width fits the text area: view width less
            // the padding on both sides, plus one pixel of slack. With width 120 and padding 12
            // each side the limit is 97, so text measuring 96.5 passes and 97.5 does not.
            if (title.getPaint().measureText(shown.toString()) <= title.getWidth() - title.getTotalPaddingLeft() - title.getTotalPaddingRight() + 1) {
                // The raw title is returned, not the capitals, so callers compare against the
                // titles as written.
                titles.add(title.getText().toString());
            }
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) titles.addAll(wholeTabTitles(((ViewGroup) root).getChildAt(i)));
        }
        return titles;
    }

    private static void apply(Activity activity) {
        // Clicking the menu item through the shadow sends it to the activity's menu handler as a
        // real tap would.
        shadowOf(activity).clickMenuItem(R.id.menu_item_apply);
        Screens.settle(100);
    }

    @Test
    public void thePaperColourTappedInThePopupIsReturned() {
        PageSettingsActivity activity = start(PageSettingsActivity.class,
                PageSettingsActivity.createIntent(RuntimeEnvironment.getApplication(), RULED_INFINITE, 0, 0));
        // The colour row opens the popup that holds the colour grids searched below.
        tapRow(activity, activity.getString(R.string.page_config_color_label));

        ColorSwatchCircleView swatch = gridSwatch(activity.getWindow().getDecorView());
        swatch.performClick();
        Screens.settle(500);
        apply(activity);

        // The colour comes back as a boxed Integer in the options and is unboxed for the
        // comparison.
        Integer color = PageSettingsActivity.getPageConfigExtra(shadowOf(activity).getResultIntent()).getOptions().color;
        assertEquals(swatch.getColor(), (int) color);
        // Without this, a last swatch that happened to be white would pass against the page's
        // unchanged white.
        assertTrue(swatch.getColor() != Color.WHITE);
    }

    /** The last colour swatch of the popup's colour grids. */
    private static ColorSwatchCircleView gridSwatch(View root) {
        ColorSwatchCircleView found = null;
        // Only swatches whose parent is a GridLayout count; each later match overwrites the
        // earlier one, so the last in layout order is returned and null when there is none.
        if (root instanceof ColorSwatchCircleView && root.getParent() instanceof GridLayout) return (ColorSwatchCircleView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ColorSwatchCircleView swatch = gridSwatch(((ViewGroup) root).getChildAt(i));
                if (swatch != null) found = swatch;
            }
        }
        return found;
    }

    @Test
    public void aSizeSmallerThanWhatIsDrawnWarnsAndTheWarningExplains() {
        // With 25 and 35 passed in, the warning stays hidden on the first size and appears once
        // A4, 21 by 29.7, is chosen: each side smaller than 25 and 35 respectively.
        PageSettingsActivity activity = start(PageSettingsActivity.class,
                PageSettingsActivity.createIntent(RuntimeEnvironment.getApplication(), RULED_INFINITE, 25, 35));
        String text = activity.getString(R.string.content_outside_page_warning_text);
        // The warning view exists from the start and is only hidden; if it were absent, findText
        // would return null and this call would fail.
        assertFalse(findText(activity.getWindow().getDecorView(), text).isShown());

        // Index 4 of the size entries is A4; the settle lets the selection reach the fragment
        // before the warning is checked.
        sizeSpinner(activity).setSelection(4); // A4: 21 x 29.7 cm
        Screens.settle(100);
        assertTrue(findText(activity.getWindow().getDecorView(), text).isShown());
        // Tapping the warning text opens the explaining dialog, found below by its class name as
        // tag.
        tapRow(activity, text);

        assertNotNull(activity.getSupportFragmentManager()
                .findFragmentByTag(PageConfigFragment.ContentOutsidePageDialogFragment.class.getName()));
    }

    @Test
    public void aStandardPaperSizeWithoutPremiumOpensTheSubscriptionInstead() {
        // No premium flag is set in this test, so the A4 choice hits the subscription gate.
        InsertPageConfigActivity activity = start(InsertPageConfigActivity.class,
                InsertPageConfigActivity.createIntent(RuntimeEnvironment.getApplication(), 2, RULED_INFINITE));

        sizeSpinner(activity).setSelection(4); // A4
        Screens.settle(100);
        apply(activity);

        // Apply does not finish the activity; it starts the subscription screen instead of
        // returning the size.
        assertFalse(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubscriptionActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void insertPageWithPremiumReturnsThePageNumberAndTheSize() {
        // The yearly subscription flag is set for the DEV store before the activity starts, so the
        // size gate lets A4 through.
        AbstractApp.getPurchaseLibrary().updateStoreFlags("sub_year", PurchaseLibrary.Store.DEV, true);
        InsertPageConfigActivity activity = start(InsertPageConfigActivity.class,
                InsertPageConfigActivity.createIntent(RuntimeEnvironment.getApplication(), 2, RULED_INFINITE));

        sizeSpinner(activity).setSelection(4); // A4, portrait
        Screens.settle(100);
        apply(activity);

        Intent result = shadowOf(activity).getResultIntent();
        // The page number given to createIntent comes back unchanged.
        assertEquals(2, InsertPageConfigActivity.getPageNumExtra(result));
        Background.Options options = InsertPageConfigActivity.getPageConfigExtra(result).getOptions();
        // A4 portrait in centimetres: width 21 is the shorter side, height 29.7 the longer.
        assertEquals(21f, options.width, 0.001f);
        assertEquals(29.7f, options.height, 0.001f);
    }

    @Test
    public void leavingEditedSettingsAsksAndDiscardingReturnsNothing() {
        PageSettingsActivity activity = start(PageSettingsActivity.class,
                PageSettingsActivity.createIntent(RuntimeEnvironment.getApplication(), RULED_INFINITE, 0, 0));
        // Tapping the current type's row opens the type list, and tapping another type there edits
        // the settings, which is what makes back ask first.
        tapRow(activity, PageConfigUtils.getTypeName(PageConfig.NativeType.RULED_COLLEGE));
        tapRow(activity, PageConfigUtils.getTypeName(PageConfig.NativeType.RULED_WIDE));

        // With edits pending, back does not finish the activity but shows the discard dialog.
        activity.onBackPressed();
        Screens.settle(100);
        assertFalse(activity.isFinishing());
        // The negative button is discard here: the activity finishes with RESULT_CANCELED and
        // returns no config.
        PageSettingsActivity.DiscardPageSettingsDialog dialog = (PageSettingsActivity.DiscardPageSettingsDialog) activity
                .getSupportFragmentManager().findFragmentByTag(PageSettingsActivity.DiscardPageSettingsDialog.class.getName());
        ((com.afollestad.materialdialogs.MaterialDialog) dialog.getDialog())
                .getActionButton(com.afollestad.materialdialogs.DialogAction.NEGATIVE).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void aPaperTemplateIsRefusedToAnUnlicensedSchoolAccount() {
        // First flag false blocks the template; the gates test shows that setting it true lets the
        // same choice through.
        AbstractApp.getPurchaseLibrary().setEduLicenseState(false, true);
        PageSettingsActivity activity = start(PageSettingsActivity.class,
                PageSettingsActivity.createIntent(RuntimeEnvironment.getApplication(), RULED_INFINITE, 0, 0));

        // selectType is called directly, so the licence gate is tested without the type list rows.
        activity.selectType(PageConfig.PapyrType.CORNELL_BASIC_BLANK);

        assertEquals(EduUserNotLicensedDialogActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The refused template is not applied: the config keeps its starting type.
        assertEquals(PageConfig.NativeType.RULED_COLLEGE, activity.getViewModel().getPageConfig().getType());
    }

    @Test
    public void defaultNoteFromTheSettingsIsSavedAndSummarised() {
        // A plain Activity hosts the framework preference fragment, hence getFragmentManager and
        // not the support one; commitNow attaches it at once so findPreference works.
        Activity settings = Robolectric.setupActivity(Activity.class);
        PreferencesFragmentNoteDefaults fragment = new PreferencesFragmentNoteDefaults();
        settings.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        Preference defaultNote = fragment.findPreference(settings.getString(R.string.pref_key_default_note));
        // Sends a tap to the default-note row through the screen's item handler, using the
        // preference's order as the position; the intent it starts is read from the settings
        // activity's shadow.
        fragment.getPreferenceScreen().onItemClick(null, null, defaultNote.getOrder(), 0);

        DefaultNoteConfigActivity activity = start(DefaultNoteConfigActivity.class, shadowOf(settings).getNextStartedActivity());
        // Tapping the current default type's row opens the type list; the next tap picks the new
        // type.
        tapRow(activity, PageConfigUtils.getTypeName(PageConfigUtils.getDefaultPageConfig().getType()));
        tapRow(activity, PageConfigUtils.getTypeName(PageConfig.NativeType.RULED_NARROW));
        apply(activity);

        assertTrue(activity.isFinishing());
        assertEquals(PageConfig.NativeType.RULED_NARROW, PageConfigUtils.getDefaultPageConfig().getType());
        // The summary starts with the new type's name, so the settings row reflects the saved
        // choice.
        assertTrue(defaultNote.getSummary().toString().startsWith(PageConfigUtils.getTypeName(PageConfig.NativeType.RULED_NARROW)));
    }

    @Test
    public void defaultNoteOnAStandardSizeWithoutPremiumIsNotSaved() {
        DefaultNoteConfigActivity activity = start(DefaultNoteConfigActivity.class,
                DefaultNoteConfigActivity.createIntent(RuntimeEnvironment.getApplication()));
        // Index 1 is Letter; unlike the insert and page settings tests, no premium flag is set
        // here.
        sizeSpinner(activity).setSelection(1); // Letter
        Screens.settle(100);
        tapRow(activity, PageConfigUtils.getTypeName(PageConfigUtils.getDefaultPageConfig().getType()));
        tapRow(activity, PageConfigUtils.getTypeName(PageConfig.NativeType.RULED_WIDE)); // the snackbar check runs on a pick

        assertNotNull(findText(activity.getWindow().getDecorView(), activity.getString(R.string.default_note_needs_changing_text)));
        apply(activity);
        assertFalse(activity.isFinishing());
        // Nothing is stored under the default-note key, so getString falls back to null.
        assertNull(PreferenceManager.getDefaultSharedPreferences(activity)
                .getString(activity.getString(R.string.pref_key_default_note), null));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn, images decoded for real
    public void aNewNoteFromTheChosenBackground() {
        // Starts from the landing page so the picker is reached through its own button.
        LandingPageActivity landing = start(LandingPageActivity.class, new Intent(RuntimeEnvironment.getApplication(), LandingPageActivity.class));
        landing.findViewById(R.id.action_new_note_from_background).performClick();
        Intent picker = shadowOf(landing).getNextStartedActivity();
        BackgroundPickerActivity activity = start(BackgroundPickerActivity.class, picker);
        // Only titles that fit unwrapped are collected, so this checks the three tabs are
        // readable, not just present; native graphics mode makes the measurement real.
        assertTrue(wholeTabTitles(activity.getWindow().getDecorView()).containsAll(List.of("All", "Standard", "Planners")));
        java.util.ArrayList<View> previews = new java.util.ArrayList<>(); // the paper's preview, decoded from its SVG asset
        // Previews are found by a content description equal to the type's name; the first match is
        // cast to ImageView below.
        activity.getWindow().getDecorView().findViewsWithText(previews, PageConfigUtils.getTypeName(PageConfig.NativeType.RULED_WIDE),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // Waits, up to 10000 as idleUntil takes it, until the preview holds a BitmapDrawable,
        // meaning its image has been decoded.
        Screens.idleUntil(() -> ((android.widget.ImageView) previews.get(0)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable, 10000);

        tapRow(activity, PageConfigUtils.getTypeName(PageConfig.NativeType.RULED_WIDE));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Robolectric does not pass one activity's result to another by itself, so the picker's
        // result is handed to the landing page here.
        shadowOf(landing).receiveResult(picker, Activity.RESULT_OK, shadowOf(activity).getResultIntent());

        Intent editor = shadowOf(landing).getNextStartedActivity();
        assertEquals(NoteEditorActivity.class.getName(), editor.getComponent().getClassName());
        // The editor receives the chosen config as a Serializable extra under page_config.
        assertEquals(PageConfig.NativeType.RULED_WIDE, ((PageConfig) editor.getSerializableExtra("page_config")).getType());
    }

    private static NoteEditorActivity startEditor() {
        FeatureInfo touch = new FeatureInfo(); // a device lists its features; Robolectric's list is empty
        touch.name = PackageManager.FEATURE_TOUCHSCREEN;
        // The touchscreen feature is added to the package manager's shadow before the editor
        // starts, so the editor's feature checks see it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addSystemAvailableFeature(touch);
        NoteEditorActivity editor = start(NoteEditorActivity.class, NoteEditorActivity.createPageConfigIntent(
                RuntimeEnvironment.getApplication(), "Note", null, RULED_INFINITE));
        // The editor's first page arrives after start; callers read getCurrentPage, so this waits
        // until it is not null.
        Screens.idleUntil(() -> editor.getViewModel().getCurrentPage() != null, 5000);
        return editor;
    }

    @Test
    public void pageSettingsFromTheEditorChangeTheOpenPage() {
        NoteEditorActivity editor = startEditor();

        shadowOf(editor).clickMenuItem(R.id.menu_item_page_settings);
        Intent settings = shadowOf(editor).getNextStartedActivity();
        PageSettingsActivity activity = start(PageSettingsActivity.class, settings);
        tapRow(activity, PageConfigUtils.getTypeName(PageConfig.NativeType.RULED_COLLEGE));
        tapRow(activity, PageConfigUtils.getTypeName(PageConfig.NativeType.RULED_NARROW));
        apply(activity);
        // The settings' result code and intent are handed back to the editor as if the settings
        // screen had returned.
        shadowOf(editor).receiveResult(settings, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());

        Screens.idleUntil(() -> PageConfigUtils.typeOf(editor.getViewModel().getCurrentPage().getBackground())
                == PageConfig.NativeType.RULED_NARROW, 5000);
        // Still one page: page settings change the open page instead of adding one.
        assertEquals(1, editor.getViewModel().getPageCount());
    }

    @Test
    public void insertPageFromTheEditorsPageActionsAddsAPageOfTheChosenType() {
        NoteEditorActivity editor = startEditor();

        shadowOf(editor).clickMenuItem(R.id.menu_item_page_actions);
        Screens.settle(100);
        PageActionsDialogFragment actions = (PageActionsDialogFragment) editor.getSupportFragmentManager()
                .findFragmentByTag(PageActionsDialogFragment.class.getName());
        android.widget.ListView list = ((com.afollestad.materialdialogs.MaterialDialog) actions.getDialog()).getListView();
        // Row 3 is insert page; as in the dialog test, the row view is built from the adapter.
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3); // insert page
        Intent insert = shadowOf(editor).getNextStartedActivity();
        InsertPageConfigActivity activity = start(InsertPageConfigActivity.class, insert);
        tapRow(activity, PageConfigUtils.getTypeName(PageConfig.NativeType.RULED_COLLEGE));
        tapRow(activity, PageConfigUtils.getTypeName(PageConfig.NativeType.RULED_WIDE));
        apply(activity);
        shadowOf(editor).receiveResult(insert, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());

        // Two waits: first the page count reaches 2, then the current page is the inserted one,
        // whose type differs from the first page's.
        Screens.idleUntil(() -> editor.getViewModel().getPageCount() == 2, 5000);
        Screens.idleUntil(() -> PageConfigUtils.typeOf(editor.getViewModel().getCurrentPage().getBackground())
                == PageConfig.NativeType.RULED_WIDE, 5000);
    }
}
