/*
 * Shows DeleteFileDialog for a temporary folder inside a test activity that records the listener
 * call, presses the positive button and checks what was removed from disk. The first case deletes
 * nested content. The second puts a symbolic link to an outside folder inside the folder and
 * checks that only the link goes, while the target's file stays.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DeleteFileDialogTest {

    /**
     * JUnit makes and removes a fresh temporary folder for each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Host is the dialog's listener: onDeleted records the file for the test to check, and
     * failures are ignored.
     */
    public static class Host extends AppCompatActivity implements DeleteFileDialog.DeleteListener {
        File deleted;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Set before super.onCreate so the activity, and the AppCompat dialog shown in it,
            // have the AppCompat theme that AppCompat widgets require.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onDeleted(File file) {
            deleted = file;
        }

        @Override
        public void onDeleteFailed(File file) {
        }
    }

    @Test
    public void deletesFolderWithItsContentAndTellsTheHost() throws Exception {
        File folder = tmp.newFolder("notes");
        new File(folder, "sub").mkdir();
        new File(folder, "sub/page.png").createNewFile();
        Host host = Robolectric.buildActivity(Host.class).setup().get();

        DeleteFileDialog.newInstance(folder).show(host.getSupportFragmentManager(), "delete");
        // Idling runs the fragment transaction, so the dialog exists before it is looked up by
        // tag.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ((DeleteFileDialog) host.getSupportFragmentManager()
                .findFragmentByTag("delete")).getDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles again so whatever the click posted to the main thread has run before the checks.
        ShadowLooper.idleMainLooper();

        assertFalse(folder.exists());
        assertEquals(folder, host.deleted);
    }

    @Test
    public void linkToAFolderElsewhereIsRemovedWithoutTouchingItsTarget() throws Exception {
        File outside = tmp.newFolder("outside");
        File kept = new File(outside, "kept.png");
        kept.createNewFile();
        File folder = tmp.newFolder("notes");
        // Needs a file system with symbolic links; the link lives inside the folder being deleted
        // and points out of it.
        java.nio.file.Files.createSymbolicLink(new File(folder, "link").toPath(), outside.toPath());
        Host host = Robolectric.buildActivity(Host.class).setup().get();

        DeleteFileDialog.newInstance(folder).show(host.getSupportFragmentManager(), "delete");
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ((DeleteFileDialog) host.getSupportFragmentManager().findFragmentByTag("delete"))
                .getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(folder.exists());
        assertTrue(kept.exists());
    }
}
