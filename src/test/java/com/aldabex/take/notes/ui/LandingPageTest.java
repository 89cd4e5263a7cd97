/*
 * Exercises the launcher and the main screen through Robolectric: notes and notebooks are made
 * directly in the shared repository, the launcher is started, and the main screen it hands off to
 * is opened from that intent. Helpers reach into the screen's two fragments, the notebook drawer
 * and the note grid, reading drawer rows as text, laying out the grid to find tiles, and reading
 * the grid's selection mode by reflection. Many actions arrive as EventBus posts carrying what a
 * dialog would answer, and since results land asynchronously the tests poll with settleUntil. Each
 * activity started through launch is recorded so the after-step can tear it down.
 */
package com.aldabex.take.notes.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.RecyclerView;

import com.aldabex.notes.data.Notebook;
import com.aldabex.notes.data.RepoAccess;
import com.aldabex.notes.data.Repository;
import com.aldabex.take.notes.R;
import com.aldabex.take.notes.Screens;
import com.aldabex.take.notes.application.AbstractApp;
import com.aldabex.take.notes.application.HeadlessMainActivity;
import com.aldabex.take.notes.application.NoteFeed;
import com.aldabex.take.notes.ui.shortcuts.OpenNotebookShortcutActivity;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import events.EmptyTrashEvent;
import events.MoveNoteFromTrashEvent;
import events.MoveNotesEvent;
import events.NewNotebookEvent;
import events.NotebookSortOrderChangedEvent;
import events.RenameNoteEvent;
import events.RenameNotebookEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The app's start (launcher, main screen) and the main screen's jobs, driven as a user would. */
@RunWith(RobolectricTestRunner.class)
public class LandingPageTest {

    /**
     * Robolectric's application; its shadow records the activities the launcher, router, grid and
     * floating menu start.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The app's repository; notes and notebooks created through it before start are what the
     * drawer and grid load.
     */
    private final Repository repo = AbstractApp.getRepository();
    /**
     * Controllers from launch, torn down after each test.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    /** The note feed is the process's: changes from an earlier test must not reach this test's grid. */
    @Before
    public void drainNoteFeed() {
        NoteFeed.getInstance().drainFeed();
    }

    @After
    public void closeActivities() {
        // Pauses, stops and destroys each launched activity in launch order, so no activity from
        // this test is left resumed.
        for (ActivityController<?> c : started) c.pause().stop().destroy();
    }

    private <T extends android.app.Activity> T launch(Class<T> cls, Intent intent) {
        // setup brings the activity to resumed and visible before it is recorded.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        started.add(c);
        return c.get();
    }

    /** The launcher activity, then the main screen it starts (with extras added), once its grid has loaded. */
    private LandingPageActivity start(Intent extras) {
        // The launcher gets no intent; the main screen it starts is taken from the application's
        // started-activity queue and checked by class.
        launch(HeadlessMainActivity.class, null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LandingPageActivity.class.getName(), next.getComponent().getClassName());
        // Extras are merged into the launcher's own intent, so the main screen sees both.
        if (extras != null) next.putExtras(extras);
        LandingPageActivity activity = launch(LandingPageActivity.class, next);
        // Waits until the grid stops showing its progress indicator, so note counts and tiles read
        // next come from a finished load.
        Screens.idleUntil(() -> !grid(activity).isShowingProgress(), 20000);
        return activity;
    }

    private static NotebookListFragment drawer(LandingPageActivity a) {
        // The drawer fragment lives in notebook_list_frame and the grid in notes_frame; the casts
        // fail if another fragment type occupies the frame.
        return (NotebookListFragment) a.getSupportFragmentManager().findFragmentById(R.id.notebook_list_frame);
    }

    private static NoteGridFragment grid(LandingPageActivity a) {
        return (NoteGridFragment) a.getSupportFragmentManager().findFragmentById(R.id.notes_frame);
    }

