/*
 * Checks two gates on the page settings screen. pageSettingsOnA4 starts the screen on an infinite
 * ruled page, picks A4 in the size spinner and taps Apply; without a subscription this starts the
 * subscription screen and sets no result, and after the monthly flag is set on the shared purchase
 * library a second run returns the A4 width. The school licence gate is driven through selectType
 * on one activity, with the licence state changed between two calls.
 */
package com.aldabex.take.notes.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.Screens;
import com.aldabex.take.notes.application.AbstractApp;
import com.aldabex.take.notes.billing.PurchaseLibrary;
import com.aldabex.takenotes.data.Background;
import com.aldabex.take.notes.ui.utils.PageConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A page's settings: a standard paper size needs the subscription; a paper template needs a school licence for a school account. */
@RunWith(RobolectricTestRunner.class)
public class PageSettingsGatesTest {
    private static final PageConfig RULED_INFINITE = new PageConfig(PageConfig.NativeType.RULED_COLLEGE,
            new Background.Options(0, 0, Color.WHITE));
    private final Application app = RuntimeEnvironment.getApplication();

    private PageSettingsActivity pageSettingsOnA4() {
        PageSettingsActivity activity = Robolectric.buildActivity(PageSettingsActivity.class,
                PageSettingsActivity.createIntent(app, RULED_INFINITE, 0, 0)).setup().get();
        Screens.settle(100);
        View config = activity.getSupportFragmentManager().findFragmentByTag(PageConfigFragment.class.getName()).getView();
        // The size spinner is found by its first entry; index 4 is A4.
        findSpinner(config, app.getResources().getStringArray(R.array.pref_page_size_entries)[0]).setSelection(4); // A4
        Screens.settle(100);
        shadowOf(activity).clickMenuItem(R.id.menu_item_apply);
        Screens.settle(100);
        return activity;
    }

    private static Spinner findSpinner(View root, String firstEntry) {
        if (root instanceof Spinner && firstEntry.equals(((Spinner) root).getAdapter().getItem(0))) return (Spinner) root;
        // The instanceof check in the loop condition ends the loop at once for a view that has no
        // children.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            Spinner found = findSpinner(((ViewGroup) root).getChildAt(i), firstEntry);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void aStandardSizeIsAppliedToThePageOnlyWithTheSubscription() {
        PageSettingsActivity unpaid = pageSettingsOnA4();
        assertEquals(SubscriptionActivity.class.getName(), shadowOf(unpaid).getNextStartedActivity().getComponent().getClassName());
        // No result intent: the gate stops Apply before any config is returned.
        assertNull(shadowOf(unpaid).getResultIntent());

        // Set on the shared library between the two runs, so only the second activity sees a
        // subscription.
        AbstractApp.getPurchaseLibrary().updateStoreFlags("sub_month", PurchaseLibrary.Store.DEV, true);
        PageSettingsActivity paid = pageSettingsOnA4();
        assertEquals(Activity.RESULT_OK, shadowOf(paid).getResultCode());
        assertEquals(21f, PageSettingsActivity.getPageConfigExtra(shadowOf(paid).getResultIntent()).getOptions().width, 0.001f);
    }

    @Test
    public void aPaperTemplateNeedsTheSchoolsLicenceForASchoolAccount() {
        PageSettingsActivity activity = Robolectric.buildActivity(PageSettingsActivity.class,
                PageSettingsActivity.createIntent(app, RULED_INFINITE, 0, 0)).setup().get();
        // Set after setup, so the gate reads the state at selection time rather than at start.
        AbstractApp.getPurchaseLibrary().setEduLicenseState(false, true); // as the online check reports it
        activity.selectType(PageConfig.PapyrType.ENGINEERING);
        assertEquals(EduUserNotLicensedDialogActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        AbstractApp.getPurchaseLibrary().setEduLicenseState(true, true);
        activity.selectType(PageConfig.PapyrType.ENGINEERING);
        // The first intent was already taken by getNextStartedActivity, so null here means the
        // second selection started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // With the licence granted, the template becomes the config's type.
        assertEquals(PageConfig.PapyrType.ENGINEERING, activity.getViewModel().getPageConfig().getType());
    }
}
