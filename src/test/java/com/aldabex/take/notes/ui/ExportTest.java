/*
 * Exercises the export and sharing dialogs against a bare host activity that records the events
 * they post on the default EventBus. It also covers the grid's multi-note export, the notebook
 * zip, the share chooser, the save-to-device copy and the print adapter. setUp builds and
 * registers a fresh Host and tearDown unregisters it, so the host's fields hold only events from
 * the current test. Dialogs are shown on the host with the main looper idled and are driven
 * through their views and action buttons, while slower work is waited on with Screens.idleUntil.
 */
package com.aldabex.take.notes.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintDocumentAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.aldabex.take.notes.R;
import com.aldabex.take.notes.Screens;
import com.aldabex.take.notes.application.AbstractApp;
import com.aldabex.take.notes.binding.viewmodel.ExportFormat;
import com.aldabex.take.notes.database.NoteSessions;
import com.aldabex.take.notes.exporters.NoteExportHelper;
import com.aldabex.take.notes.exporters.NoteExporter;
import com.aldabex.take.notes.ui.bus.ExportFinishedEvent;
import com.aldabex.take.notes.ui.utils.PageConfig;
import com.aldabex.takenotes.data.Background;
import com.aldabex.takenotes.data.NoteDocument;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;
import events.ExportConfigEvent;
import events.ShareIntentSelectedEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Sharing a note: the export settings, the export itself, several notes at once from the grid, the chooser, saving to the device, printing. */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {

    /**
     * Minimal activity that hosts dialog fragments. EventBus delivers to its onEvent methods by
     * parameter type. Each field keeps only the latest event of its kind, so a later post replaces
     * an earlier one.
     */
    public static class Host extends BaseActivity {
        ExportConfigEvent config;
        ExportFinishedEvent finished;
        ShareIntentSelectedEvent chosen;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Set before super.onCreate so the AppCompat theme is already in place when the
            // activity and its dialogs create their views.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
            super.onCreate(savedInstanceState);
        }

        public void onEvent(ExportConfigEvent event) { config = event; }

        public void onEvent(ExportFinishedEvent event) { finished = event; }

        public void onEvent(ShareIntentSelectedEvent event) { chosen = event; }
    }

    /**
     * Blank page of 21 by 29.7, used for every note these tests create.
     */
    private static final PageConfig A4 = new PageConfig(PageConfig.NativeType.BLANK, new Background.Options(21f, 29.7f));
    private Host host;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Host.class).setup().get();
        EventBus.getDefault().register(host);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(host);
    }

    /**
     * Idling the main looper runs the pending show transaction, so getDialog returns the built
     * dialog rather than null.
     */
    private MaterialDialog show(DialogFragment fragment) {
        fragment.show(host.getSupportFragmentManager(), "dialog");
        ShadowLooper.idleMainLooper();
        return (MaterialDialog) fragment.getDialog();
    }

    @Test
    public void settingsShareTheWholeNoteAsZippedImages() {
        // The assertions show 3 as the page count and 1 as the current page index. A PNG of the
        // whole note yields pages 0, 1 and 2, while "this page" yields page 1.
        MaterialDialog dialog = show(ExportConfigDialogFragment.newInstance(3, 1, false));
        View view = dialog.getCustomView();
        CheckBox zip = view.findViewById(R.id.check_box_zip);
        assertEquals(View.GONE, zip.getVisibility()); // PDF is checked at first

        view.findViewById(R.id.radio_btn_png).performClick();
        assertEquals(View.VISIBLE, zip.getVisibility());
        zip.setChecked(true);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        // The positive button posts an ExportConfigEvent. Its config carries the zip flag and
        // every page index.
        NoteExporter.Config.Image.Png png = (NoteExporter.Config.Image.Png) host.config.config;
        assertTrue(png.getZipped());
        assertArrayEquals(new int[]{0, 1, 2}, png.getPageNums());
    }

    @Test
    public void aLockedNoteOrOnePageIsNeverANoteFile() {
        // With the last argument true, the note-file format is disabled. After "this page" is
        // chosen, the default PDF config holds only page 1.
        MaterialDialog dialog = show(ExportConfigDialogFragment.newInstance(3, 1, true));
        View view = dialog.getCustomView();
        assertFalse(view.findViewById(R.id.radio_btn_note).isEnabled());

        view.findViewById(R.id.radio_btn_this_page).performClick();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        assertArrayEquals(new int[]{1}, ((NoteExporter.Config.Pdf) host.config.config).getPageNums());
    }

    @Test
    public void exportWritesThePdfAndHandsItOnForSharing() {
        // toBlocking().first() waits for the first emitted session reference, so the note exists
        // before the export starts.
        NoteSessions.SessionRef session = NoteSessions.INSTANCE
                .newNoteObservable("trip", null, A4).toBlocking().first();
        NoteExporter.Config.Pdf config = new NoteExporter.Config.Pdf(new int[]{0}, false);
        // The dialog below runs the export into this file for the session token and posts
        // ExportFinishedEvent with the SHARE action. The file's size is checked only after that
        // event arrives.
        File file = NoteExportHelper.export(host, config, session.getSession());

        show(ExportDialogFragment.newInstance(session.getToken(), config, file, ExportFinishedEvent.Action.SHARE));
        Screens.idleUntil(() -> host.finished != null, 20000);

        assertEquals(Arrays.asList(file), host.finished.files);
        assertArrayEquals(new String[]{"application/pdf"}, host.finished.mimeTypes);
        assertTrue(file.length() > 0);
    }

    @Test
    public void severalNotesExportedFromTheGridsContextualBarAreCountedAndOfferedForSharing() throws Exception {
        for (String name : new String[]{"one", "two"}) {
            // Created through NoteDocument before the landing page starts, so the grid's first
            // load finds both notes.
            NoteDocument.Opener.createWithBlankPage(name, null, A4);
        }
        LandingPageActivity main = Robolectric.buildActivity(LandingPageActivity.class).setup().get();
        NoteGridFragment grid = (NoteGridFragment) main.getSupportFragmentManager().findFragmentById(R.id.notes_frame);
        Screens.idleUntil(() -> grid.getNoteCount() == 2, 20000);
        RecyclerView notes = grid.requireView().findViewById(R.id.notes);
        // The RecyclerView has no children until it is measured and laid out. The fixed 1080 by
        // 1920 size makes it bind tiles for the visible notes.
        notes.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        notes.layout(0, 0, 1080, 1920);
        List<View> tiles = new ArrayList<>();
        for (int i = 0; i < notes.getChildCount(); i++) {
            // Only children holding note_grid_item count as tiles; any other grid child is
            // skipped.
            View tile = notes.getChildAt(i).findViewById(R.id.note_grid_item);
            if (tile != null) tiles.add(tile);
        }
        // A long click starts selection on the first note, and a plain click then adds the second.
        tiles.get(0).performLongClick();
        tiles.get(1).performClick();
        // actionMode is private in NoteGridFragment, so it is read by reflection to reach the
        // contextual bar's menu.
        java.lang.reflect.Field actionMode = NoteGridFragment.class.getDeclaredField("actionMode");
        actionMode.setAccessible(true);
        ((ActionMode) actionMode.get(grid)).getMenu().performIdentifierAction(R.id.action_mode_item_export_pdf, 0);

        // the dialog's count, each time it changes, until the export is shared
        main.getSupportFragmentManager().executePendingTransactions();
        // Pending transactions are run first, so the export dialog is found at once and the
        // watcher sees every later change to its count.
        DialogFragment export = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(ExportMultipleDialogFragment.class.getName());
        TextView title = ((MaterialDialog) export.getDialog()).getCustomView().findViewById(R.id.export_multiple_title);
        List<String> counts = new ArrayList<>();
        title.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) { counts.add(s.toString()); }
        });
        String tag = ShareIntentChooserFragment.class.getName();
        Screens.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null, 20000);
        // At least one recorded title must read "n of 2 exported" with n from 0 to 2. The whole
        // list is printed if none does.
        assertTrue(counts.toString(), counts.stream().anyMatch(c -> c.matches("[0-2] of 2 exported")));

        // As in the single-note share, index 1 is the send intent. With two files it is
        // ACTION_SEND_MULTIPLE with both files as streams.
        Intent send = (Intent) main.getSupportFragmentManager().findFragmentByTag(tag).requireArguments().getParcelableArray("intent")[1];
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        assertEquals("application/pdf", send.getType());
    }

    @Test
    public void aNotebookIsSharedAsOneZipNamedAfterIt() throws Exception {
        // The single zip takes the notebook's name and holds one entry per note.
        String notebook = AbstractApp.getRepository().createNotebook("Trips").getId();
        for (String name : new String[]{"one", "two"}) {
            NoteDocument.Opener.createWithBlankPage(name, notebook, A4);
        }

        show(ExportMultipleDialogFragment.Factory.newInstanceForNotebook(ExportFormat.PDF, notebook));
        Screens.idleUntil(() -> host.finished != null, 20000);

        File zip = host.finished.files.get(0);
        assertEquals("Trips.zip", zip.getName());
        assertArrayEquals(new String[]{"application/zip"}, host.finished.mimeTypes);
        try (java.util.zip.ZipFile entries = new java.util.zip.ZipFile(zip)) {
            assertEquals(2, entries.size());
        }
    }

    @Test
    public void chooserLeavesOutTheAppsOwnImportAndPostsTheChoice() throws Exception {
        File file = new File(host.getCacheDir(), "trip.pdf");
        Files.write(file.toPath(), new byte[]{1});
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/pdf");
        Intent save = SaveToDeviceActivity.createLaunchIntent(host, "t", "Saving", new String[]{"application/pdf"}, false, file);

        // The app's own ImportPdfActivity does resolve for a PDF send intent. The single row
        // asserted below therefore shows the chooser dropping it, not that it was never offered.
        assertTrue(host.getPackageManager().queryIntentActivities(send, 0).stream()
                .anyMatch(r -> r.activityInfo.name.endsWith(".ImportPdfActivity")));

        // The save intent is passed first and the send intent second.
        MaterialDialog dialog = show(ShareIntentChooserFragment.newInstance(save, send));
        ListView list = dialog.getListView();
        assertEquals(1, list.getAdapter().getCount()); // saving only: the app's own PDF import is left out
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Save to device", ((TextView) row.findViewById(R.id.text)).getText().toString());
        list.performItemClick(row, 0, 0);

        // Clicking the row posts ShareIntentSelectedEvent carrying the save intent, which targets
        // SaveToDeviceActivity.
        assertEquals(new ComponentName(host, SaveToDeviceActivity.class), host.chosen.intent.getComponent());
    }

    @Test
    public void saveToDeviceCopiesTheFileWhereThePickerSays() throws Exception {
        File file = new File(host.getCacheDir(), "trip.pdf");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        File target = new File(host.getFilesDir(), "saved.pdf");
        // The same launch arguments as in the chooser test, except that the fifth is true. Here
        // the source file is expected to be gone after the copy.
        Intent intent = SaveToDeviceActivity.createLaunchIntent(host, "t", "Saving", new String[]{"application/pdf"}, true, file);

        ActivityController<SaveToDeviceActivity> controller = Robolectric.buildActivity(SaveToDeviceActivity.class, intent).setup();
        // setup() runs onCreate, which starts a document-creation picker for a result. The
        // picker's suggested title is the source file's name.
        Intent picker = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
        assertEquals("trip.pdf", picker.getStringExtra(Intent.EXTRA_TITLE));

        // The picker answers with a file: URI inside the app's files directory, so the copied
        // bytes can be read back directly.
        shadowOf(controller.get()).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(target)));
        // The activity is waited on until it finishes and is then destroyed, before the target is
        // read.
        Screens.idleUntil(() -> controller.get().isFinishing(), 10000);
        controller.destroy();

        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(target.toPath()));
        Screens.idleUntil(() -> !file.exists(), 10000); // the shared copy is deleted afterwards
    }

    @Test
    public void printSendsTheWholeFile() throws Exception {
        File pdf = new File(host.getCacheDir(), "print.pdf");
        Files.write(pdf.toPath(), new byte[]{4, 5, 6});
        File out = new File(host.getCacheDir(), "spool");
        // A holder array, so the callback can hand back the ranges that were written.
        PageRange[][] written = {null};

        // Only page 0 is asked for, which the assertion below contrasts with what is reported
        // back.
        new FilePrintAdapter(pdf).onWrite(new PageRange[]{new PageRange(0, 0)},
                ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE),
                new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
                    @Override
                    public void onWriteFinished(PageRange[] pages) { written[0] = pages; }
                });
        Screens.idleUntil(() -> written[0] != null, 10000);

        assertEquals(PageRange.ALL_PAGES, written[0][0]); // the file goes whole, whatever range was asked
        // The spool output must match the source file byte for byte.
        assertArrayEquals(new byte[]{4, 5, 6}, Files.readAllBytes(out.toPath()));
    }
}
