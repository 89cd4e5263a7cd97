/*
 * Drives the note editor through Robolectric. Helpers build an editor over a blank A4 page, or
 * over the intent the document importer starts, and wait for its view model to stop loading.
 * Dialog fragments are found by their class-name tag once they appear. PDFs built with PDFBox,
 * with or without a password, feed the import and insertion paths, and the files that share and
 * print write are read back with PDFBox. Export results arrive as ExportFinishedEvent posts on the
 * default EventBus, and they are collected only while this test object is registered.
 */
package com.aldabex.take.notes.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.aldabex.take.notes.R;
import com.aldabex.take.notes.Screens;
import com.aldabex.take.notes.application.AbstractApp;
import com.aldabex.take.notes.billing.PurchaseLibrary;
import com.aldabex.take.notes.ui.bus.ExportFinishedEvent;
import com.aldabex.take.notes.ui.utils.PageConfig;
import com.aldabex.takenotes.data.Background;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The note editor's documents: sharing and printing the note, a password PDF opened, a PDF picked for insertion. */
@RunWith(RobolectricTestRunner.class)
public class EditorShareTest {

    private final android.app.Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by onEvent while this object is registered on the default EventBus. exported clears
     * it before each menu click, so index 0 is the first event of that export.
     */
    private final List<ExportFinishedEvent> finished = new ArrayList<>();

    public void onEvent(ExportFinishedEvent event) { finished.add(event); }

    /**
     * The touchscreen feature is added to the shadow package manager before the activity is built.
     * It is therefore already reported while setup() takes the editor through create, start and
     * resume.
     */
    private NoteEditorActivity editor(Intent intent) {
        FeatureInfo touch = new FeatureInfo();
        touch.name = PackageManager.FEATURE_TOUCHSCREEN;
        shadowOf(app.getPackageManager()).addSystemAvailableFeature(touch);
        return Robolectric.buildActivity(NoteEditorActivity.class, intent).setup().get();
    }

    private NoteEditorActivity a4Note() {
        PageConfig a4 = new PageConfig(PageConfig.NativeType.BLANK, new Background.Options(21f, 29.7f));
        NoteEditorActivity editor = editor(NoteEditorActivity.createPageConfigIntent(app, null, null, a4));
        // Loading is asynchronous, so the menu and pages are touched only after the view model
        // stops reporting it.
        Screens.idleUntil(() -> !editor.viewModel.isLoading(), 20000);
        return editor;
    }

    private static DialogFragment shown(androidx.fragment.app.FragmentActivity activity, Class<?> cls) {
        // Polling covers a fragment added by a pending transaction or after background work. The
        // cast assumes the fragment found under the class-name tag is a DialogFragment.
        Screens.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(cls.getName()) != null, 20000);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(cls.getName());
    }

    /**
     * Writes a two-page PDF to doc.pdf in the cache directory and replaces any earlier file there.
     * A non-null password becomes both the owner and the user password, with default access
     * permissions, and null leaves the file unencrypted.
     */
    private Uri pdf(String password) throws Exception {
        File file = new File(app.getCacheDir(), "doc.pdf");
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage());
            doc.addPage(new PDPage());
            if (password != null) doc.protect(new StandardProtectionPolicy(password, password, new AccessPermission()));
            doc.save(file);
        }
        return Uri.fromFile(file);
    }

    /**
     * Runs share or print from the editor's menu and returns the first file of the resulting
     * ExportFinishedEvent. Only share opens the export settings, which are confirmed as they
     * stand. The caller must register this object on the EventBus first, or no event is collected
     * for the wait to see.
     */
    private File exported(NoteEditorActivity editor, int menuItem) {
        finished.clear();
        shadowOf(editor).clickMenuItem(menuItem);
        if (menuItem == R.id.menu_item_share) {
            MaterialDialog settings = (MaterialDialog) shown(editor, ExportConfigDialogFragment.class).getDialog();
            settings.getActionButton(DialogAction.POSITIVE).performClick();
        }
        Screens.idleUntil(() -> !finished.isEmpty(), 20000);
        return finished.get(0).files.get(0);
    }

    @Test
    public void shareOpensTheChooserWithTheNotesPdf() {
        NoteEditorActivity editor = a4Note();
        shadowOf(editor).clickMenuItem(R.id.menu_item_share);
        MaterialDialog settings = (MaterialDialog) shown(editor, ExportConfigDialogFragment.class).getDialog();
        settings.getActionButton(DialogAction.POSITIVE).performClick();

        DialogFragment chooser = shown(editor, ShareIntentChooserFragment.class);
        // Index 1 of the chooser's "intent" argument array is read as the send intent. Its type
        // shows that the default settings export a PDF.
        Intent send = (Intent) chooser.requireArguments().getParcelableArray("intent")[1];
        assertEquals("application/pdf", send.getType());
    }

    @Test
    public void aPasswordPdfAsksForItsPasswordAndIsSharedLockedButPrintedOpen() throws Exception {
        // PDF import is behind a store flag, which is switched on for the DEV store before the
        // importer starts.
        AbstractApp.getPurchaseLibrary().updateStoreFlags("pdf_import", PurchaseLibrary.Store.DEV, true);
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(pdf("secret"), "application/pdf");
        Activity importer = Robolectric.buildActivity(ImportDocumentActivity.class, view).setup().get();
        // A one-element array, because the lambda can only assign through an effectively final
        // holder. Activities the importer starts before the editor are read and dropped.
        Intent[] open = {null};
        Screens.idleUntil(() -> {
            Intent next = shadowOf(importer).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(NoteEditorActivity.class.getName())) open[0] = next;
            return open[0] != null;
        }, 20000);

        NoteEditorActivity editor = editor(open[0]);
        DocPasswordDialog ask = (DocPasswordDialog) shown(editor, DocPasswordDialog.class);
        ask.binding.passwordLayout.getEditText().setText("secret");
        ask.dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Screens.idleUntil(() -> !editor.viewModel.isLoading(), 20000);
        // Two pages, matching what pdf() wrote, after the password given to pdf() was entered.
        assertEquals(2, editor.viewModel.getPageCount());

        // Registered only now, so that the exports below fill finished.
        EventBus.getDefault().register(this);
        File shared = exported(editor, R.id.menu_item_share);
        // The shared copy keeps the password: opening it without one throws, and opening it with
        // one succeeds. The printed copy below opens with no password and still has both pages.
        assertThrows(InvalidPasswordException.class, () -> PDDocument.load(shared).close());
        PDDocument.load(shared, "secret").close();
        try (PDDocument printed = PDDocument.load(exported(editor, R.id.menu_item_print))) {
            assertEquals(2, printed.getNumberOfPages());
        }
    }

    @Test
    public void aPdfPickedForInsertionIsOfferedForItsPages() throws Exception {
        NoteEditorActivity editor = a4Note();
        InsertDocFragment.newInstance().show(editor.getSupportFragmentManager(), InsertDocFragment.class.getName());
        MaterialDialog picker = (MaterialDialog) shown(editor, InsertDocFragment.class).getDialog();
        ListView list = picker.getListView();
        // The row view comes from the adapter, so the click reaches the listener as a tap on row 0
        // would.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0); // the in-app file picker

        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        // The picker's result carries an unencrypted PDF, after which the page choice dialog must
        // be shown.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(pdf(null)));
        assertTrue(shown(editor, InsertPdfDialogFragment.class).isAdded());
    }
}
