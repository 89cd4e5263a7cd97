/*
 * Drives NoteEditorActivity with synthetic MotionEvents and Ctrl-key presses, then checks the
 * PageController's zoom and offsets and the items in the page's layer. open sets preferences,
 * registers a touchscreen feature, starts the editor on a blank 20 x 30 cm page, waits for
 * loading, and registers the test on EventBus so the onEvent methods record hints. The fields down
 * and time form a fake event clock: each gesture helper advances time, and send stamps every event
 * with it. down restarts at every ACTION_DOWN, so taps, holds and flings follow the test's own
 * timings. Gestures go to the page container, and drag and key let the looper settle afterwards.
 */
package com.aldabex.take.notes.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import com.aldabex.notes.data.RepoAccess.PageEntry.FitMode;
import com.aldabex.take.notes.R;
import com.aldabex.take.notes.Screens;
import com.aldabex.take.notes.application.ClipboardProvider;
import com.aldabex.take.notes.controller.PageController;
import com.aldabex.take.notes.ui.utils.DisplayUnits;
import com.aldabex.take.notes.ui.utils.PageConfigUtils;
import com.aldabex.takenotes.data.Background;
import com.aldabex.takenotes.data.BlankBackground;
import com.aldabex.takenotes.data.Layer;
import annotation.BaseItem;
import de.greenrobot.event.EventBus;
import events.PrefsChangedEvent;
import events.ResetEvent;
import events.ToolSwitchEvent;
import events.ZoomChangedEvent;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/** Touch and keys on the note editor's page, as a finger, two fingers, a stylus or a keyboard give them. */
@RunWith(RobolectricTestRunner.class)
public class EditorInputTest {
    private static final int FINGER = MotionEvent.TOOL_TYPE_FINGER;
    /**
     * Besides the pointer's tool type, this choice picks the event source in send.
     */
    private static final int STYLUS = MotionEvent.TOOL_TYPE_STYLUS;
    private NoteEditorActivity editor;
    private View container;
    private PageController pages;
    private Layer layer;
    /**
     * The last ResetEvent or ToolSwitchEvent received; tests reset it to null before checking for
     * a new one.
     */
    private Object hint;
    private long down;
    /**
     * Event time in ms, starting at 0 and moved forward only by the gesture helpers.
     */
    private long time;

    /**
     * greenrobot's EventBus finds subscribers by the onEvent name and parameter type, so these
     * receive events once open registers the test.
     */
    public void onEvent(ResetEvent event) { hint = event; }

    public void onEvent(ToolSwitchEvent event) { hint = event; }

    /** Sets the string preferences given as key, value pairs (the active pen switch as "true"), then opens a new note of 20 x 30 cm pages. */
    private void open(String... prefs) {
        setPrefs(prefs);
        FeatureInfo touch = new FeatureInfo();
        touch.name = PackageManager.FEATURE_TOUCHSCREEN;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addSystemAvailableFeature(touch);
        Intent intent = NoteEditorActivity.createPageConfigIntent(
                RuntimeEnvironment.getApplication(), null, null,
                PageConfigUtils.createPageConfig(new BlankBackground(new Background.Options(20f, 30f))));
        editor = Robolectric.buildActivity(NoteEditorActivity.class, intent).setup().get();
        // Waits up to 10 s for the view model to finish loading before the fragment, controller
        // and layer are read.
        Screens.idleUntil(() -> !editor.viewModel.isLoading(), 10000);
        PageViewFragment fragment = (PageViewFragment) editor.getSupportFragmentManager().findFragmentById(R.id.page_view_fragment);
        container = fragment.getPageViewContainer();
        pages = fragment.getInputController().getPageController();
        layer = pages.getPage().getLayer();
        EventBus.getDefault().register(this);
    }

    private static void setPrefs(String... prefs) {
        android.content.SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        for (int i = 0; i < prefs.length; i += 2) {
            // Only the value "true" is stored as a boolean; every other value, such as "1", is
            // stored as a string. Keys and values must come in pairs, or prefs[i + 1] throws.
            if (prefs[i + 1].equals("true")) ed.putBoolean(prefs[i], true); else ed.putString(prefs[i], prefs[i + 1]);
        }
        ed.commit();
    }

