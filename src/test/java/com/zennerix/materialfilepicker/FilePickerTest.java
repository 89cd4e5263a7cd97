/*
 * Drives the folder picker through Robolectric. It builds a folder holding a subfolder, a plain
 * file and a dot-file, and checks that the builder's intent targets the permission screen. It then
 * points the same intent, extras kept, straight at FilePickerActivity. The folder's list is found
 * among the activity's fragments, and its adapter count is checked before and after the
 * hidden-files menu toggle. A click on a row must finish the activity with RESULT_OK and the
 * clicked file's absolute path in the result extras.
 */
package com.zennerix.materialfilepicker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zennerix.materialfilepicker.internal.FilePickerActivity;

import filepicker.MaterialFilePicker;
import filepicker.PickerIds;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The picker lists a folder (hidden files on request) and picks the file clicked. */
@RunWith(RobolectricTestRunner.class)
public class FilePickerTest {

    @Test
    public void listsTheFolderShowsHiddenFilesOnRequestAndPicksAFile() throws IOException {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked");
        // mkdirs also creates the parent folder, so the createNewFile calls below have a folder to
        // write into.
        new File(dir, "sub").mkdirs();
        new File(dir, "a.txt").createNewFile();
        new File(dir, ".hidden").createNewFile();
        Intent intent = new MaterialFilePicker.Builder().setPath(dir.getPath()).setShowFancy(false)
                .createIntent(RuntimeEnvironment.getApplication());
        assertEquals("com.zennerix.materialfilepicker.internal.FilePickerPermissionActivity", intent.getComponent().getClassName());
        intent.setClass(RuntimeEnvironment.getApplication(), FilePickerActivity.class);

        ActivityController<FilePickerActivity> controller = Robolectric.buildActivity(FilePickerActivity.class, intent).setup();
        FilePickerActivity activity = controller.get();
        // Idling the main looper lets work posted during setup run before the list is looked up
        // and counted.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = currentList(activity, dir);
        assertEquals(2, list.getAdapter().getItemCount()); // sub, a.txt

        // The list found before the toggle is read again afterwards, so the count of 3 holds only
        // if the toggle refreshes that same list's adapter.
        shadowOf(activity).clickMenuItem(PickerIds.actionToggleHidden);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getAdapter().getItemCount());

        // findViewHolderForAdapterPosition returns only rows that have been laid out, so the list
        // is measured and laid out at an exact 480 by 800 before a row is clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(2).itemView.performClick(); // .hidden, sub, a.txt
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(new File(dir, "a.txt").getAbsolutePath(),
                shadow.getResultIntent().getStringArrayListExtra("mfp_result_extra_files").get(0));
    }

    /**
     * Returns the RecyclerView that is the root view of the picker page whose current folder
     * equals the absolute form of dir; getAbsoluteFile matters because File.equals compares path
     * strings. Fails the test when no such page exists.
     */
    private static RecyclerView currentList(FilePickerActivity activity, File dir) {
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof filepicker.FilePickerFragment && ((filepicker.FilePickerFragment) f).getCurrentDir().equals(dir.getAbsoluteFile())) {
                return (RecyclerView) f.getView();
            }
        }
        throw new AssertionError("no page for " + dir);
    }
}
