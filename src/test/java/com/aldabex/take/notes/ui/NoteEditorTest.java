package com.aldabex.take.notes.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;

import com.aldabex.take.notes.Screens;
import com.aldabex.take.notes.ui.utils.PageConfigUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The note editor as the main screen starts it. */
@RunWith(RobolectricTestRunner.class)
public class NoteEditorTest {

    private NoteEditorActivity start(Intent intent) {
        // a device lists its features; Robolectric's list is null until one is added
        FeatureInfo touch = new FeatureInfo();
        touch.name = PackageManager.FEATURE_TOUCHSCREEN;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addSystemAvailableFeature(touch);
        NoteEditorActivity editor = Robolectric.buildActivity(NoteEditorActivity.class, intent).setup().get();
        Screens.idleUntil(() -> !editor.viewModel.isLoading(), 10000);
        return editor;
    }

    @Test
    public void aNewNoteOpensOnOneBlankPage() {
        NoteEditorActivity editor = start(NoteEditorActivity.createPageConfigIntent(
                RuntimeEnvironment.getApplication(), null, null, PageConfigUtils.getDefaultPageConfig()));
        Screens.settle(500);
        System.out.print(Screens.viewTree(editor.getWindow().getDecorView()));
        assertEquals(1, editor.viewModel.getPageCount());
    }
}
