/*
 * Drives the local backup and restore screens end to end. A preference tap or a dialog button
 * starts a document picker, and the test answers it with its own cache file. The service that the
 * screen then starts is built and run synchronously. The settings test backs up, deletes every
 * note, then restores from the same file after confirming a dialog; it expects the note back and
 * the landing page started. The rescue test starts from the failed-load dialog and checks that the
 * chosen file is a zip holding info.json. The helpers expect picker and service starts in exactly
 * this order.
 */
package com.aldabex.take.notes.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.aldabex.notes.data.AppRepo;
import com.aldabex.notes.data.RepoAccess;
import com.aldabex.take.notes.R;
import com.aldabex.take.notes.application.AbstractApp;
import com.aldabex.take.notes.preferences.PreferencesFragmentLocalBackup;
import com.aldabex.take.notes.ui.FailedAppLoadDialogActivity;
import com.aldabex.take.notes.ui.LandingPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.zip.ZipFile;

/** A backup to a file the user picks, from the settings and from the failed-start rescue, and its restore. */
@RunWith(RobolectricTestRunner.class)
public class LocalBackupScreensTest {
    private final Context ctx = AbstractApp.getAppContext();
    /**
     * Cast to AppRepo for the createNote, deleteNote, countImages and getNote calls below.
     */
    private final AppRepo repo = (AppRepo) AbstractApp.getRepo();
    /**
     * One file for both backup and restore, so the restore reads exactly what the backup wrote.
     */
    private final Uri file = Uri.fromFile(new File(ctx.getCacheDir(), "notes.bak"));

    @Test
    public void settingsBackupRestoresIntoAnEmptyApp() {
        // The id is kept to look the note up again after the restore.
        String id = repo.createNote("Kept", null).getId();
        Activity activity = Robolectric.setupActivity(Activity.class);
        PreferencesFragmentLocalBackup fragment = new PreferencesFragmentLocalBackup();
        // commitNow attaches the fragment synchronously, so its preference screen exists before
        // the first tap.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        // The tap should start a document picker; once pickFile answers it, the screen starts the
        // backup service.
        tap(fragment, R.string.pref_key_backup_now);
        pickFile(activity);
        // Robolectric only records the started service, so runService builds it and runs it.
        runService(shadowOf(activity).getNextStartedService());
        // Deleting every note must leave no images behind either, so the restore starts from an
        // empty store.
        for (RepoAccess.NoteEntry note : repo.getAllNotes()) {
            repo.deleteNote(note.getId());
        }
        assertEquals(0, repo.countImages());

        tap(fragment, R.string.pref_key_restore);
        pickFile(activity);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The restore service starts only after the confirmation dialog's positive button is
        // clicked.
        runService(shadowOf(activity).getNextStartedService());

        assertEquals("Kept", repo.getNote(id).getTitle());
        // After restoring, LandingPageActivity is expected to be started from the application.
        Intent restart = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(LandingPageActivity.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void failedStartRescueBackupGoesToTheChosenFile() throws Exception {
        repo.createNote("Kept", null);
        // The positive button of the rescue activity's first dialog asks for a backup.
        Activity activity = Robolectric.buildActivity(FailedAppLoadDialogActivity.class,
                FailedAppLoadDialogActivity.createIntent(ctx)).setup().get();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the progress dialog shows, and asks for the file

        // The picker is there to answer because idling the main looper let the progress dialog
        // request it.
        pickFile(activity);
        runService(shadowOf(activity).getNextStartedService());
        // Idling again lets the service's completion reach the activity and bring up its next
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();

        // Once the backup is written, the rescue moves on to the reinstall dialog.
        assertEquals(ctx.getString(R.string.critical_error_reinstall_dialog_title),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
        // The chosen file must be a zip archive with an info.json entry, which shows that backup
        // content was written there.
        try (ZipFile zip = new ZipFile(file.getPath())) {
            assertNotNull(zip.getEntry("info.json"));
        }
    }

    /** The document picker answers with the test's file. */
    private void pickFile(Activity activity) {
        // If nothing was started for a result, picker is null and the test fails on the next line.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // Both open and create document actions pass this check, so the same helper serves backup
        // and restore.
        assertTrue(picker.intent.getAction().endsWith("_DOCUMENT"));
        // The result's data is the test's file URI, as a real picker would return it.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(file));
    }

    private static void runService(Intent intent) {
        // Any intent not aimed at LocalBackupService is taken to be a restore.
        if (intent.getComponent().getClassName().equals(LocalBackupService.class.getName())) {
            Robolectric.buildService(LocalBackupService.class, intent).create().get().onHandleIntent(intent);
        } else {
            Robolectric.buildService(LocalRestoreService.class, intent).create().get().onHandleIntent(intent);
        }
    }

    private static void tap(PreferenceFragment fragment, int keyId) {
        // The preference's order is passed as the list position, so the tap reaches the intended
        // item only while that order equals its place in the screen's list.
        fragment.getPreferenceScreen().onItemClick(null, null,
                fragment.findPreference(fragment.getString(keyId)).getOrder(), 0);
    }
}
