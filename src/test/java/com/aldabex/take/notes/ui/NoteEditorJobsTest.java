/*
 * Robolectric tests that drive a note editor activity through toolbar tools, the selection bar,
 * keyboard shortcuts, paste, page actions, the page grid, image import, autosave and state
 * restore. Each test opens the editor with open(), which stores the activity's controller in a
 * shared field so a test can later run lifecycle steps on it. open() also waits until the view
 * model stops loading. Helpers send synthetic touches to the page container, call onKeyDown
 * directly, and read private fields by reflection. Because edits land asynchronously, tests poll a
 * snapshot of the current page's layer items with Screens.idleUntil instead of asserting right
 * away.
 */
package com.aldabex.take.notes.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.InputDevice;
import android.view.ViewConfiguration;
import android.preference.PreferenceManager;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.gallery3d.app.CropImage;
import com.aldabex.take.notes.application.NoteFeed;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.menu.MenuBuilder;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.Screens;
import com.aldabex.take.notes.application.AbstractApp;
import com.aldabex.take.notes.billing.PurchaseLibrary;
import com.aldabex.take.notes.controller.ToolType;
import com.aldabex.take.notes.ui.utils.PageConfigUtils;
import com.aldabex.take.notes.ui.widget.ColorSwatchCircleView;

import annotation.BaseItem;
import annotation.HighlighterStroke;
import annotation.ImageItem;
import annotation.TextItem;
import annotation.Weighted;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The editor's jobs past opening and drawing: tools from the toolbar, the selection bar, keys, paste, the tutorial. */
@RunWith(RobolectricTestRunner.class)
public class NoteEditorJobsTest {
    /**
     * The Robolectric application, used for intents, strings, the clipboard, the cache directory
     * and preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by every open() call, so it always refers to the most recently opened editor; a second
     * open replaces it.
     */
    private ActivityController<NoteEditorActivity> controller;

    /**
     * Builds the activity with setup(), which takes it through create, start, resume and visible,
     * then waits up to 10000 ms of looper time for loading to finish.
     */
    private NoteEditorActivity open(Intent intent) {
        FeatureInfo touch = new FeatureInfo(); // a device lists its features; Robolectric's list is null
        touch.name = PackageManager.FEATURE_TOUCHSCREEN;
        shadowOf(app.getPackageManager()).addSystemAvailableFeature(touch);
        controller = Robolectric.buildActivity(NoteEditorActivity.class, intent).setup();
        NoteEditorActivity editor = controller.get();
        // The view model loads the note asynchronously, and every test reads the current page
        // right after opening, so the wait must come first.
        Screens.idleUntil(() -> !editor.viewModel.isLoading(), 10000);
        return editor;
    }

    private NoteEditorActivity newNote() {
        return open(NoteEditorActivity.createPageConfigIntent(app, null, null, PageConfigUtils.getDefaultPageConfig()));
    }

    /**
     * Copies the layer's items into a new list, so the caller holds a snapshot that later edits to
     * the layer do not change.
     */
    private static List<BaseItem> items(NoteEditorActivity editor) {
        return new ArrayList<>(editor.viewModel.getCurrentPage().getLayer().getItems());
    }