    /** The drawer's rows as the user reads them ("" for headers and dividers without text). */
    private static List<String> drawerRows(LandingPageActivity a) {
        ListView list = drawer(a).getListView();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter with no recycled view, so its text is what
            // the adapter shows for that position.
            View row = list.getAdapter().getView(i, null, list);
            // A row is either a TextView itself or holds one as title; the notebooks' header uses
            // text instead, and rows with neither count as empty strings so indexes stay aligned
            // with the adapter.
            TextView text = row instanceof TextView ? (TextView) row : row.findViewById(R.id.title);
            if (text == null) text = row.findViewById(R.id.text); // the notebooks' header
            rows.add(text == null ? "" : text.getText().toString());
        }
        return rows;
    }

    /** The notebooks' rows, below the five groups. */
    private static List<String> notebookRows(LandingPageActivity a) {
        List<String> rows = drawerRows(a);
        // Indexes 0 through 8 hold the group rows, Trash at 6 and the Notebooks header at 8, as
        // the start test shows, so notebook rows begin at index 9.
        return rows.subList(9, rows.size());
    }

    private static void longPressRow(LandingPageActivity a, String name) {
        ListView list = drawer(a).getListView();
        int position = drawerRows(a).indexOf(name);
        // The drawer's long-click listener is called directly; RenameNotebookEvent carries only a
        // new name, so this long press is what picks the notebook the next rename acts on.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list), position, 0);
    }

    private static void clickDrawerRow(LandingPageActivity a, int position) {
        ListView list = drawer(a).getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        // Waits for the grid to finish reloading after the drawer choice.
        Screens.idleUntil(() -> !grid(a).isShowingProgress(), 20000);
    }

    /** The grid's note tiles by name, laid out. */
    private static View tile(LandingPageActivity a, String name) {
        RecyclerView notes = grid(a).requireView().findViewById(R.id.notes);
        // The RecyclerView gets no layout pass of its own in the test, so it is measured and laid
        // out at 1080 by 1920 to create child views; without this it has no children to search.
        notes.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        notes.layout(0, 0, 1080, 1920);
        for (int i = 0; i < notes.getChildCount(); i++) {
            // Only children that hold a note_grid_item view count, so banner rows are skipped; the
            // first tile whose text matches wins, and null comes back when none does.
            View item = notes.getChildAt(i).findViewById(R.id.note_grid_item);
            if (item != null && hasText(item, name)) return item;
        }
        return null;
    }

    private static boolean hasText(View v, String text) {
        // contentEquals compares the characters whatever the CharSequence type, so styled text
        // still matches.
        if (v instanceof TextView) return text.contentEquals(((TextView) v).getText());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The contextual bar's items a user sees, by id. */
    private static List<Integer> visibleItems(android.view.Menu menu) {
        List<Integer> ids = new ArrayList<>();
        // Hidden items are dropped so the list matches what the contextual bar shows, in menu
        // order.
        for (int i = 0; i < menu.size(); i++) if (menu.getItem(i).isVisible()) ids.add(menu.getItem(i).getItemId());
        return ids;
    }

    private static ActionMode actionMode(NoteGridFragment grid) throws ReflectiveOperationException {
        // actionMode is a private field of the grid, read by reflection; it holds the contextual
        // mode while a selection is active, and the lookup throws if the field is renamed.
        java.lang.reflect.Field f = NoteGridFragment.class.getDeclaredField("actionMode");
        f.setAccessible(true);
        return (ActionMode) f.get(grid);
    }

    private void settleUntil(java.util.function.BooleanSupplier cond) {
        Screens.idleUntil(cond, 20000);
    }

    @Test
    public void startShowsTheDrawerGroupsAndNotebooksThenTheChosenNotebooksNotes() throws Exception {
        // One note sits in Work and one has no notebook, so the recent group at start lists both.
        Notebook work = repo.createNotebook("Work");
        repo.createNotebook("Home");
        repo.createNote("Plan", work.getId());
        repo.createNote("Loose", null);

        LandingPageActivity a = start(null);
        List<String> rows = drawerRows(a);
        assertEquals(List.of("Recent notes", "Starred notes", "All notes", "Unfiled notes"), rows.subList(1, 5));
        assertEquals("Trash", rows.get(6));
        assertEquals("Notebooks", rows.get(8));
        ListView list = drawer(a).getListView();
        View header = list.getAdapter().getView(8, null, list);
        // Measured with no constraints so the buttons take their natural size; the minimum is 48
        // dp in pixels, for example 96 at a density of 2.
        header.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int finger = Math.round(48 * app.getResources().getDisplayMetrics().density);
        for (int id : new int[] {R.id.add, R.id.sort}) { // big enough to tap
            assertTrue(header.findViewById(id).getMeasuredWidth() >= finger && header.findViewById(id).getMeasuredHeight() >= finger);
        }
        // Notebooks are listed by name in ascending order, Home before Work.
        assertEquals(List.of("Home", "Work"), notebookRows(a));
        assertEquals(2, grid(a).getNoteCount()); // recent notes first

        // Choosing a notebook sets the title to its name and filters the grid to its one note.
        clickDrawerRow(a, drawerRows(a).indexOf("Work"));
        assertEquals("Work", a.getTitle().toString());
        assertEquals(1, grid(a).getNoteCount());
        // A long press on a tile starts the selection; for a regular note the bar shows these six
        // items in this order.
        tile(a, "Plan").performLongClick();
        assertEquals(List.of(R.id.action_mode_item_rename, R.id.action_mode_item_duplicate, R.id.action_mode_item_trash,
                R.id.action_mode_item_move, R.id.action_mode_item_select_all, R.id.action_mode_item_export),
                visibleItems(actionMode(grid(a)).getMenu()));
    }

    @Test
    public void gridTilesShowTheNotesFirstPageThumbnail() {
        // Creates a note with a blank first page through the document opener, so the grid has a
        // real page to render.
        com.aldabex.takenotes.data.NoteDocument.Opener.createWithBlankPage("Sketch", null,
                new com.aldabex.take.notes.ui.utils.PageConfig(com.aldabex.take.notes.ui.utils.PageConfig.NativeType.BLANK,
                        new com.aldabex.takenotes.data.Background.Options(21f, 29.7f)));
        LandingPageActivity a = start(null);
        NoteGridItem item = (NoteGridItem) tile(a, "Sketch");
        // Passes once the thumbnail view holds a bitmap drawable, meaning the render has reached
        // the tile; the wait itself is the check.
        settleUntil(() -> item.getThumbnailView().getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
    }

    @Test
    public void tappingAShownTilesStarShowsTheStarChecked() {
        repo.createNote("Draft", null);
        LandingPageActivity a = start(null);
        View tile = tile(a, "Draft");
        View star = tile.findViewById(R.id.star);
        star.getDrawableState(); // drawn once, unchecked
        // The tap goes to the wider touch area, not the star view, and the star must then report
        // state_checked.
        tile.findViewById(R.id.star_touch_area).performClick();
        assertTrue(java.util.Arrays.stream(star.getDrawableState()).anyMatch(s -> s == android.R.attr.state_checked));
    }

    @Test
    public void notebooksAreMadeRenamedSortedAndDeletedWithTheirNotesTrashedFirst() throws Exception {
        LandingPageActivity a = start(null);
        // New notebooks arrive as events, as the name dialog would post them; the drawer updates
        // asynchronously, so each one is awaited by its row.
        EventBus.getDefault().post(new NewNotebookEvent("Alpha"));
        settleUntil(() -> drawerRows(a).contains("Alpha"));
        assertEquals("Alpha", a.getTitle().toString()); // the new notebook is chosen
        Notebook alpha = repo.getNotebooks().get(0);
        repo.createNote("Inside", alpha.getId());
        EventBus.getDefault().post(new NewNotebookEvent("Beta"));
        settleUntil(() -> drawerRows(a).contains("Beta"));

        longPressRow(a, "Alpha");
        EventBus.getDefault().post(new RenameNotebookEvent("Zeta"));
        settleUntil(() -> "Zeta".equals(repo.getNotebook(alpha.getId()).getName()));
        // Renamed to Zeta, the notebook moves after Beta in the name order.
        assertEquals(List.of("Beta", "Zeta"), notebookRows(a));

        EventBus.getDefault().post(new NotebookSortOrderChangedEvent(6)); // name, descending
        // Checked right after the post with no wait, so the drawer must re-sort while the event is
        // delivered.
        assertEquals(List.of("Zeta", "Beta"), notebookRows(a));

        longPressRow(a, "Zeta");
        // The delete dialog is shown directly for Alpha's id under the tag delete.
        DeleteNotebookConfirmationDialogFragment.Factory.create(alpha.getId()).show(a.getSupportFragmentManager(), "delete");
        settleUntil(() -> a.getSupportFragmentManager().findFragmentByTag("delete") != null);
        com.afollestad.materialdialogs.MaterialDialog dialog = (com.afollestad.materialdialogs.MaterialDialog)
                ((DeleteNotebookConfirmationDialogFragment) a.getSupportFragmentManager().findFragmentByTag("delete")).getDialog();
        // Both steps use the positive button: the first sends the notebook's one note to the trash
        // and the second deletes the notebook, and each waits for the button to be visible before
        // the click.
        settleUntil(() -> dialog.getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).getVisibility() == View.VISIBLE);
        dialog.getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick(); // notes to the trash
        settleUntil(() -> repo.getArchivedNotes().size() == 1);
        settleUntil(() -> dialog.getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).getVisibility() == View.VISIBLE);
        dialog.getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick(); // the notebook
        // Done once the repository no longer has the notebook and the drawer has dropped its row.
        settleUntil(() -> repo.getNotebook(alpha.getId()) == null && !drawerRows(a).contains("Zeta"));
    }

    @Test
    public void gridNotesAreOpenedStarredRenamedMovedAndTrashedWithUndo() throws Exception {
        Notebook box = repo.createNotebook("Box");
        RepoAccess.NoteEntry note = repo.createNote("Draft", null);
        LandingPageActivity a = start(null);
        NoteGridFragment grid = grid(a);

        // A tap opens the editor with the note's id in note_id.
        tile(a, "Draft").performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(NoteEditorActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(note.getId(), open.getStringExtra("note_id"));

        // The star touch area stars the note in the repository.
        tile(a, "Draft").findViewById(R.id.star_touch_area).performClick();
        settleUntil(() -> repo.getStarredNotes().size() == 1);

        tile(a, "Draft").performLongClick();
        assertNotNull(actionMode(grid));
        // RenameNoteEvent carries only the new name; the note it renames is the one selected by
        // the long press.
        EventBus.getDefault().post(new RenameNoteEvent("Final")); // the rename dialog's answer
        settleUntil(() -> "Final".equals(repo.getNote(note.getId()).getName()));

        tile(a, "Final").performLongClick();
        // The event names the target notebook; the selected note ends up in Box.
        EventBus.getDefault().post(new MoveNotesEvent(box.getId()));
        settleUntil(() -> repo.listNotesInFolder(box.getId()).size() == 1);

        tile(a, "Final").performLongClick();
        // Trash runs from the contextual menu: the note goes to the archive and leaves the grid,
        // and a snackbar offers undo.
        actionMode(grid).getMenu().performIdentifierAction(R.id.action_mode_item_trash, 0);
        settleUntil(() -> repo.getArchivedNotes().size() == 1);
        settleUntil(() -> grid.getNoteCount() == 0);
        // The Material snackbar's action view; clicking it must bring the note back out of the
        // archive and into the grid.
        View undo = a.findViewById(com.google.android.material.R.id.snackbar_action);
        assertNotNull(undo);
        undo.performClick();
        settleUntil(() -> repo.getArchivedNotes().isEmpty() && grid.getNoteCount() == 1);

        tile(a, "Final").performLongClick();
        // Duplicate leaves two notes in the repository and two in the grid.
        actionMode(grid).getMenu().performIdentifierAction(R.id.action_mode_item_duplicate, 0);
        settleUntil(() -> repo.getAllNotes().size() == 2 && grid.getNoteCount() == 2);
    }

    @Test
    public void trashRestoresDeletesAndEmpties() throws Exception {
        String kept = repo.createNote("Kept", null).getId();
        // Three notes are made and trashed before start, so the trash view opens with three.
        repo.trashNote(kept);
        repo.trashNote(repo.createNote("Gone", null).getId());
        repo.trashNote(repo.createNote("Old", null).getId());
        LandingPageActivity a = start(null);
        // Drawer row 6 is Trash, as the start test checks.
        clickDrawerRow(a, 6); // trash
        NoteGridFragment grid = grid(a);
        assertTrue(grid.isTrashView());
        assertEquals(3, grid.getNoteCount());

        EventBus.getDefault().post(new MoveNoteFromTrashEvent("", kept)); // to where it was
        // Restoring Kept leaves two notes in the trash.
        settleUntil(() -> repo.getArchivedNotes().size() == 2 && grid.getNoteCount() == 2);
        tile(a, "Gone").performLongClick();
        // In the trash the contextual bar offers only restore, delete and select all.
        assertEquals(List.of(R.id.action_mode_item_restore, R.id.action_mode_item_delete, R.id.action_mode_item_select_all),
                visibleItems(actionMode(grid).getMenu()));
        actionMode(grid).getMenu().performIdentifierAction(R.id.action_mode_item_select_all, 0);
        // Select all changes the selection, not the notes shown, so the count stays at two.
        assertEquals(2, grid.getNoteCount());
        EventBus.getDefault().post(new EmptyTrashEvent());
        // Emptying removes both trashed notes; Kept, restored earlier, must still exist.
        settleUntil(() -> repo.getArchivedNotes().isEmpty() && grid.getNoteCount() == 0);
        assertNotNull(repo.getNote(kept));
    }

    @Test
    public void floatingMenuStartsNewNotesAndImportsAndPdfImportAsksForThePurchase() {
        LandingPageActivity a = start(null);
        a.findViewById(R.id.action_new_default_note).performClick();
        Intent editor = shadowOf(app).getNextStartedActivity();
        assertEquals(NoteEditorActivity.class.getName(), editor.getComponent().getClassName());
        // A new default note carries its page config as a serializable extra.
        assertNotNull(editor.getSerializableExtra("page_config"));

        a.findViewById(R.id.action_new_note_from_background).performClick();
        // Starting from a background goes through the picker, started for a result from the
        // activity itself.
        assertEquals(BackgroundPickerActivity.class.getName(),
                shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());

        a.findViewById(R.id.action_import_pdf).performClick(); // unpaid
        assertEquals(PremiumItemInfoDialogActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        a.findViewById(R.id.action_import_papyr).performClick();
        Screens.settle(100);
        // The import fragment is added under the import_doc tag once queued work has run.
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("import_doc"));
    }

    @Test
    public void welcomeBannerOpensTheTutorialAndOnceDismissedThePaperBannerFollows() {
        LandingPageActivity a = start(null);
        RecyclerView notes = grid(a).requireView().findViewById(R.id.notes);
        // Called only to lay the grid out so the banner row exists as a child; the returned tile
        // is not used.
        tile(a, "");
        notes.findViewById(R.id.tutorial).performClick();
        // The tutorial button starts an activity with launch_tutorial set.
        assertTrue(shadowOf(app).getNextStartedActivity().getBooleanExtra("launch_tutorial", false));
        notes.findViewById(R.id.dismiss).performClick();
        // Dismissing stores welcomeBannerDismissed in the BANNERS preferences, which the next
        // start reads.
        assertTrue(app.getSharedPreferences("BANNERS", 0).getBoolean("welcomeBannerDismissed", false));

        // A second start in the same test: the welcome banner is gone and the subscription banner
        // takes its place.
        LandingPageActivity again = start(null);
        tile(again, "");
        RecyclerView next = grid(again).requireView().findViewById(R.id.notes);
        assertNull(next.findViewById(R.id.tutorial));
        assertNotNull(next.findViewById(R.id.subscription));
    }

    @Test
    public void ratePromptShowsFromTheTenthStartUntilToldNever() {
        // Stores ten app loads in STATS before start, enough for the rate prompt dialog to appear.
        app.getSharedPreferences("STATS", 0).edit().putLong("KEY_NUM_APP_LOADS", 10).commit();
        LandingPageActivity a = start(null);
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag(app.prompts.RatePromptHelper.RatePromptDialog.class.getName()));
        // With KEY_NEVER_SHOW true in RATE, the next start shows no prompt despite the load count.
        app.getSharedPreferences("RATE", 0).edit().putBoolean("KEY_NEVER_SHOW", true).commit();
        LandingPageActivity b = start(null);
        assertNull(b.getSupportFragmentManager().findFragmentByTag(app.prompts.RatePromptHelper.RatePromptDialog.class.getName()));
    }

    @Test
    public void openNotebookShortcutGoesThroughTheRouterToThatNotebook() {
        Notebook work = repo.createNotebook("Work");
        // The shortcut activity asks for a notebook in a dialog; confirming it yields a result
        // intent named after Work.
        OpenNotebookShortcutActivity shortcut = launch(OpenNotebookShortcutActivity.class, null);
        Screens.settle(200);
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle(0);
        Intent result = shadowOf(shortcut).getResultIntent();
        assertEquals("Work", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        // The shortcut's intent goes to the router, which finishes at once after starting the main
        // screen.
        Intent routed = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);

        RouterActivity router = launch(RouterActivity.class, routed);
        assertTrue(router.isFinishing());
        Intent landing = shadowOf(app).getNextStartedActivity();
        LandingPageActivity a = launch(LandingPageActivity.class, landing);
        // The main screen opened from the router's intent shows the Work notebook, seen by its
        // title.
        settleUntil(() -> "Work".contentEquals(a.getTitle()));
    }

    @Test
    public void routerCreateNoteActionOpensANewNoteWithTheImage() {
        // The create-note action with an image in its clip data makes the router start the editor.
        Intent create = new Intent("org.chromium.arc.intent.action.CREATE_NOTE");
        create.setClipData(android.content.ClipData.newRawUri("", android.net.Uri.parse("content://x/y.png")));
        launch(RouterActivity.class, create);
        Intent editor = shadowOf(app).getNextStartedActivity();
        assertEquals(NoteEditorActivity.class.getName(), editor.getComponent().getClassName());
        // The image Uri arrives as import_image and no note_id is set, so the editor opens a new
        // note.
        assertEquals("content://x/y.png", editor.getParcelableExtra("import_image").toString());
        assertFalse(editor.hasExtra("note_id"));
    }
}
