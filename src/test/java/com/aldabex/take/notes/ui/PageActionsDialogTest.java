/*
 * Opens the page actions list for a one-page note inside a bare host activity, checks that the
 * delete row is disabled, then taps clear, confirms it in the dialog that follows and checks the
 * event the host receives. The host is registered on the default EventBus, so the posted
 * ClearPageEvent lands in its cleared field; it is unregistered at the end so the shared bus stops
 * delivering to it.
 */
package com.aldabex.take.notes.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Bundle;


import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import de.greenrobot.event.EventBus;
import events.ClearPageEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The page actions list: rows off where they can't apply; clear asks first, then posts the page. */
@RunWith(RobolectricTestRunner.class)
public class PageActionsDialogTest {

    /**
     * A minimal activity that keeps the last ClearPageEvent delivered to it; EventBus finds
     * onEvent by its name and parameter type.
     */
    public static class Host extends BaseActivity {
        ClearPageEvent cleared;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so the AppCompat views built there find their
            // attributes.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
            super.onCreate(savedInstanceState);
        }

        public void onEvent(ClearPageEvent event) {
            cleared = event;
        }
    }

    @Test
    public void clearConfirmedPostsThePageAndDeleteIsOffForTheLastPage() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        EventBus.getDefault().register(host);
        PageActionsDialogFragment.newInstance(1, 0, false).show(host.getSupportFragmentManager(), "actions");
        // Showing a dialog fragment commits its transaction later; idling the main looper runs it,
        // so findFragmentByTag can find the fragment.
        ShadowLooper.idleMainLooper();
        MaterialDialog actions = (MaterialDialog) ((PageActionsDialogFragment) host.getSupportFragmentManager()
                .findFragmentByTag("actions")).getDialog();
        assertFalse(actions.getListView().getAdapter().isEnabled(5)); // delete: only one page

        android.widget.ListView list = actions.getListView();
        // performItemClick needs a row view, so the adapter builds one for position 1; the same
        // position is passed as the id.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1); // clear
        // Idles again so the confirmation dialog opened by the clear row is attached before its
        // fragment is looked up.
        ShadowLooper.idleMainLooper();
        MaterialDialog confirm = (MaterialDialog) ((ClearPageDialogFragment) host.getSupportFragmentManager()
                .findFragmentByTag(ClearPageDialogFragment.class.getName())).getDialog();
        confirm.getActionButton(DialogAction.POSITIVE).performClick();

        // Index 0 is the note's only page.
        assertEquals(0, host.cleared.pageIndex);
        EventBus.getDefault().unregister(host);
    }
}