    /** A finger stroke from (x, y) to the right and down. */
    private static void stroke(NoteEditorActivity editor, float x, float y) {
        // Events go straight to the page view container rather than through the window's dispatch.
        View page = ((PageViewFragment) editor.getSupportFragmentManager()
                .findFragmentById(R.id.page_view_fragment)).getPageViewContainer();
        // All events share one down time t, so they form a single gesture.
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Six moves, 100 ms apart, each 20 px right and 10 px down; from (40, 60) the last move
        // reaches (160, 120), which is where the up at t + 800 lands.
        for (int i = 1; i <= 6; i++) {
            page.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x + i * 20, y + i * 10, 0));
        }
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, x + 120, y + 60, 0));
    }

    /**
     * Depth-first walk that adds the root before its children, in child order. Callers rely on
     * this order when they take get(0) or the last match. The same out list is returned so a call
     * can be used inline.
     */
    private static <T extends View> List<T> find(View root, Class<T> type, List<T> out) {
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) find(((ViewGroup) root).getChildAt(i), type, out);
        return out;
    }

    /** The window draws a frame (drawn items' follow-up actions run after the layer's draw). */
    private static void frame(NoteEditorActivity editor) {
        // Settles before drawing so pending layout and posted work are done. Bitmap.createBitmap
        // rejects a zero width or height, so the decor view must already be laid out.
        Screens.settle(200);
        View decor = editor.getWindow().getDecorView();
        decor.draw(new android.graphics.Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        Screens.settle(50);
    }

    /**
     * The event has down and event time 0, repeat count 0, and the given meta state, so
     * META_CTRL_ON turns the key into a Ctrl shortcut; the key goes to onKeyDown directly.
     */
    private static void key(NoteEditorActivity editor, int code, int meta) {
        editor.onKeyDown(code, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, 0, meta));
        Screens.settle(50);
    }

    /** The selection's contextual bar, as the editor started it. */
    private static ActionMode cab(NoteEditorActivity editor) throws Exception {
        // getDeclaredField only finds fields declared on the named class, so the field is looked
        // up on NoteEditorActivity2 and read from the editor instance. The result is null when no
        // bar is open.
        java.lang.reflect.Field field = NoteEditorActivity2.class.getDeclaredField("actionMode");
        field.setAccessible(true);
        return (ActionMode) field.get(editor);
    }

    private static void cabClick(NoteEditorActivity editor, int id) throws Exception {
        // performItemAction with flags 0 runs the item as a tap on it would.
        MenuBuilder menu = (MenuBuilder) cab(editor).getMenu();
        menu.performItemAction(menu.findItem(id), 0);
        Screens.settle(50);
    }

    @Test
    public void theTutorialNoteOpensWithTheSlideShowWhichBackOffersToCloseAndTheMenuReopens() {
        NoteEditorActivity editor = open(NoteEditorActivity.createTutorialIntent(app));
        // Advances 600 ms of main-looper time so the tutorial can start before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(app.getString(R.string.tutorial_note_name), editor.getNoteSession().getNoteEntry().getTitle());
        assertTrue(editor.tutorialController.isTutorialActive());

        // A released Back key; the confirm dialog it opens is accepted with its positive button,
        // which ends the tutorial while the editor stays open.
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Screens.settle(50);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(editor.tutorialController.isTutorialActive());
        assertFalse(editor.isFinishing());
        // The options menu item starts the tutorial again on the same activity.
        shadowOf(editor).clickMenuItem(R.id.menu_item_tutorial);
        assertTrue(editor.tutorialController.isTutorialActive());
    }

    @Test
    public void aSavedNoteOpensByIdWithItsStrokeInTheModeTheSettingsAsk() {
        // The first editor draws one stroke; its id is kept so the same note can be reopened.
        NoteEditorActivity first = newNote();
        stroke(first, 40, 60);
        Screens.idleUntil(() -> items(first).size() == 1, 5000);
        String id = first.getNoteSession().getNoteEntry().getId();
        first.finish();
        controller.pause().stop().destroy(); // leaving closes and saves the note
        // Gives the save started by destroy time to finish before the note is reopened.
        Screens.settle(300);

        // commit() writes synchronously, so the view-only mode is stored before the second editor
        // is created and reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.pref_key_note_open_ui_mode),
                app.getString(R.string.pref_note_open_ui_mode_view_only)).commit();
        NoteEditorActivity editor = open(NoteEditorActivity.createOpenIntent(app, id));
        // Reopening by id must bring back the one saved stroke and start view-only.
        Screens.idleUntil(() -> editor.viewModel.getCurrentPage() != null && items(editor).size() == 1, 5000);
        assertTrue(editor.viewModel.isViewOnly());
    }

    @Test
    public void aToolAndAColourChosenFromTheToolbarDrawTheNextStrokeAndTheBottomBarUndoes() throws Exception {
        NoteEditorActivity editor = newNote();
        ((View) field(editor, NoteEditorActivity2.class, "toolPickerIcon")).performClick(); // a phone's bottom bar
        Screens.settle(50);
        assertTrue(editor.pageActionsPopup.isShowing());
        // Clicks every text row whose label equals the highlighter string; the row's position in
        // the popup does not matter.
        for (TextView row : find(editor.pageActionsPopup.getContentView(), TextView.class, new ArrayList<>()))
            if (row.getText().toString().equals(app.getString(R.string.tool_highlighter))) row.performClick();
        assertEquals(ToolType.HIGHLIGHTER, editor.toolController.getCurrentTool());

        ((View) field(editor, NoteEditorActivity2.class, "penButton")).performClick();
        Screens.settle(50);
        assertTrue(editor.toolColorPicker.isShowing());
        ColorSwatchCircleView swatch = null;
        // Keeps the last clickable swatch whose RGB bits are not all zero; masking with 0xffffff
        // drops alpha, so a transparent black still counts as zero. The test needs at least one
        // such swatch.
        for (ColorSwatchCircleView s : find(editor.toolColorPicker.getContentView(), ColorSwatchCircleView.class, new ArrayList<>()))
            if (s.hasOnClickListeners() && (s.getColor() & 0xffffff) != 0) swatch = s;
        swatch.performClick();
        Screens.settle(50);

        stroke(editor, 40, 60);
        Screens.idleUntil(() -> items(editor).size() == 1, 5000);
        HighlighterStroke drawn = (HighlighterStroke) items(editor).get(0);
        // Only the low 24 bits are compared, so a difference in alpha alone does not fail the
        // check.
        assertEquals(swatch.getColor() & 0xffffff, drawn.getColor() & 0xffffff);

        // the bottom bar: tool, colour, undo and redo in one row
        View tool = (View) field(editor, NoteEditorActivity2.class, "toolPickerIcon");
        View undo = (View) field(editor, NoteEditorActivity2.class, "undoButton");
        View redo = (View) field(editor, NoteEditorActivity2.class, "redoButton");
        // The bar's layout: tool, undo and redo share a top edge and run left to right without
        // overlap.
        assertEquals(tool.getTop(), undo.getTop());
        assertTrue(tool.getRight() <= undo.getLeft() && undo.getRight() <= redo.getLeft());
        // Undo removes the stroke and redo brings it back; each is awaited because the change is
        // asynchronous.
        undo.performClick();
        Screens.idleUntil(() -> items(editor).isEmpty(), 5000);
        redo.performClick();
        Screens.idleUntil(() -> items(editor).size() == 1, 5000);
    }

    @Test
    public void theSelectionBarCopiesPastesDuplicatesReweighsAndDeletesWithKeysToo() throws Exception {
        NoteEditorActivity editor = newNote();
        stroke(editor, 40, 60);
        Screens.idleUntil(() -> items(editor).size() == 1, 5000);

        // Ctrl+A selects everything on the page and starts the selection bar.
        key(editor, KeyEvent.KEYCODE_A, KeyEvent.META_CTRL_ON);
        assertTrue(editor.viewModel.isEditingSelection());
        View bar = editor.findViewById(R.id.toolbar), selectionBar = editor.findViewById(R.id.cab);
        assertTrue(selectionBar.isShown() && selectionBar.getBackground() != null); // drawn over the toolbar's items
        // The selection bar sits at the toolbar's top and is at least as tall as it, so it covers
        // the toolbar fully.
        assertEquals(bar.getTop(), selectionBar.getTop());
        assertTrue(selectionBar.getHeight() >= bar.getHeight());
        // Copy runs from the bar and paste from Ctrl+V: one stroke becomes two.
        cabClick(editor, R.id.menu_item_copy);
        key(editor, KeyEvent.KEYCODE_V, KeyEvent.META_CTRL_ON);
        Screens.idleUntil(() -> items(editor).size() == 2, 5000);
        // Duplicate adds a third item.
        cabClick(editor, R.id.menu_item_duplicate);
        Screens.idleUntil(() -> items(editor).size() == 3, 5000);
        frame(editor); // the paste and the duplicate select their items once drawn

        // Selects all three items again before the weight and colour changes.
        key(editor, KeyEvent.KEYCODE_A, KeyEvent.META_CTRL_ON);
        cab(editor).getMenu().findItem(R.id.menu_item_set_weight).getActionView().performClick();
        Screens.settle(50);
        // The pen slider inside the stroke-width popup opened by the bar's weight action.
        SeekBar pen = editor.strokeWidthPopup.getContentView().findViewById(R.id.pen_weight).findViewById(R.id.tool_weight_slider);
        long t = SystemClock.uptimeMillis();
        // The right end of the track, width minus right padding, so a down and up there move the
        // slider to its maximum.
        float x = pen.getWidth() - pen.getPaddingRight();
        pen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, pen.getHeight() / 2f, 0));
        pen.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, pen.getHeight() / 2f, 0));
        // Item 2 is the duplicate; the test expects the slider's far end to give a weight of 0.5,
        // within 1e-4.
        Screens.idleUntil(() -> Math.abs(((Weighted) items(editor).get(2)).getWeight() - 0.5f) < 1e-4f, 5000);
        editor.strokeWidthPopup.dismiss();

        cab(editor).getMenu().findItem(R.id.menu_item_set_color).getActionView().performClick();
        Screens.settle(50);
        ColorSwatchCircleView swatch = null;
        // Same swatch choice as in the toolbar test: the last clickable one with non-zero RGB.
        for (ColorSwatchCircleView sw : find(editor.toolColorPicker.getContentView(), ColorSwatchCircleView.class, new ArrayList<>()))
            if (sw.hasOnClickListeners() && (sw.getColor() & 0xffffff) != 0) swatch = sw;
        swatch.performClick();
        // The full ARGB value is read after the click and compared exactly with item 0's colour.
        int colour = swatch.getColor();
        Screens.idleUntil(() -> ((annotation.Stroke) items(editor).get(0)).getColor() == colour, 5000);

        // Records item 0's left edge before nudging the selection with the right arrow.
        float left = items(editor).get(0).getBounds().left;
        // A down and an up are both sent, as a real key press would send them; these events carry
        // no meta state.
        editor.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        editor.onKeyUp(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        Screens.idleUntil(() -> items(editor).get(0).getBounds().left > left, 5000);
        frame(editor);
        float step = items(editor).get(0).getBounds().left - left; // each press moves one step
        editor.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        editor.onKeyUp(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        // Two presses must move the selection two steps; for example, with a step of 10 the left
        // edge ends 20 past its start, within 1e-4.
        Screens.idleUntil(() -> Math.abs(items(editor).get(0).getBounds().left - left - 2 * step) < 1e-4f, 5000);

        // Cut empties the page and Ctrl+V pastes all three items back.
        cabClick(editor, R.id.menu_item_cut);
        Screens.idleUntil(() -> items(editor).isEmpty(), 5000);
        key(editor, KeyEvent.KEYCODE_V, KeyEvent.META_CTRL_ON);
        Screens.idleUntil(() -> items(editor).size() == 3, 5000);
        // Ctrl+A then Delete removes all three, and Ctrl+Z restores them.
        key(editor, KeyEvent.KEYCODE_A, KeyEvent.META_CTRL_ON);
        key(editor, KeyEvent.KEYCODE_DEL, 0);
        Screens.idleUntil(() -> items(editor).isEmpty(), 5000);
        key(editor, KeyEvent.KEYCODE_Z, KeyEvent.META_CTRL_ON);
        Screens.idleUntil(() -> items(editor).size() == 3, 5000);
    }

    /** A finger tap at (x, y) on the page. */
    private static void tap(NoteEditorActivity editor, float x, float y) {
        // Down and up 50 ms apart at the same point, with no move between them, so the gesture is
        // a tap.
        View page = ((PageViewFragment) editor.getSupportFragmentManager()
                .findFragmentById(R.id.page_view_fragment)).getPageViewContainer();
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        frame(editor); // a kept text is selected once drawn
    }

    /** Types into the page's open text field. */
    private static void type(NoteEditorActivity editor, String text) {
        // Takes the first EditText found anywhere in the window and sets its text directly; no key
        // events are sent. get(0) throws if no field is open.
        find(editor.getWindow().getDecorView(), android.widget.EditText.class, new ArrayList<>()).get(0).setText(text);
        Screens.settle(100);
    }

    @Test
    public void twoTextsTypedOneAfterTheOtherAreKeptAndOneIsEditedAfterwards() throws Exception {
        NoteEditorActivity editor = newNote();
        ((View) field(editor, NoteEditorActivity2.class, "toolPickerIcon")).performClick(); // a phone's bottom bar
        Screens.settle(50);
        for (TextView row : find(editor.pageActionsPopup.getContentView(), TextView.class, new ArrayList<>()))
            if (row.getText().toString().equals(app.getString(R.string.tool_text))) row.performClick();
        // A tap on empty page opens a text field; a tap at (200, 400) away from it ends the edit.
        // The second text starts at (40, 250).
        tap(editor, 40, 60);
        type(editor, "Physics notes");
        tap(editor, 200, 400);
        tap(editor, 40, 250);
        type(editor, "Maths");
        tap(editor, 200, 400);
        Screens.idleUntil(() -> items(editor).size() == 2, 5000);
        // The layer keeps items in the order they were made.
        assertEquals("Physics notes", ((TextItem) items(editor).get(0)).getText());
        assertEquals("Maths", ((TextItem) items(editor).get(1)).getText());

        tap(editor, 44, 62); // on the first text: it opens for editing
        type(editor, "Physics");
        tap(editor, 200, 400);
        // Editing changes the first item's text in place; the count stays at 2, so no new item is
        // added.
        Screens.idleUntil(() -> "Physics".equals(((TextItem) items(editor).get(0)).getText()), 5000);
        assertEquals(2, items(editor).size());
    }

    @Test
    public void pastedTextAndHtmlBecomeTextItemsWithTheToolPack() {
        // Unlocks tool_pack in the DEV store before the editor opens.
        AbstractApp.getPurchaseLibrary().updateStoreFlags("tool_pack", PurchaseLibrary.Store.DEV, true);
        NoteEditorActivity editor = newNote();
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) app.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        // A plain-text clip; pasting it from the menu adds one text item.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "hello"));
        shadowOf(editor).clickMenuItem(R.id.menu_item_paste);
        Screens.idleUntil(() -> items(editor).size() == 1, 5000);
        assertEquals("hello", ((TextItem) items(editor).get(0)).getText());

        clipboard.setPrimaryClip(ClipData.newHtmlText("html", "one two", "<p>one</p><p>two</p>"));
        shadowOf(editor).clickMenuItem(R.id.menu_item_paste);
        Screens.idleUntil(() -> items(editor).size() == 2, 5000);
        // Two HTML paragraphs become one item with a blank line between them, appended after the
        // first at index 1.
        assertEquals("one\n\ntwo", ((TextItem) items(editor).get(1)).getText());
    }

    /**
     * getDeclaredField only sees fields declared on cls itself, so cls must be the declaring
     * class; otherwise NoSuchFieldException is thrown.
     */
    private static Object field(Object owner, Class<?> cls, String name) throws Exception {
        java.lang.reflect.Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Taps a row of the page actions list (R.array.page_actions) opened from the menu. */
    private static void pageAction(NoteEditorActivity editor, int row) {
        // Opens the list dialog from the menu and finds its fragment by the class-name tag.
        shadowOf(editor).clickMenuItem(R.id.menu_item_page_actions);
        Screens.settle(50);
        PageActionsDialogFragment actions = (PageActionsDialogFragment) editor.getSupportFragmentManager()
                .findFragmentByTag(PageActionsDialogFragment.class.getName());
        ListView list = ((MaterialDialog) actions.getDialog()).getListView();
        // Builds the row's view from the adapter and clicks it with position and id both equal to
        // row.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Screens.settle(50);
    }

    private static void confirm(NoteEditorActivity editor, Class<?> dialog) {
        // Waits up to 10000 ms for the dialog fragment tagged with the class's name, then confirms
        // with the positive button.
        Screens.idleUntil(() -> editor.getSupportFragmentManager().findFragmentByTag(dialog.getName()) != null, 10000);
        Screens.settle(50);
        MaterialDialog shown = (MaterialDialog) ((DialogFragment) editor.getSupportFragmentManager()
                .findFragmentByTag(dialog.getName())).getDialog();
        shown.getActionButton(DialogAction.POSITIVE).performClick();
        Screens.settle(50);
    }

    @Test
    public void pageActionsSelectDuplicateClearDeleteAndInsertAPdfsPages() throws Exception {
        // Unlocks pdf_import before the editor opens, for the insert step at the end.
        AbstractApp.getPurchaseLibrary().updateStoreFlags("pdf_import", PurchaseLibrary.Store.DEV, true);
        NoteEditorActivity editor = newNote();
        stroke(editor, 40, 60);
        Screens.idleUntil(() -> items(editor).size() == 1, 5000);

        // Row 0 must start a selection; dismissing the bar leaves the page actions free for the
        // next steps.
        pageAction(editor, 0); // select all
        Screens.idleUntil(() -> editor.viewModel.isEditingSelection(), 5000);
        editor.dismissActionMode();
        // The page count runs 1, then 2 after the duplicate. The current page is cleared and
        // deleted, so the one page left still has its single stroke.
        pageAction(editor, 2); // duplicate
        Screens.idleUntil(() -> editor.viewModel.getPageCount() == 2, 5000);
        pageAction(editor, 1); // clear
        confirm(editor, ClearPageDialogFragment.class);
        Screens.idleUntil(() -> items(editor).isEmpty(), 5000);
        pageAction(editor, 5); // delete
        confirm(editor, DeletePageDialogFragment.class);
        Screens.idleUntil(() -> editor.viewModel.getPageCount() == 1, 5000);
        assertEquals(1, items(editor).size());

        // Writes a two-page PDF with PDFBox into the cache directory; try-with-resources closes
        // the document after saving.
        File pdf = new File(app.getCacheDir(), "two.pdf");
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage());
            doc.addPage(new PDPage());
            doc.save(pdf);
        }
        pageAction(editor, 4); // insert pdf
        // Takes the picker intent the editor started and answers it with the PDF's file URI.
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        confirm(editor, InsertPdfDialogFragment.class); // after the current page
        // One page plus the PDF's two gives 3.
        Screens.idleUntil(() -> editor.viewModel.getPageCount() == 3, 10000);
    }

    @Test
    public void selectAllFromThePageActionsSelectsThePageOnTheUiThread() {
        NoteEditorActivity editor = newNote();
        stroke(editor, 40, 60);
        Screens.idleUntil(() -> items(editor).size() == 1, 5000);
        shadowOf(editor).clickMenuItem(R.id.menu_item_page_actions);
        Screens.settle(50);
        ListView list = ((MaterialDialog) ((DialogFragment) editor.getSupportFragmentManager()
                .findFragmentByTag(PageActionsDialogFragment.class.getName())).getDialog()).getListView();
        // No looper idle runs between this click and the assertion.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0); // select all
        assertTrue(editor.viewModel.isEditingSelection()); // done by the click, before the looper runs again
    }

    @Test
    public void thePageGridGoesToAPageDeletesSelectedPagesAndMovesOneWithUndo() throws Exception {
        NoteEditorActivity editor = newNote();
        // Three next-page clicks from one page; after each click the count is i and the index is i
        // - 1, ending at 4 pages on index 3. pages is a final copy so the lambda can use it.
        for (int i = 2; i <= 4; i++) {
            int pages = i;
            editor.optionsMenu.findItem(R.id.menu_item_next_page).getActionView().performClick();
            Screens.idleUntil(() -> editor.viewModel.getPageCount() == pages && editor.viewModel.getPageIndex() == pages - 1, 5000);
        }
        // The original page ids, kept for comparing order after deletes and moves.
        List<String> ids = editor.getNoteSession().copyPageIds();
        // Alt+Left goes to index 2 and Alt+Right back to 3.
        key(editor, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.META_ALT_ON);
        Screens.idleUntil(() -> editor.viewModel.getPageIndex() == 2, 5000);
        key(editor, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.META_ALT_ON);
        Screens.idleUntil(() -> editor.viewModel.getPageIndex() == 3, 5000);

        editor.optionsMenu.findItem(R.id.menu_item_page_num).getActionView().performClick();
        Screens.settle(100);
        PageGridFragment grid = PageGridFragment.find(editor);
        RecyclerView pages = find(grid.requireView(), RecyclerView.class, new ArrayList<>()).get(0);
        assertEquals(4, pages.getAdapter().getItemCount());
        int[] at = new int[2], bar = new int[2];
        pages.getLocationInWindow(at);
        grid.toolbar.getLocationInWindow(bar);
        // The list's top must be at or below the bottom of the grid's toolbar, in window
        // coordinates.
        assertTrue(at[1] >= bar[1] + grid.toolbar.getHeight()); // the pages start below the grid's bar
        // Tapping a page opens it (index 1) and closes the grid, so find() returns null.
        pages.findViewHolderForAdapterPosition(1).itemView.performClick();
        Screens.settle(100);
        assertEquals(1, editor.viewModel.getPageIndex());
        assertEquals(null, PageGridFragment.find(editor));

        editor.optionsMenu.findItem(R.id.menu_item_page_num).getActionView().performClick();
        Screens.settle(100);
        PageGridFragment again = PageGridFragment.find(editor);
        RecyclerView list = find(again.requireView(), RecyclerView.class, new ArrayList<>()).get(0);
        // A long press on position 2 starts selection and a tap adds position 3; delete runs from
        // the grid's own action mode, read by reflection.
        list.findViewHolderForAdapterPosition(2).itemView.performLongClick();
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        MenuBuilder menu = (MenuBuilder) ((ActionMode) field(again, PageGridFragment.class, "actionMode")).getMenu();
        menu.performItemAction(menu.findItem(R.id.menu_item_delete), 0);
        Screens.settle(50);
        // The confirm dialog lives in the grid's child fragment manager; accepting it leaves 4 - 2
        // = 2 pages, the first two ids.
        MaterialDialog delete = (MaterialDialog) ((DialogFragment) again.getChildFragmentManager()
                .findFragmentByTag(PageGridFragment.DeletePagesDialog.class.getName())).getDialog();
        delete.getActionButton(DialogAction.POSITIVE).performClick();
        Screens.idleUntil(() -> editor.viewModel.getPageCount() == 2, 5000);
        assertEquals(ids.subList(0, 2), editor.getNoteSession().copyPageIds());

        // a long press selects a page; a second long press on the one selected page drags it below page 2
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        float x = first.getWidth() / 2f, y = first.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The down is held past the long-press timeout plus 100 ms of looper time, which starts a
        // drag of the already selected page.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        t = SystemClock.uptimeMillis();
        for (int i = 1; i <= 10; i++) {
            // Ten equal steps from the item's centre; at i = 10 the y reaches second.getBottom(),
            // where the up is sent. The page order becomes 1, 0.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + i * (second.getBottom() - y) / 10f, 0));
            Screens.settle(20);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, second.getBottom(), 0));
        Screens.settle(200);
        assertEquals(java.util.Arrays.asList(ids.get(1), ids.get(0)), editor.getNoteSession().copyPageIds());
        // The grid's snackbar action undoes the move and restores the original order.
        Snackbar undo = (Snackbar) field(again, PageGridFragment.class, "snackbar");
        undo.getView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        Screens.settle(100);
        assertEquals(ids.subList(0, 2), editor.getNoteSession().copyPageIds());

        // The grid toolbar's jump action must open the page picker in its child fragment manager.
        again.toolbar.getMenu().performIdentifierAction(R.id.menu_item_jump_to_page, 0);
        Screens.settle(50);
        assertTrue(again.getChildFragmentManager().findFragmentByTag(PageGridFragment.PickPageDialog.class.getName()) != null);
    }

    @Test
    public void anImageFromTheGalleryIsAddedAndCroppedOnTheCropScreen() throws Exception {
        NoteEditorActivity editor = newNote();
        // A blank 200 x 100 PNG in the cache directory stands in for the gallery's file.
        File png = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(editor).clickMenuItem(R.id.menu_item_add_image);
        Screens.settle(50);
        DialogFragment choose = (DialogFragment) editor.getSupportFragmentManager()
                .findFragmentByTag(ImportImageDialogFragment.class.getName());
        for (int row : new int[] {R.id.camera, R.id.images}) { // each row says what it does
            assertTrue(((TextView) choose.getDialog().findViewById(row)).getText().length() > 0);
        }
        // The images row starts a picker; its result is answered with the PNG's file URI.
        choose.getDialog().findViewById(R.id.images).performClick();
        Screens.settle(50);
        Intent gallery = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(editor).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Screens.idleUntil(() -> items(editor).size() == 1, 10000);
        frame(editor); // the page draws the new image, then the editor selects it
        Screens.idleUntil(() -> editor.viewModel.isEditingSelection(), 5000);
        ImageItem image = (ImageItem) items(editor).get(0);

        // The crop action must start CropImage for a result.
        cabClick(editor, R.id.menu_item_crop);
        Intent crop = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
        // The result passes a cropped rect and a 90-degree rotation; the editor replaces the item
        // with a new instance, hence the identity check.
        shadowOf(editor).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("cropped-rect", new Rect(0, 0, 100, 100)).putExtra("rotation", 90));
        Screens.idleUntil(() -> items(editor).get(0) != image, 5000);
        ImageItem cropped = (ImageItem) items(editor).get(0);
        assertEquals(new Rect(0, 0, 100, 100), cropped.getCropBounds());
        assertEquals(90, cropped.getRotation());
    }

    @Test
    public void aPhotoFromTheCameraIsAddedAsAnImage() throws Exception {
        NoteEditorActivity editor = newNote();
        shadowOf(editor).clickMenuItem(R.id.menu_item_add_image);
        Screens.settle(50);
        File photo = new File(new File(app.getCacheDir(), "share"), "tempImageImport"); // where the camera writes
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        DialogFragment choose = (DialogFragment) editor.getSupportFragmentManager()
                .findFragmentByTag(ImportImageDialogFragment.class.getName());
        choose.getDialog().findViewById(R.id.camera).performClick();
        Screens.settle(50);
        Intent camera = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The result carries no data; the test relies on the file written beforehand.
        shadowOf(editor).receiveResult(camera, Activity.RESULT_OK, null);
        Screens.idleUntil(() -> items(editor).size() == 1, 10000);
        assertTrue(items(editor).get(0) instanceof ImageItem);
    }

    @Test
    public void theNoteIsSavedEvery30SecondsAndCtrlWheelZoomsWithThePopup() {
        NoteEditorActivity editor = newNote();
        stroke(editor, 40, 60);
        Screens.idleUntil(() -> items(editor).size() == 1, 5000);
        // Drains earlier events so that only saves made during the next 30 seconds are counted.
        NoteFeed.getInstance().drainFeed();
        // Advances 30 s of looper time; exactly one save event must follow, for this note.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Screens.settle(300);
        List<NoteFeed.NoteEvent> saved = NoteFeed.getInstance().drainFeed();
        assertEquals(1, saved.size());
        assertEquals(editor.getNoteSession().getNoteEntry().getId(), saved.get(0).getNote().getId());

        // A mouse pointer at (100, 100) with a vertical scroll of 1.
        MotionEvent.PointerProperties pointer = new MotionEvent.PointerProperties();
        pointer.toolType = MotionEvent.TOOL_TYPE_MOUSE;
        MotionEvent.PointerCoords at = new MotionEvent.PointerCoords();
        at.x = 100;
        at.y = 100;
        at.setAxisValue(MotionEvent.AXIS_VSCROLL, 1f);
        float zoom = editor.getEditorController().getZoom();
        // obtain arguments: down and event time 0, ACTION_SCROLL, one pointer, Ctrl meta, no
        // buttons, precision 1, device 0, no edge flags, mouse source, no flags. Ctrl with a
        // positive scroll must zoom in and show the content popup.
        editor.onGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_SCROLL, 1,
                new MotionEvent.PointerProperties[]{pointer}, new MotionEvent.PointerCoords[]{at},
                KeyEvent.META_CTRL_ON, 0, 1, 1, 0, 0, InputDevice.SOURCE_MOUSE, 0));
        Screens.settle(50);
        assertTrue(editor.getEditorController().getZoom() > zoom);
        assertTrue(editor.contentPopup.isShowing());
    }

    @Test
    public void aProgressDialogShownWhenTheProcessIsKilledIsDismissedOnRestore() {
        Intent intent = NoteEditorActivity.createPageConfigIntent(app, null, null, PageConfigUtils.getDefaultPageConfig());
        NoteEditorActivity editor = open(intent);
        // Creating the token must add a LoadingDialogFragment to the editor.
        new app.progressdialogs.MessageDialog<Void>(R.string.clear_page_progress_dialog_text).createToken(null);
        Screens.settle(50);
        assertTrue(editor.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof dialogs.LoadingDialogFragment));
        android.os.Bundle state = new android.os.Bundle();
        // The state is saved, then the activity goes through pause, stop and destroy.
        controller.saveInstanceState(state).pause().stop().destroy();

        // The activity is rebuilt with the same intent and the saved bundle; the restored editor
        // must not bring the loading dialog back.
        NoteEditorActivity restored = Robolectric.buildActivity(NoteEditorActivity.class, intent).setup(state).get();
        Screens.settle(50);
        assertFalse(restored.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof dialogs.LoadingDialogFragment));
    }
}
