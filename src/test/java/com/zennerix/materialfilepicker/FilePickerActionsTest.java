/*
 * Opens the picker activity on a folder under the app's files directory and works through its file
 * tasks: deleting, creating and renaming in the grid, and saving a shared file under a typed name.
 * Helpers find the page showing a folder, wait for a dialog fragment tagged with its class name,
 * and confirm it with an optional typed name. Each check then looks at the file system or at the
 * activity's result, since that is where the picker's work ends up.
 */
package com.zennerix.materialfilepicker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.dialog.CreateFolderDialog;
import app.dialog.DeleteFileDialog;
import app.dialog.FileInfoDialog;
import app.dialog.RenameFileDialog;

import com.aldabex.take.notes.Screens;
import com.zennerix.materialfilepicker.internal.FilePickerActivity;
import com.zennerix.materialfilepicker.ui.view.CircleImageView;

import filepicker.FilePickerFragment;
import filepicker.MaterialFilePicker;
import filepicker.PickerIds;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The picker's own file work: grid view, deleting on a long press, a new folder, renaming, saving a shared file (asking before overwriting). */
@RunWith(RobolectricTestRunner.class)
public class FilePickerActionsTest {
    /**
     * Lives under the app's files directory. Tests create it or its contents before the picker
     * opens on it.
     */
    private final File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked");

    private FilePickerActivity picker(Intent intent) {
        // The builder's intent is pointed at the picker activity here, so callers only describe
        // path, type and action.
        intent.setClass(RuntimeEnvironment.getApplication(), FilePickerActivity.class);
        FilePickerActivity activity = Robolectric.buildActivity(FilePickerActivity.class, intent).setup().get();
        // Lets the picker's startup work finish before the test reads its views.
        Screens.settle(100);
        return activity;
    }

