/*
 * Drives the main screen as a user would. It starts the screen through the headless launcher and
 * lays out the note grid at a fixed size to get tiles. It then presses drawer rows, toolbar,
 * contextual and popup menu items, and dialog buttons. Private fields holding the grid's action
 * mode, the drawer's long-press menu and the screen's binding are read by reflection. Outcomes are
 * checked in the repository, the grid's note count, the drawer's notebook rows, and the
 * activities, results and toasts that Robolectric records. Every launched activity is kept so that
 * it can be taken down after each test.
 */
package com.aldabex.take.notes.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.aldabex.notes.data.RepoAccess;
import com.aldabex.notes.data.Repository;
import com.aldabex.take.notes.R;
import com.aldabex.take.notes.Screens;
import com.aldabex.take.notes.application.AbstractApp;
import com.aldabex.take.notes.application.HeadlessMainActivity;
import com.aldabex.take.notes.application.NoteFeed;
import com.aldabex.take.notes.ui.shortcuts.NewNoteShortcutActivity;

import java.util.ArrayList;
import java.util.List;

import app.prompts.TranslatePrompt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The main screen's jobs that LandingPageTest leaves out, each driven through its own dialog or control. */
@RunWith(RobolectricTestRunner.class)
public class LandingPageJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Repository repo = AbstractApp.getRepository();
    /**
     * Filled by launch. closeActivities takes each controller through pause, stop and destroy, in
     * launch order.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void drainNoteFeed() {
        // The note feed is drained before each test starts any activity.
        NoteFeed.getInstance().drainFeed();
    }

    @After
    public void closeActivities() {
        for (ActivityController<?> c : started) c.pause().stop().destroy();
    }

    /**
     * Builds, sets up and records the activity. With a null intent, Robolectric supplies a default
     * intent for the class.
     */
    private <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        started.add(c);
        return c.get();
    }

    /** The launcher, then the main screen it starts, once the grid has loaded. */
    private LandingPageActivity start() {
        // The launcher starts the main screen. The intent it started is replayed into a real
        // LandingPageActivity, so whatever the launcher puts on it takes part in every test. The
        // helper returns once the grid's progress indicator is gone.
        launch(HeadlessMainActivity.class, null);
        LandingPageActivity a = launch(LandingPageActivity.class, shadowOf(app).getNextStartedActivity());
        Screens.idleUntil(() -> !grid(a).isShowingProgress(), 20000);
        return a;
    }

    private static NoteGridFragment grid(LandingPageActivity a) {
        return (NoteGridFragment) a.getSupportFragmentManager().findFragmentById(R.id.notes_frame);
    }

    private static ListView drawerList(LandingPageActivity a) {
        return ((NotebookListFragment) a.getSupportFragmentManager().findFragmentById(R.id.notebook_list_frame)).getListView();
    }

    private static void clickDrawerRow(LandingPageActivity a, int position) {
        ListView list = drawerList(a);
        // The row view comes from the adapter, so the listener gets a view like the one a tap
        // would give. The grid reloads for the chosen section, so the helper waits for its
        // progress to end.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        Screens.idleUntil(() -> !grid(a).isShowingProgress(), 20000);
    }

    private static List<String> notebookRows(LandingPageActivity a) {
        ListView list = drawerList(a);
        List<String> rows = new ArrayList<>();
        // Notebook rows begin at index 9. The rows before them include the notebooks header, which
        // the drawer test reaches at index 8.
        for (int i = 9; i < list.getAdapter().getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title)).getText().toString());
        }
        return rows;
    }

    /** The grid laid out; its note tiles' names in order. */
    private static List<String> tileNames(LandingPageActivity a) {
        List<String> names = new ArrayList<>();
        for (View item : tiles(a)) names.add(((TextView) item.findViewById(R.id.name)).getText().toString());
        return names;
    }

    private static List<View> tiles(LandingPageActivity a) {
        RecyclerView notes = grid(a).requireView().findViewById(R.id.notes);
        // Measuring and laying out makes the RecyclerView bind its visible tiles. Each call lays
        // it out again, so later data changes show up in the tiles.
        notes.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        notes.layout(0, 0, 1080, 1920);
        List<View> tiles = new ArrayList<>();
        for (int i = 0; i < notes.getChildCount(); i++) {
            View item = notes.getChildAt(i).findViewById(R.id.note_grid_item);
            if (item != null) tiles.add(item);
        }
        return tiles;
    }

    private static View tile(LandingPageActivity a, String name) {
        List<String> names = tileNames(a);
        // Names and tiles come from two layout passes with nothing changed in between, so their
        // indexes line up. A missing name gives -1, and get then throws.
        return tiles(a).get(names.indexOf(name));
    }

    private static ActionMode actionMode(NoteGridFragment grid) throws ReflectiveOperationException {
        java.lang.reflect.Field f = NoteGridFragment.class.getDeclaredField("actionMode");
        f.setAccessible(true);
        return (ActionMode) f.get(grid);
    }

    /** The dialog of the fragment shown under its class name, once it is up. */
    private static MaterialDialog dialog(LandingPageActivity a, Class<? extends DialogFragment> cls) {
        return dialog(a, cls.getName());
    }

    private static MaterialDialog dialog(LandingPageActivity a, String tag) {
        // Waits for a fragment under the tag, then returns its dialog cast to MaterialDialog.
        Screens.idleUntil(() -> a.getSupportFragmentManager().findFragmentByTag(tag) != null, 5000);
        return (MaterialDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** The toolbar's menu item, once the menu is (re)built. */
    private static android.view.MenuItem menuItem(LandingPageActivity a, int id) {
        // Settling first lets a pending menu rebuild run, so the item's visibility matches the
        // section now shown.
        Screens.settle(0);
        return a.toolbar.getMenu().findItem(id);
    }

    private static void chooseItem(MaterialDialog dialog, int position) {
        ListView list = dialog.getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        // Settling lets the work that follows the choice finish before the next step.
        Screens.settle(0);
    }

    private static void settleUntil(java.util.function.BooleanSupplier cond) {
        Screens.idleUntil(cond, 20000);
    }

    @Test
    public void translateAndAnnouncementPromptsShowOnceNotEveryStart() {
        // The load count and install time are set before the first start. Both prompts must appear
        // on the first start and neither on the second, which runs with the same preferences.
        app.getSharedPreferences("STATS", 0).edit().putLong("KEY_NUM_APP_LOADS", 3).commit();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.firstInstallTime = 1400000000000L; // installed before the announcement's cutoff
        LandingPageActivity a = start();
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag(TranslatePrompt.TranslatePromptDialog.class.getName()));
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag(AnnouncementDialog.class.getName()));

        LandingPageActivity b = start();
        assertNull(b.getSupportFragmentManager().findFragmentByTag(TranslatePrompt.TranslatePromptDialog.class.getName()));
        assertNull(b.getSupportFragmentManager().findFragmentByTag(AnnouncementDialog.class.getName()));
    }

    @Test
    public void newNoteShortcutGoesThroughTheRouterToANewNoteInTheEditor() {
        NewNoteShortcutActivity shortcut = launch(NewNoteShortcutActivity.class, null);
        // The shortcut activity opens an AlertDialog when it is created. Confirming it returns
        // RESULT_OK with the shortcut's intent in EXTRA_SHORTCUT_INTENT.
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle(0);
        assertEquals(Activity.RESULT_OK, shadowOf(shortcut).getResultCode());
        Intent routed = shadowOf(shortcut).getResultIntent().getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);

        // Routed through RouterActivity, that intent opens the editor with a page config and
        // without a note id.
        launch(RouterActivity.class, routed);
        Intent editor = shadowOf(app).getNextStartedActivity();
        assertEquals(NoteEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertNotNull(editor.getSerializableExtra("page_config"));
        assertFalse(editor.hasExtra("note_id"));
    }

    @Test
    public void eachViewShowsItsNotesInTheSortOrderChosenFromTheMenu() {
        // B sits in Work while A and C are unfiled, and B and C are starred, so each section shows
        // a different subset.
        String work = repo.createNotebook("Work").getId();
        RepoAccess.NoteEntry b = repo.createNote("B", work);
        repo.createNote("A", null);
        RepoAccess.NoteEntry c = repo.createNote("C", null);
        for (RepoAccess.NoteEntry n : List.of(b, c)) {
            n.setStarred(true);
            repo.updateNote(n);
        }
        LandingPageActivity a = start();
        a.toolbar.getMenu().performIdentifierAction(R.id.menu_item_sort_notes, 0);
        // A sort order chosen once from the menu applies to every section selected afterwards.
        chooseItem(dialog(a, "sort_notes"), 1); // name, descending

        clickDrawerRow(a, 3); // all
        assertEquals(List.of("C", "B", "A"), tileNames(a));
        clickDrawerRow(a, 2); // starred
        assertEquals(List.of("C", "B"), tileNames(a));
        clickDrawerRow(a, 4); // unfiled
        assertEquals(List.of("C", "A"), tileNames(a));
    }

    @Test
    public void trashDeletesOneNoteOrTheSelectedForGoodAndEmptiesFromTheMenu() throws Exception {
        // Four notes are trashed before start. The empty-trash item is hidden until the trash row,
        // index 6, is selected.
        for (String name : List.of("One", "Two", "Three", "Four")) repo.trashNote(repo.createNote(name, null).getId());
        LandingPageActivity a = start();
        assertFalse(menuItem(a, R.id.menu_item_empty_trash).isVisible());
        clickDrawerRow(a, 6);
        assertTrue(menuItem(a, R.id.menu_item_empty_trash).isVisible());

        // The tile's own trash button deletes only that note once confirmed, which leaves three.
        tile(a, "One").findViewById(R.id.trash).performClick();
        dialog(a, DeleteNotesConfirmationDialogFragment.class).getActionButton(DialogAction.POSITIVE).performClick();
        settleUntil(() -> repo.getArchivedNotes().size() == 3 && grid(a).getNoteCount() == 3);

        // The long press selects Two, select-all adds the rest, and clicking Four drops it. The
        // delete then removes Two and Three, which leaves only Four.
        tile(a, "Two").performLongClick();
        actionMode(grid(a)).getMenu().performIdentifierAction(R.id.action_mode_item_select_all, 0);
        tile(a, "Four").performClick(); // out of the selection again
        actionMode(grid(a)).getMenu().performIdentifierAction(R.id.action_mode_item_delete, 0);
        dialog(a, DeleteNotesConfirmationDialogFragment.class).getActionButton(DialogAction.POSITIVE).performClick();
        settleUntil(() -> repo.getArchivedNotes().size() == 1 && grid(a).getNoteCount() == 1);

        // Emptying the trash through the dialog tagged "empty_trash" removes the last note.
        a.toolbar.getMenu().performIdentifierAction(R.id.menu_item_empty_trash, 0);
        dialog(a, "empty_trash").getActionButton(DialogAction.POSITIVE).performClick();
        settleUntil(() -> repo.getArchivedNotes().isEmpty() && grid(a).getNoteCount() == 0);
    }

    private static void type(MaterialDialog dialog, String text) {
        ((TextView) dialog.getCustomView().findViewById(R.id.text)).setText(text);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Screens.settle(0);
    }

    @Test
    public void contextualBarRenamesAndMovesThroughItsDialogsRestoresFromTheTrashAndStartsTheExport() throws Exception {
        String box = repo.createNotebook("Box").getId();
        String id = repo.createNote("Draft", null).getId();
        LandingPageActivity a = start();

        tile(a, "Draft").performLongClick();
        actionMode(grid(a)).getMenu().performIdentifierAction(R.id.action_mode_item_rename, 0);
        type(dialog(a, RenameNoteDialogFragment.class), "Final");
        settleUntil(() -> "Final".equals(repo.getNote(id).getName()));

        tile(a, "Final").performLongClick();
        actionMode(grid(a)).getMenu().performIdentifierAction(R.id.action_mode_item_move, 0);
        // The move is complete once Box lists the note.
        chooseItem(dialog(a, MoveNotesDialogFragment.class), 1); // after "unfiled": Box
        settleUntil(() -> repo.listNotesInFolder(box).size() == 1);

        tile(a, "Final").performLongClick();
        actionMode(grid(a)).getMenu().performIdentifierAction(R.id.action_mode_item_export_pdf, 0);
        // Only the appearance of the export dialog is checked here; it is dismissed straight
        // after.
        assertNotNull(dialog(a, ExportMultipleDialogFragment.class));
        ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(ExportMultipleDialogFragment.class.getName())).dismiss();

        // The note is trashed directly in the repository. In the trash section a plain click on
        // its tile opens the restore choice, and choice 0 returns it to Box, where it was before
        // trashing.
        repo.trashNote(id);
        clickDrawerRow(a, 6);
        tile(a, "Final").performClick();
        chooseItem(dialog(a, MoveFromTrashDialogFragment.class), 0); // where it was
        settleUntil(() -> repo.getArchivedNotes().isEmpty() && grid(a).getNoteCount() == 0);
        assertEquals(1, repo.listNotesInFolder(box).size());
    }

    @Test
    public void drawerButtonsAndLongPressMenuMakeSortRenameAndExportNotebooksAndHelpOpensItsSettings() throws Exception {
        LandingPageActivity a = start();
        ListView list = drawerList(a);
        // Index 8 is the notebooks header, whose add and sort buttons are clicked on this one
        // view.
        View header = list.getAdapter().getView(8, null, list);
        for (String name : List.of("Alpha", "Beta")) {
            header.findViewById(R.id.add).performClick();
            type(dialog(a, NewNotebookDialogFragment.class), name);
            // Each notebook is typed into the new-notebook dialog, and the loop waits until the
            // drawer lists it.
            settleUntil(() -> notebookRows(a).contains(name));
        }
        repo.createNote("Page", repo.getNotebooks().stream().filter(n -> n.getName().equals("Alpha")).findFirst().get().getId());
        header.findViewById(R.id.sort).performClick();
        chooseItem(dialog(a, NotebookSortDialogFragment.class), 1); // name, descending
        assertEquals(List.of("Beta", "Alpha"), notebookRows(a));

        NotebookListFragment drawer = (NotebookListFragment) a.getSupportFragmentManager().findFragmentById(R.id.notebook_list_frame);
        java.lang.reflect.Field menu = NotebookListFragment.class.getDeclaredField("longPressMenu");
        menu.setAccessible(true);
        // The long press goes through the list's own listener on row 10, which is Alpha after the
        // descending sort. The popup it opens is the private longPressMenu, read by reflection.
        // After Alpha is renamed to Zeta, the descending order puts Zeta first.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(10, null, list), 10, 0);
        ((androidx.appcompat.widget.PopupMenu) menu.get(drawer)).getMenu().performIdentifierAction(R.id.action_mode_item_rename, 0);
        type(dialog(a, RenameNotebookDialogFragment.class), "Zeta");
        settleUntil(() -> notebookRows(a).equals(List.of("Zeta", "Beta")));

        // Row 9 is now Zeta, and exporting it from the popup opens the multi-note export dialog.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(9, null, list), 9, 0);
        ((androidx.appcompat.widget.PopupMenu) menu.get(drawer)).getMenu().performIdentifierAction(R.id.action_mode_item_export, 0);
        assertNotNull(dialog(a, ExportMultipleDialogFragment.class));

        a.findViewById(R.id.help).performClick();
        // The help button starts settings with display_section naming the help preferences
        // fragment class.
        assertEquals(com.aldabex.take.notes.preferences.PreferencesFragmentHelp.class.getName(),
                shadowOf(app).getNextStartedActivity().getStringExtra("display_section"));
    }

    @Test
    public void floatingMenuPickersHandTheirChoiceToTheEditorOrTheImport() throws Exception {
        LandingPageActivity a = start();
        a.findViewById(R.id.action_new_note_from_background).performClick();
        // The background picker is answered with GRAPH_5X5, and the editor it then starts must
        // carry that type in its page config.
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("background", com.aldabex.take.notes.ui.utils.PageConfig.NativeType.GRAPH_5X5));
        Intent editor = shadowOf(app).getNextStartedActivity();
        assertEquals(com.aldabex.take.notes.ui.utils.PageConfig.NativeType.GRAPH_5X5,
                ((com.aldabex.take.notes.ui.utils.PageConfig) editor.getSerializableExtra("page_config")).getType());

        AbstractApp.getPurchaseLibrary().updateStoreFlags("pdf_import", com.aldabex.take.notes.billing.PurchaseLibrary.Store.DEV, true);
        a.findViewById(R.id.action_import_pdf).performClick();
        // The import dialog's first row is the app's own file picker. It asks for PDFs, and a
        // returned PDF URI starts ImportDocumentActivity.
        chooseItem(dialog(a, "import_doc"), 0); // the app's own file picker
        Intent chosen = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("application/pdf", chosen.getType());
        shadowOf(a).receiveResult(chosen, Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("file:///sdcard/a.pdf")));
        assertEquals(ImportDocumentActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The import-note button is reached through the private binding field.
        java.lang.reflect.Field binding = LandingPageActivity.class.getDeclaredField("binding");
        binding.setAccessible(true);
        ((app.databinding.LandingPageBinding) binding.get(a)).importNoteButton.performClick(); // it has no id
        Screens.settle(0);
        chooseItem(dialog(a, "import_doc"), 0);
        chosen = shadowOf(a).getNextStartedActivityForResult().intent;
        // The note import uses the same picker dialog. A returned zip leads to the dialog tagged
        // "import_note".
        shadowOf(a).receiveResult(chosen, Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("file:///sdcard/a.zip")));
        assertNotNull(dialog(a, "import_note"));
    }

    @Test
    public void paperAndPremiumWelcomeBannersOpenTheirScreensAndTheTrashShowsNone() {
        app.getSharedPreferences("BANNERS", 0).edit().putBoolean("welcomeBannerDismissed", true).commit();
        LandingPageActivity a = start();
        // Called only for its layout pass, so the grid's banner views exist before they are looked
        // up.
        tiles(a);
        RecyclerView notes = grid(a).requireView().findViewById(R.id.notes);
        notes.findViewById(R.id.subscription).performClick();
        assertEquals(SubscriptionActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        clickDrawerRow(a, 6);
        // Laid out again for the trash section, where the subscription banner is absent.
        tiles(a);
        assertNull(notes.findViewById(R.id.subscription));

        // After premium is acknowledged, the next start shows a learn_more control, which opens
        // the premium info activity.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.pref_key_acknowledged_premium_subscription), true).commit();
        LandingPageActivity b = start();
        tiles(b);
        ((RecyclerView) grid(b).requireView().findViewById(R.id.notes)).findViewById(R.id.learn_more).performClick();
        assertEquals(SquidPremiumInfoDialogActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void restartAfterARestoreBuildsTheScreenAgainFromTheNewData() {
        LandingPageActivity a = start();
        repo.createNotebook("Restored");
        // The last controller holds the landing page from start(). A new intent with restart set
        // finishes that page, and the page started in its place must list the notebook created
        // after the first start.
        ActivityController<?> c = started.get(started.size() - 1);
        c.newIntent(new Intent(app, LandingPageActivity.class).putExtra("restart", true));
        assertTrue(a.isFinishing());
        LandingPageActivity b = launch(LandingPageActivity.class, shadowOf(app).getNextStartedActivity());
        settleUntil(() -> notebookRows(b).contains("Restored"));
    }

    @Test
    public void openNotebookShortcutAndRouterRefuseWithALongToastWhenThereIsNoNotebook() {
        Activity shortcut = launch(com.aldabex.take.notes.ui.shortcuts.OpenNotebookShortcutActivity.class, null);
        // No notebook exists in this test, so the shortcut finishes with RESULT_CANCELED and shows
        // its error toast.
        settleUntil(shortcut::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(shortcut).getResultCode());
        assertEquals(app.getString(R.string.shortcut_error_no_notebooks), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // With this router action and no notebook, the router starts nothing and shows its failure
        // message as a long toast.
        launch(RouterActivity.class, new Intent(app, RouterActivity.class).putExtra("router_action", 1));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.router_failed_to_open_notebook), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(android.widget.Toast.LENGTH_LONG, org.robolectric.shadows.ShadowToast.getLatestToast().getDuration());
    }
}
