/*
 * Runs NoteEditorActivity under Robolectric and checks, through its view model, what a new note
 * looks like and how touch, menu items, page buttons and a rename event change it. Each test
 * builds a fresh editor with newNote, which registers a touchscreen feature, launches the activity
 * and waits until the view model stops loading. The tests then drive the UI and poll the view
 * model with Screens.idleUntil instead of asserting at once. items counts what the current page's
 * layer holds, so one pen stroke shows as one item.
 */
package com.aldabex.take.notes.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.Screens;
import com.aldabex.take.notes.ui.utils.PageConfigUtils;

import de.greenrobot.event.EventBus;
import events.RenameNoteEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The note editor as the main screen starts it: a new note from the default page config. */
@RunWith(RobolectricTestRunner.class)
public class NoteEditorTest {

    private NoteEditorActivity newNote() {
        // a device lists its features; Robolectric's list is null until one is added
        FeatureInfo touch = new FeatureInfo();
        touch.name = PackageManager.FEATURE_TOUCHSCREEN;
        // The feature is registered before buildActivity, so the activity created in setup already
        // finds it in the package manager.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addSystemAvailableFeature(touch);
        Intent intent = NoteEditorActivity.createPageConfigIntent(
                RuntimeEnvironment.getApplication(), null, null, PageConfigUtils.getDefaultPageConfig());
        NoteEditorActivity editor = Robolectric.buildActivity(NoteEditorActivity.class, intent).setup().get();
        // Polling up to 10000 keeps every test from reading the page before loading ends.
        Screens.idleUntil(() -> !editor.viewModel.isLoading(), 10000);
        return editor;
    }

    private int items(NoteEditorActivity editor) {
        // Only the current page's layer is counted; items on other pages never show here.
        return editor.viewModel.getCurrentPage().getLayer().getItems().size();
    }

    @Test
    public void aNewNoteOpensOnOneBlankPageInEditMode() {
        NoteEditorActivity editor = newNote();
        assertEquals(1, editor.viewModel.getPageCount());
        assertTrue(editor.viewModel.isEditing());
        assertEquals(0, items(editor));
    }

    @Test
    public void aFingerDrawsAPenStrokeAndUndoRedoTakeItOutAndBack() {
        NoteEditorActivity editor = newNote();
        View page = ((PageViewFragment) editor.getSupportFragmentManager()
                .findFragmentById(R.id.page_view_fragment)).getPageViewContainer();
        // All events share down time t, and their event times step 100 apart, ending at t + 800
        // for the lift.
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 60, 0));
        for (int i = 1; i <= 6; i++) {
            // The moves run from (60, 70) at i = 1 to (160, 120) at i = 6, so the lift at (160,
            // 120) ends exactly on the last move.
            page.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, 40 + i * 20, 60 + i * 10, 0));
        }
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, 160, 120, 0));
        // The whole gesture is expected to become a single item, not one per move.
        Screens.idleUntil(() -> items(editor) == 1, 5000);

        ShadowActivity shadow = shadowOf(editor);
        shadow.clickMenuItem(R.id.menu_item_undo);
        // Undo takes the stroke out, leaving 0 items, and redo puts the same count back to 1.
        Screens.idleUntil(() -> items(editor) == 0, 5000);
        shadow.clickMenuItem(R.id.menu_item_redo);
        Screens.idleUntil(() -> items(editor) == 1, 5000);
    }

    @Test
    public void nextPastTheLastPageAddsALikePageAndPreviousGoesBack() {
        NoteEditorActivity editor = newNote();
        // the top bar keeps one bar's height and lays out the page buttons at a finger's size
        assertEquals(editor.getActionBarHeight(), editor.findViewById(R.id.toolbar).getHeight());
        for (int id : new int[]{R.id.menu_item_prev_page, R.id.menu_item_page_num, R.id.menu_item_next_page}) {
            View button = editor.optionsMenu.findItem(id).getActionView();
            // 48 is in dp, scaled by density: at density 2.0 the button must be at least 96 pixels
            // wide.
            assertTrue(button.isShown() && button.getWidth() >= 48 * editor.getResources().getDisplayMetrics().density);
        }
        editor.optionsMenu.findItem(R.id.menu_item_next_page).getActionView().performClick();
        // With only one page, next appends a second page and moves to it, so the zero-based index
        // becomes 1.
        Screens.idleUntil(() -> editor.viewModel.getPageCount() == 2, 5000);
        assertEquals(1, editor.viewModel.getPageIndex());
        editor.optionsMenu.findItem(R.id.menu_item_prev_page).getActionView().performClick();
        Screens.idleUntil(() -> editor.viewModel.getPageIndex() == 0, 5000);
    }

    @Test
    public void viewOnlyAndEditModesAndRenamingTheNote() {
        NoteEditorActivity editor = newNote();
        shadowOf(editor).clickMenuItem(R.id.menu_item_view_only_mode);
        // These mode asserts follow the clicks directly, with no wait, so the mode must change
        // within the click itself.
        assertTrue(editor.viewModel.isViewOnly());
        shadowOf(editor).clickMenuItem(R.id.menu_item_edit_mode);
        assertTrue(editor.viewModel.isEditing());

        EventBus.getDefault().post(new RenameNoteEvent("Trip"));
        // The event goes through the default bus; settling lets the subscriber run before the
        // title is read.
        Screens.settle(100);
        assertEquals("Trip", editor.getNoteSession().getNoteEntry().getTitle());
    }
}
