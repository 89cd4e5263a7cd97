/*
 * Exercises a page view inside its container under Robolectric with native graphics. setUp builds
 * an activity whose 300 by 400 pixel frame holds the container, gives it a blank 21 by 29.7 page,
 * lets a frame pass and subscribes the test to the default EventBus. Each test then drives the
 * view or posts bus events and checks sizes, offsets, pixels or the events gathered in the shared
 * list. Any change whose effect depends on layout or posted work must be followed by idle before
 * its result is read.
 */
package com.aldabex.take.notes.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import annotation.Point;
import annotation.Stroke;
import annotation.TextItem;

import com.aldabex.notes.data.RepoAccess;
import com.aldabex.notes.data.RepoAccess.PageEntry.FitMode;
import com.aldabex.take.notes.controller.ToolController;
import com.aldabex.take.notes.ui.utils.PageConfig;
import com.aldabex.takenotes.data.Background;
import com.aldabex.takenotes.data.Page2;

import de.greenrobot.event.EventBus;
import events.TextCommitEvent;
import events.TextEditCancelEvent;
import events.TextEditRequestEvent;
import events.ZoomChangedEvent;
import events.ZoomPopupEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import shadow.ShadowDrawable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A fixed-size page in its container: drawn, fitted to width, height and screen, pinched, panned up to its edge; text typed on it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageViewTest {
    private PageViewContainer container;
    private PageView view;
    /**
     * Filled by the onEvent handlers in arrival order; a test that expects no events asserts the
     * list stays empty.
     */
    private final List<Object> events = new ArrayList<>();

    public void onEvent(ZoomPopupEvent event) { events.add(event); }

    public void onEvent(ZoomChangedEvent event) { events.add(event); }

    public void onEvent(TextCommitEvent event) { events.add(event); }

    /**
     * The bus posts this event when a subscriber throws; only the throwable is kept, so a failing
     * handler elsewhere shows up in events.
     */
    public void onEvent(de.greenrobot.event.SubscriberExceptionEvent event) { events.add(event.throwable); }

    @Before
    public void setUp() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        container = new PageViewContainer(activity, null);
        FrameLayout root = new FrameLayout(activity);
        // These 300 by 400 pixels are the sizes every fit and pan assertion below compares
        // against.
        root.addView(container, new ViewGroup.LayoutParams(300, 400));
        activity.setContentView(root);
        Page2 page = Page2.fromProto(null, new RepoAccess.PageEntry(),
                Page2.createProto(PageConfig.NativeType.BLANK, new Background.Options(21f, 29.7f)));
        container.setPage(page);
        idle();
        view = container.getPageView();
        // Registering last means nothing from setup is collected, so events.get(0) is the first
        // event the running test caused.
        EventBus.getDefault().register(this);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // a frame: layout included
    }

    @Test
    public void fitModesSizeThePageToTheContainer() {
        view.fitWidth();
        idle();
        assertEquals(300, view.getScaledPageWidthPixels(), 1);
        assertEquals(FitMode.WIDTH, view.getFitMode());
        view.fitHeight();
        idle();
        assertEquals(400, view.getScaledPageHeightPixels(), 1);
        view.fitScreen();
        idle();
        assertEquals(400, view.getScaledPageHeightPixels(), 1); // A4 is taller than 3:4
        // Worked case: 21/29.7 is about 0.707, narrower than 300/400 = 0.75, so height limits the
        // fit: 400 px tall, about 282.8 px wide, leaving about 8.6 px on each side.
        assertEquals(400 * 21 / 29.7f, view.getScaledPageWidthPixels(), 1);
        assertEquals((300 - view.getWidth()) / 2f, view.getLeft(), 1); // centred
    }

    @Test
    public void pinchZoomsAroundThePointAndPanStopsAtThePageEdge() {
        view.fitWidth();
        idle();
        float zoom = view.getZoom();
        // Scaling by 2 about the origin leaves any fit mode, so the reported mode is NONE and the
        // zoom is the doubled value as a rounded percentage: a fit zoom of 1.5 reads 300.
        view.scaleAround(0, 0, 2f, 0, 0);
        container.postZoomState(true);
        ZoomPopupEvent shown = (ZoomPopupEvent) events.get(0); // the state for the label, not a zoom command
        assertEquals(1, events.size());
        assertEquals(Math.round(zoom * 200), shown.zoom);
        assertEquals(FitMode.NONE, shown.fitMode);
        // Folds the temporary view scale into the zoom: afterwards getZoom is doubled while the
        // view's own scaleX is back to 1.
        view.resetScaleToState();
        idle();
        assertEquals(2 * zoom, view.getZoom(), 1e-4f);
        assertEquals(1f, view.getScaleX(), 0f);

        // A huge pan at scale 1 is clamped: the offset can go no further than the scaled page
        // width minus the 300 px viewport.
        view.scaleAround(100000, 0, 1f, 0, 0); // far past the right edge
        view.resetScaleToState();
        assertEquals(view.getScaledPageWidthPixels() - 300, view.getOffsetX(), 1);
    }

    @Test
    public void aStrokeNeedsNoInkOverlayWithoutZeroLatencyInk() { // only a ChromeOS device has it
        com.aldabex.take.notes.tools.PenTool pen = new com.aldabex.take.notes.tools.PenTool();
        // The default EventBus delivers each post on the posting thread, so every subscriber has
        // run for all four events before the assertion.
        EventBus.getDefault().post(new events.ToolCancelledEvent(pen));
        EventBus.getDefault().post(new events.ToolPressedEvent(pen, 1, 1, 1, 0));
        EventBus.getDefault().post(new events.ToolMovedEvent(pen, 2, 2, 1, 10));
        EventBus.getDefault().post(new events.ToolFinishedEvent(pen));
        assertEquals(new ArrayList<>(), events); // no handler threw
    }

    @Test
    public void textTypedIntoTheInlineEditorIsCommittedAsATextItem() {
        android.content.pm.FeatureInfo touch = new android.content.pm.FeatureInfo();
        touch.name = "android.hardware.touchscreen"; // a device lists its features; the host lists none (null)
        shadowOf(view.getContext().getPackageManager()).addSystemAvailableFeature(touch);
        view.getToolView().setToolController(new ToolController(view.getContext()));
        // Requests an empty blue text item at (3, 4); the commit below must keep that colour and a
        // left edge of 3.
        EventBus.getDefault().post(new TextEditRequestEvent(TextItem.create("", 0xff0000ff, 20f, 3, 4), 3, 4));
        idle();
        EditText editor = find(view.getToolView());
        editor.setText("Hello");
        idle(); // laid out, as it is before anyone can finish typing
        EventBus.getDefault().post(new TextEditCancelEvent()); // the editor closes: what was typed is committed
        idle();
        // The commit is the first event collected because setUp registered the test only after
        // setup finished.
        TextItem item = ((TextCommitEvent) events.get(0)).item;
        assertEquals("Hello", item.getText());
        assertEquals(3, item.getBounds().left, 1e-3f);
        assertEquals(0xff0000ff, item.getColor());
        // Once committed, no EditText remains anywhere under the tool view.
        assertEquals(null, find(view.getToolView()));
    }

    /**
     * Depth-first search returning the first EditText in pre-order, or null when the tree holds
     * none.
     */
    private static EditText find(android.view.View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = find(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        return null;
    }

    @Test
    public void containerShowsThePaperAndItsItemsAndPreviewsCarryThePremiumBanner() throws Exception {
        Page2 page = Page2.fromProto(null, new RepoAccess.PageEntry(),
                Page2.createProto(PageConfig.NativeType.BLANK, new Background.Options(21f, 29.7f)));
        page.getBackground().setColor(Color.YELLOW);
        Stroke stroke = new Stroke();
        stroke.setWeight(0.5f);
        stroke.setPoints(Arrays.asList(new Point(2, 2, 1), new Point(8, 2, 1)));
        page.getLayer().appendItem(stroke);
        container.setPage(page);
        idle();
        // 300 px for 21 units is about 14.29 px per unit, so the stroke from (2, 2) to (8, 2)
        // spans roughly x 29 to 114 at y 29, covering pixel (71, 28), while (150, 200) is bare
        // yellow paper.
        view.fitWidth(); // 300 px for 21 cm
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        // Polls at most 100 times, 20 ms apart, about two seconds, redrawing the container each
        // time until the stroke pixel turns black.
        for (int i = 0; i < 100 && bitmap.getPixel(71, 28) != Color.BLACK; i++) { // the layer renders on its own thread
            idle();
            Thread.sleep(20);
            container.draw(new Canvas(bitmap));
        }
        assertEquals(Color.BLACK, bitmap.getPixel(71, 28));
        assertEquals(Color.YELLOW, bitmap.getPixel(150, 200));

        PagePreviewContainer preview = new PagePreviewContainer(view.getContext(), null);
        // The premium banner is carried as the preview page view's foreground drawable, set and
        // cleared by this flag.
        preview.setShowPremium(true);
        assertNotNull(preview.getPageView().getForeground());
        preview.setShowPremium(false);
        assertNull(preview.getPageView().getForeground());
    }

    /**
     * Renders a drawable into a fresh 60 by 60 bitmap so two drawables can be compared pixel by
     * pixel with sameAs.
     */
    private static Bitmap drawn(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 60, 60);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void shadowsOfTwoColoursSharingTheirAlphaAreEachDrawnInTheirOwnColour() {
        // Both colours share alpha 0x80 and differ only in red, 0xFF against 0x80, so identical
        // bitmaps would mean the colour was lost.
        Bitmap red = drawn(new ShadowDrawable(0, 8, 0, 2, 0x80FF0000, 0));
        Bitmap darkRed = drawn(new ShadowDrawable(0, 8, 0, 2, 0x80800000, 0));
        assertFalse(red.sameAs(darkRed));
    }

    @Test
    public void aCopyOfAShadowKeepsItsBackgroundAndHiddenSide() {
        // The copy made through getConstantState().newDrawable() must draw the same pixels, so the
        // white background and every flag passed here have to travel through the constant state.
        Drawable shadow = new ShadowDrawable(0, 8, 0, 2, 0x4C000000, Color.WHITE, true, false, false, false);
        assertTrue(drawn(shadow).sameAs(drawn(shadow.getConstantState().newDrawable())));
    }
}