    /** Sends one event with a pointer at each (x, y) pair, of the given tool type and buttons. */
    private void send(int action, int toolType, int buttons, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        // Pointer ids follow the pair order, 0 to n - 1, each at pressure 1.
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = toolType;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1f;
        }
        if (action == MotionEvent.ACTION_DOWN) down = time;
        // A finger gets the touchscreen source; every other tool type, the eraser end included,
        // gets the stylus source.
        int source = toolType == FINGER ? InputDevice.SOURCE_TOUCHSCREEN : InputDevice.SOURCE_STYLUS;
        MotionEvent e = MotionEvent.obtain(down, time, action, n, props, coords, 0, buttons, 1f, 1f, 0, 0, source, 0);
        container.dispatchTouchEvent(e);
        // The event is recycled after dispatch because it was obtained from the pool.
        e.recycle();
    }

    /** One pointer: down at the first pair, a move 40 ms later to each further pair, up. */
    private void drag(int toolType, int buttons, float... xy) {
        // Each drag begins 1 s after the previous event, keeping separate gestures well apart in
        // event time.
        time += 1000;
        send(MotionEvent.ACTION_DOWN, toolType, buttons, xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) {
            time += 40;
            send(MotionEvent.ACTION_MOVE, toolType, buttons, xy[i], xy[i + 1]);
        }
        time += 40;
        // Worked example: drag(FINGER, 0, 100, 300, 150, 320, 200, 300) goes down at (100,300),
        // moves at +40 ms to (150,320) and at +80 to (200,300), and lifts there at +120.
        send(MotionEvent.ACTION_UP, toolType, buttons, xy[xy.length - 2], xy[xy.length - 1]);
        Screens.settle(50);
    }

    /** Two fingers land 100 px apart round (x, y), take steps of (dx, dy) spreading by 2 ds, rest for dwell ms and lift. */
    private void twoFingers(float x, float y, float dx, float dy, float ds, int steps, long stepMs, long dwell) {
        time += 1000;
        // Worked example: for twoFingers(160, 200, 0, 0, 20, 5, ...) the fingers start at x 110
        // and 210. Each step moves them 20 px further apart on each side, so after five steps they
        // are at 10 and 310, a spread going from 100 to 300 px.
        float x1 = x - 50, x2 = x + 50;
        // Puts pointer index 1 into the action bits, marking the second finger as the one going
        // down or up.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        send(MotionEvent.ACTION_DOWN, FINGER, 0, x1, y);
        time += 10;
        send(MotionEvent.ACTION_POINTER_DOWN | second, FINGER, 0, x1, y, x2, y);
        for (int i = 0; i < steps; i++) {
            time += stepMs;
            x1 += dx - ds; x2 += dx + ds; y += dy;
            send(MotionEvent.ACTION_MOVE, FINGER, 0, x1, y, x2, y);
        }
        // The dwell repeats moves at the same spot every 20 ms, so the fingers rest without
        // lifting; 200 ms gives ten such events.
        for (long t = 0; t < dwell; t += 20) {
            time += 20;
            send(MotionEvent.ACTION_MOVE, FINGER, 0, x1, y, x2, y);
        }
        time += 10;
        send(MotionEvent.ACTION_POINTER_UP | second, FINGER, 0, x1, y, x2, y);
        time += 10;
        send(MotionEvent.ACTION_UP, FINGER, 0, x1, y);
    }

    /** Runs the main looper frame by frame, the clock moving 16 ms a frame (a fling posts itself each frame). */
    private static void frames(int n) {
        for (int i = 0; i < n; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            // One queued task per 16 ms step, so a self-posting fling advances one frame for each
            // step.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    private void key(int code) {
        // META_CTRL_ON makes Z, A, C, V and X arrive as Ctrl shortcuts; the event goes straight to
        // onKeyDown rather than through dispatch.
        editor.onKeyDown(code, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, 0, KeyEvent.META_CTRL_ON));
        Screens.settle(50);
    }

    @Test
    public void twoFingersPinchAndPanTheViewAndAFingerStrokeLandsUnderTheFinger() {
        open();
        // Starts the pinch from a known zoom.
        EventBus.getDefault().post(new ZoomChangedEvent(100));
        Screens.settle(50);
        float zoom = pages.getZoom();
        twoFingers(160, 200, 0, 0, 20, 5, 40, 200);
        Screens.settle(50);
        // The finger spread tripled, from 100 to 300 px; the zoom is expected to grow by more than
        // 1.5 times.
        assertTrue(pages.getZoom() > 1.5f * zoom);
        float x0 = pages.getOffsetX(), y0 = pages.getOffsetY();
        twoFingers(160, 200, -20, -30, 0, 5, 40, 200);
        Screens.settle(50);
        // Five steps of (-20, -30) move the fingers -100, -150 px, and the offsets are expected to
        // grow by +100, +150: offset and finger motion differ in sign.
        assertEquals(x0 + 100, pages.getOffsetX(), 1f);
        assertEquals(y0 + 150, pages.getOffsetY(), 1f);

        // on the scrolled page the stroke starts where the finger went down, a pen radius in
        drag(FINGER, 0, 100, 300, 150, 320, 200, 300);
        assertEquals(1, layer.getItems().size());
        BaseItem stroke = layer.getItems().get(0);
        // The stroke's bounds reach one pen radius, 0.025 cm, past its first point. Adding r back
        // and mapping the value through the offset, zoom and page origin should land within 1 px
        // of where the finger went down.
        float r = 0.025f;
        assertEquals(100f, DisplayUnits.offsetCmToPixels(stroke.getBounds().left + r, pages.getOffsetX(), pages.getZoom()) + pages.getPageLeft(), 1f);
        assertEquals(300f, DisplayUnits.offsetCmToPixels(stroke.getBounds().top + r, pages.getOffsetY(), pages.getZoom()) + pages.getPageTop(), 1f);
        key(KeyEvent.KEYCODE_Z);
        assertTrue(layer.getItems().isEmpty());
        editor.toolController.redo();
        assertEquals(1, layer.getItems().size());
    }

    @Test
    public void aFlingCarriesThePanOnAndTheDoubleTapAndZoomChoicesFitThePage() {
        open();
        EventBus.getDefault().post(new ZoomChangedEvent(100));
        Screens.settle(50);
        twoFingers(160, 200, 0, 0, 20, 5, 40, 200);
        Screens.settle(50);
        float zoomedIn = pages.getZoom();
        float y0 = pages.getOffsetY();
        // A quick flick: four 10 ms steps of -40 px with no dwell, so the fingers lift while
        // moving fast. frames(400) then runs 6.4 s of frames, and the pan must go past 300 px,
        // nearly twice the 160 px the fingers travelled.
        twoFingers(160, 300, 0, -40, 0, 4, 10, 0);
        frames(400);
        assertTrue(pages.getOffsetY() - y0 > 300);

        // two quick two-finger taps fit the page
        for (int i = 0; i < 2; i++) {
            time += 100;
            // Each tap is down, a second finger 10 ms later, that finger up 20 ms later and the
            // first up 10 ms after that. The next tap begins 100 ms after the previous one ends.
            down = time;
            int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            send(MotionEvent.ACTION_DOWN, FINGER, 0, 100, 300);
            time += 10;
            send(MotionEvent.ACTION_POINTER_DOWN | second, FINGER, 0, 100, 300, 200, 300);
            time += 20;
            send(MotionEvent.ACTION_POINTER_UP | second, FINGER, 0, 100, 300, 200, 300);
            time += 10;
            send(MotionEvent.ACTION_UP, FINGER, 0, 100, 300);
        }
        Screens.settle(50);
        float fitted = pages.getZoom();
        assertTrue(fitted < zoomedIn);

        float width = pages.getPage().getPageWidth(), height = pages.getPage().getPageHeight();
        EventBus.getDefault().post(new ZoomChangedEvent(FitMode.WIDTH));
        Screens.settle(50);
        // Fit to width: the page's width in pixels at the new zoom must equal the container's
        // width within 1 px.
        assertEquals(container.getWidth(), DisplayUnits.offsetCmToPixels(width, 0, pages.getZoom()), 1f);
        EventBus.getDefault().post(new ZoomChangedEvent(FitMode.HEIGHT));
        Screens.settle(50);
        assertEquals(container.getHeight(), DisplayUnits.offsetCmToPixels(height, 0, pages.getZoom()), 1f);
        // the whole page in view: here the height decides, as it does for the double tap
        EventBus.getDefault().post(new ZoomChangedEvent(FitMode.SCREEN));
        Screens.settle(50);
        assertEquals(container.getHeight(), DisplayUnits.offsetCmToPixels(height, 0, pages.getZoom()), 1f);
        assertTrue(DisplayUnits.offsetCmToPixels(width, 0, pages.getZoom()) < container.getWidth());
        // Fit to screen must give the same zoom as the two-finger double tap, within 0.001.
        assertEquals(fitted, pages.getZoom(), 0.001f);
    }

    @Test
    public void theStylusTipDrawsTheEraserEndErasesAndTheSideButtonLassos() {
        // Turns the active pen on and sets the eraser mode and side-button mode to "1" as string
        // preferences.
        open("pref_key_enable_active_pen", "true", "pref_key_pen_eraser_mode", "1", "pref_key_primary_side_btn_mode", "1");
        drag(STYLUS, 0, 100, 300, 150, 320, 200, 300);
        assertEquals(1, layer.getItems().size());
        // the eraser end is the true eraser here: the stroke is cut in two
        drag(MotionEvent.TOOL_TYPE_ERASER, 0, 150, 250, 150, 300, 150, 330, 150, 360);
        assertEquals(2, layer.getItems().size());
        key(KeyEvent.KEYCODE_Z);
        assertEquals(1, layer.getItems().size());
        editor.toolController.redo();
        assertEquals(2, layer.getItems().size());

        // the side button draws a lasso round both pieces: they are selected (hidden in the layer)
        drag(STYLUS, MotionEvent.BUTTON_STYLUS_PRIMARY, 80, 280, 220, 280, 220, 340, 80, 340, 80, 281,
                80, 282, 80, 283, 80, 284, 80, 285, 80, 286, 80, 287);
        assertEquals(2, editor.toolController.getSelectedStrokes().length);
        // Selected items stay in the layer but are flagged dirty.
        assertTrue(layer.getItems().get(0).isDirty());
    }

    @Test
    public void theActivePenHintsComeForAStylusWithThePenOffAndForRepeatedFingerHoldsWithItOn() {
        open();
        drag(FINGER, 0, 100, 300, 150, 320, 200, 300);
        drag(STYLUS, 0, 100, 400, 150, 420);
        assertTrue(hint instanceof ResetEvent);
        // With the pen off, the stylus drag is expected to draw nothing; the count stays at one
        // and a ResetEvent hint arrives.
        assertEquals(1, layer.getItems().size());

        // with the pen on and the finger as stroke eraser, the second hold before any stylus asks about it
        hint = null;
        setPrefs("pref_key_enable_active_pen", "true", "pref_key_single_finger_mode", "1");
        // Tells the editor the preferences just committed have changed.
        EventBus.getDefault().post(new PrefsChangedEvent(true));
        // Each drag ends in a hold near (200,450), moving 0 to 1 px over 160 ms. The first such
        // hold gives no hint and the second gives a ToolSwitchEvent.
        drag(FINGER, 0, 100, 450, 150, 470, 200, 450, 200, 450, 200, 451, 200, 452);
        assertNull(hint);
        drag(FINGER, 0, 100, 450, 150, 470, 200, 450, 200, 450, 200, 451, 200, 452);
        assertTrue(hint instanceof ToolSwitchEvent);
    }

    @Test
    public void copyPasteAndCutGoThroughTheAppClipboardAndEachUndoes() {
        open();
        drag(FINGER, 0, 100, 300, 150, 320, 200, 300);
        BaseItem stroke = layer.getItems().get(0);
        key(KeyEvent.KEYCODE_A);
        key(KeyEvent.KEYCODE_C);
        // The copy is expected to be a URI clip served by the app's ClipboardProvider and typed
        // with the app's item MIME type.
        Uri uri = ((ClipboardManager) editor.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getUri();
        assertTrue(ClipboardProvider.isOwnUri(uri));
        assertEquals("application/x-vnd.papyrus-items-clip", editor.getContentResolver().getType(uri));

        key(KeyEvent.KEYCODE_V);
        assertEquals(2, layer.getItems().size());
        BaseItem pasted = layer.getItems().get(1);
        // cut takes both out; undo puts them back, a second undo takes the paste back
        key(KeyEvent.KEYCODE_A);
        key(KeyEvent.KEYCODE_X);
        assertTrue(layer.getItems().isEmpty());
        key(KeyEvent.KEYCODE_Z);
        assertEquals(2, layer.getItems().size());
        key(KeyEvent.KEYCODE_Z);
        assertEquals(1, layer.getItems().size());
        assertTrue(layer.getItems().contains(stroke) && !layer.getItems().contains(pasted));
    }
}
