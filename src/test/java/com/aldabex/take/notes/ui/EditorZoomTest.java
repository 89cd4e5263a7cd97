/*
 * Opens the editor on a blank A4 page, picks entries from its content popup's zoom list and checks
 * the page view's zoom after each one. It then switches the zoom lock on and feeds the page
 * controller the zoom a pinch would request, expecting no change.
 */
package com.aldabex.take.notes.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.widget.ListView;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.Screens;
import com.aldabex.take.notes.ui.utils.PageConfig;
import com.aldabex.take.notes.ui.widget.PageView;
import com.aldabex.take.notes.ui.widget.PageViewContainer;
import com.aldabex.takenotes.data.Background;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The editor's zoom popup zooms the A4 page shown, and its lock keeps pinches from zooming. */
@RunWith(RobolectricTestRunner.class)
public class EditorZoomTest {

    @Test
    public void zoomChosenInThePopupZoomsTheEditorsPageAndTheLockStopsPinchZoom() {
        FeatureInfo touch = new FeatureInfo(); // a device lists its features; Robolectric's list is null until one is added
        touch.name = PackageManager.FEATURE_TOUCHSCREEN;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addSystemAvailableFeature(touch);
        Intent intent = NoteEditorActivity.createPageConfigIntent(
                RuntimeEnvironment.getApplication(), null, null, new PageConfig(PageConfig.NativeType.BLANK, new Background.Options(21f, 29.7f)));
        NoteEditorActivity editor = Robolectric.buildActivity(NoteEditorActivity.class, intent).setup().get();
        // The fragment, container and page view are looked up only after the page has loaded.
        Screens.idleUntil(() -> !editor.viewModel.isLoading(), 10000);
        PageViewFragment fragment = (PageViewFragment) editor.getSupportFragmentManager().findFragmentById(R.id.page_view_fragment);
        PageViewContainer container = (PageViewContainer) fragment.getPageViewContainer();
        PageView view = container.getPageView();

        ListView list = editor.contentPopup.getContentView().findViewById(R.id.zoom_list);
        list.performItemClick(null, 5, 5); // after the three fit modes: 20, 50, 100 %
        // Settling lets the chosen zoom reach the page view before it is read.
        Screens.settle(100);
        assertEquals(1f, view.getZoom(), 1e-3f);
        list.performItemClick(null, 0, 0); // fit width
        Screens.settle(100);
        // For fit width, the page's scaled width must equal the container's width, allowing one
        // pixel for rounding.
        assertEquals(container.getWidth(), view.getScaledPageWidthPixels(), 1);

        editor.contentPopup.getContentView().findViewById(R.id.zoom_lock).performClick();
        // The zoom is recorded after the lock is on. A factor of 2 at point 0,0 is then applied
        // and the page invalidated, and the zoom must be unchanged.
        float zoom = view.getZoom();
        fragment.getInputController().getPageController().applyZoom(0, 0, 2f, 0, 0); // what a pinch asks for
        fragment.getInputController().getPageController().invalidatePage();
        assertEquals(zoom, view.getZoom(), 1e-4f);
    }
}