    private static <T extends DialogFragment> T shown(FilePickerActivity activity, Class<T> cls) {
        // Waits until a fragment tagged with the class name is present, and allows up to 10000 for
        // it. The dialogs must therefore be shown under their class name, as the rename dialog is
        // in the first test.
        Screens.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(cls.getName()) != null, 10000);
        return cls.cast(activity.getSupportFragmentManager().findFragmentByTag(cls.getName()));
    }

    private static void confirm(DialogFragment dialog, String name) {
        AlertDialog alert = (AlertDialog) dialog.getDialog();
        // A null name presses the positive button with whatever text is already in the field, or
        // in dialogs without a name field.
        if (name != null) ((EditText) alert.findViewById(PickerIds.name_input)).setText(name);
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.settle(100);
    }

    private static RecyclerView list(FilePickerActivity activity, File folder) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Only the page whose current directory equals the folder's absolute path counts, so a
            // relative path still matches.
            if (f instanceof FilePickerFragment && ((FilePickerFragment) f).getCurrentDir().equals(folder.getAbsoluteFile())) {
                RecyclerView list = (RecyclerView) f.getView();
                // A 480 by 800 measure and layout is needed for the list to bind view holders that
                // can be fetched by adapter position.
                list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 480, 800);
                return list;
            }
        }
        // Fails the test when no page shows that folder.
        throw new AssertionError("no page for " + folder);
    }

    @Test
    public void gridDeletesAFolderOnALongPressMakesAFolderAndRenamesAFile() throws Exception {
        new File(dir, "old").mkdirs();
        new File(dir, "a.txt").createNewFile();
        FilePickerActivity activity = picker(new MaterialFilePicker.Builder().setPath(dir.getPath()).setWriteDir(true)
                .createIntent(RuntimeEnvironment.getApplication()));
        RecyclerView list = list(activity, dir);
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        new CircleImageView(activity, null); // its flip time is an integer resource

        list.findViewHolderForAdapterPosition(0).itemView.performLongClick(); // "old": folders aren't picked here
        // A long press on "old" asks for deletion. Confirming it with no name removes the folder.
        confirm(shown(activity, DeleteFileDialog.class), null);
        assertFalse(new File(dir, "old").exists());

        shadowOf(activity).clickMenuItem(PickerIds.actionCreateFolder);
        // The new folder is named through the dialog's name field.
        confirm(shown(activity, CreateFolderDialog.class), "trips");
        assertTrue(new File(dir, "trips").isDirectory());
        ViewPager pager = activity.findViewById(PickerIds.viewPager);
        assertEquals(new File(dir, "trips").getAbsoluteFile(), ((FilePickerFragment) pager.getAdapter()
                .instantiateItem(pager, pager.getCurrentItem())).getCurrentDir()); // the new folder is opened

        // Shown under its class name so shown can find it by tag.
        RenameFileDialog.newInstance(new File(dir, "a.txt")).show(activity.getSupportFragmentManager(), RenameFileDialog.class.getName());
        confirm(shown(activity, RenameFileDialog.class), "b.txt");
        assertTrue(new File(dir, "b.txt").exists());
    }

    @Test
    public void aSharedFileIsSavedUnderTheTypedNameAndAnExistingNameIsConfirmedFirst() throws Exception {
        dir.mkdirs();
        // An existing file with one byte, so an overwrite can be seen when its length becomes 2.
        Files.write(new File(dir, "old.pdf").toPath(), new byte[]{9});
        File shared = new File(RuntimeEnvironment.getApplication().getCacheDir(), "trip.pdf");
        Files.write(shared.toPath(), new byte[]{1, 2});
        // ACTION_SEND with a stream switches the picker to saving that file. The PDF type decides
        // which extension is added to a typed name.
        Intent send = new MaterialFilePicker.Builder().setPath(dir.getPath()).setType("application/pdf")
                .createIntent(RuntimeEnvironment.getApplication())
                .setAction(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared));
        FilePickerActivity activity = picker(send);
        EditText name = activity.findViewById(PickerIds.fileNameInput);
        // The name field starts with the shared file's own name.
        assertEquals("trip.pdf", name.getText().toString());

        name.setText("copy");
        activity.findViewById(PickerIds.confirmButton).performClick(); // the type's extension is added
        Screens.idleUntil(() -> shadowOf(activity).getResultCode() == Activity.RESULT_OK, 10000);
        // "copy" had no extension, so the file is saved as copy.pdf, holding the two shared bytes.
        assertArrayEquals(new byte[]{1, 2}, Files.readAllBytes(new File(dir, "copy.pdf").toPath()));

        name.setText("old.pdf");
        activity.findViewById(PickerIds.confirmButton).performClick();
        // The typed name already exists, so a FileInfoDialog asks first. Confirming it writes the
        // two bytes over the old one-byte file.
        confirm(shown(activity, FileInfoDialog.class), null);
        Screens.idleUntil(() -> new File(dir, "old.pdf").length() == 2, 10000);
    }

    @Test
    public void aSharedFileSavedWithTheTypesExtensionAddedIsReportedUnderThatName() throws Exception {
        dir.mkdirs();
        File shared = new File(RuntimeEnvironment.getApplication().getCacheDir(), "trip.pdf");
        Files.write(shared.toPath(), new byte[]{1, 2});
        FilePickerActivity activity = picker(new MaterialFilePicker.Builder().setPath(dir.getPath()).setType("application/pdf")
                .createIntent(RuntimeEnvironment.getApplication())
                .setAction(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared)));
        ((EditText) activity.findViewById(PickerIds.fileNameInput)).setText("notes");
        activity.findViewById(PickerIds.confirmButton).performClick();
        Screens.idleUntil(() -> shadowOf(activity).getResultCode() == Activity.RESULT_OK, 10000);
        // The reported path is the name with the extension added (notes.pdf), not the typed
        // "notes".
        assertEquals(new File(dir, "notes.pdf").getAbsolutePath(),
                shadowOf(activity).getResultIntent().getStringArrayListExtra("mfp_result_extra_files").get(0));
    }
}
