/*
 * Opens each popup against a small anchor view in a started activity and drives it through clicks,
 * item clicks, long clicks and simulated slider touches, idling the main looper wherever layout or
 * posted work must run. Zoom choices are heard as ZoomChangedEvent on the default bus, weights and
 * colours through the listeners each popup takes, and tool choices through the ToolController
 * passed in. Custom zoom values and recent colours outlive a single popup: the former in the
 * default shared preferences, the latter in the ColorPrefs singleton, which the after method
 * clears between tests.
 */
package com.aldabex.take.notes.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.aldabex.notes.data.RepoAccess.PageEntry.FitMode;
import com.aldabex.take.notes.R;
import com.aldabex.take.notes.binding.viewmodel.ColorPickerViewModel;

import de.greenrobot.event.EventBus;
import events.ZoomChangedEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The editor's popups: zoom (fit modes, kept custom values, lock, auto-hide), tool weights, the colour picker and the tool picker. */
@RunWith(RobolectricTestRunner.class)
public class PopupsTest {
    private Activity activity;
    private View anchor;
    /**
     * Every ZoomChangedEvent posted while the test is registered, in order; index 0 is the first
     * choice made.
     */
    private final List<ZoomChangedEvent> zooms = new ArrayList<>();

    /**
     * Named onEvent so the default EventBus delivers by parameter type.
     */
    public void onEvent(ZoomChangedEvent event) {
        zooms.add(event);
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).create().start().resume().visible().get();
        // The theme is set before any popup inflates its views from this activity.
        activity.setTheme(R.style.AppTheme);
        FrameLayout content = new FrameLayout(activity);
        anchor = new View(activity);
        // A 40 by 40 px view that serves only as the place popups are shown from.
        content.addView(anchor, 40, 40);
        activity.setContentView(content);
        EventBus.getDefault().register(this);
    }

    private void show(AbsolutePopupView popup) {
        // Shown below the anchor with no offset; idling lets the popup lay out so sizes and
        // isShown reflect the screen.
        popup.showAtLocation(anchor, AbsolutePopupView.PopupDirection.DOWN, 0, 0, true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger put down and lifted at the given fraction of the bar's track. */
    private static void drag(SeekBar bar, float fraction) {
        // The track spans the bar width less its paddings: with a 200 px bar and 10 px paddings,
        // fraction 1 gives x = 10 + 180 = 190 and fraction 0 gives 10.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long t = SystemClock.uptimeMillis();
        // Down then up at the same spot 10 ms apart, with no move between.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
    }

    /**
     * Collects every match depth-first, the root included, in child order, and returns the list
     * passed in.
     */
    private static <T extends View> List<T> find(View root, Class<T> type, List<T> out) {
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) find(((ViewGroup) root).getChildAt(i), type, out);
        return out;
    }

    @Test
    public void zoomPopupPostsFitModesAndPresetsAndKeepsCustomValuesUntilRemoved() {
        ZoomPopup popup = new ZoomPopup(activity);
        show(popup);
        ListView list = popup.getContentView().findViewById(R.id.zoom_list);
        assertFalse(list.isShown()); // the popup opens as its label; the label opens the list
        popup.getContentView().findViewById(R.id.zoom_expand_container).performClick();
        assertTrue(list.isShown());
        // Position 0 is the first fit mode.
        list.performItemClick(null, 0, 0); // fit width
        assertEquals(FitMode.WIDTH, zooms.get(0).mode);
        int custom = list.getCount() - 1; // the fit modes, 20 50 100 200 500, then "custom"
        // Three fit modes, five presets and custom make 9.
        assertEquals(9, list.getCount());

        // The custom entry opens a dialog instead of posting a zoom.
        list.performItemClick(null, custom, custom);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        EditText value = dialog.getCustomView().findViewById(R.id.zoom_value);
        value.setText("1500");
        assertFalse(dialog.getActionButton(DialogAction.POSITIVE).isEnabled()); // out of 10..1000
        // 150 is in range, and ticking the box keeps it in the list.
        value.setText("150");
        ((CheckBox) dialog.getCustomView().findViewById(R.id.zoom_add_to_list)).setChecked(true);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(150, zooms.get(1).value);
        assertEquals(FitMode.NONE, zooms.get(1).mode);

        // A fresh popup rebuilds its list from the stored values.
        ListView again = new ZoomPopup(activity).getContentView().findViewById(R.id.zoom_list);
        assertEquals(10, again.getCount());
        // Fit modes take 0 to 2 and presets 20, 50, 100 take 3 to 5, so 150 lands at 6, before
        // 200.
        assertEquals(150, again.getAdapter().getItem(6)); // kept in the preferences, in order
        // Index 3 is the first preset, 20.
        again.performItemClick(null, 3, 3);
        assertEquals(20, zooms.get(2).value); // a preset
        assertFalse(again.getOnItemLongClickListener().onItemLongClick(again, null, 0, 0)); // fit modes stay
        // A long click on the kept value opens a confirm dialog; its positive action removes the
        // value.
        again.getOnItemLongClickListener().onItemLongClick(again, null, 6, 6);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The list is back to 9 entries.
        assertEquals(9, new ZoomPopup(activity).getContentView().<ListView>findViewById(R.id.zoom_list).getCount());
    }

    @Test
    public void lockedZoomKeepsTheListClosedAndThePopupHidesItself() {
        ZoomPopup popup = new ZoomPopup(activity);
        show(popup);
        // Locking stores false under the zoom preference, whose unset value reads as true here.
        popup.getContentView().findViewById(R.id.zoom_lock).performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(activity.getString(R.string.pref_key_zoom), true));
        popup.getContentView().findViewById(R.id.zoom_expand_container).performClick();
        assertFalse(popup.isExpanded());
        // After 3 s with no input the popup has hidden itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(popup.isShowing());
    }

    @Test
    public void weightPopupReportsPenHighlighterAndTextWeightsWhenTheSliderIsLetGo() {
        ToolWeightPopup popup = new ToolWeightPopup(activity);
        // heard[0] takes the pen weight, heard[1] the alpha, heard[2] the text size; the highlight
        // weight is ignored.
        float[] heard = {0, 0, 0};
        popup.setListener(new ToolWeightPopup.WeightListener() {
            public void onPenWeightChanged(float w) { heard[0] = w; }
            public void onTextWeightChanged(float w) { heard[2] = w; }
            public void onHighlightWeightChanged(float w) { }
            public void onAlphaChanged(int a) { heard[1] = a; }
        });
        popup.setSectionsVisible(true, true, true);
        // Starting values away from every bound, so a move to each bound shows as a change.
        popup.setPenWeight(0.1f);
        popup.setAlpha(128);
        popup.setTextWeight(20f);
        show(popup);
        View pen = popup.getContentView().findViewById(R.id.pen_weight);
        // Let go at the right end of the pen's track.
        drag(pen.findViewById(R.id.tool_weight_slider), 1f);
        assertEquals(0.5f, heard[0], 1e-4f); // the pen's upper bound, 0.5 cm
        assertEquals("5.0 mm", ((TextView) pen.findViewById(R.id.tool_weight_text)).getText().toString());
        View highlight = popup.getContentView().findViewById(R.id.highlight_weight);
        drag(highlight.findViewById(R.id.tool_alpha_slider), 0f);
        assertEquals(3f, heard[1], 0f); // the highlighter's alpha never goes below 3
        View text = popup.getContentView().findViewById(R.id.text_weight);
        drag(text.findViewById(R.id.tool_weight_slider), 0f);
        assertEquals(1f, heard[2], 0f); // text sizes run from 1 pt
        assertEquals("1 pt", ((TextView) text.findViewById(R.id.tool_weight_text)).getText().toString());
    }

    @Test
    public void colourPickerReportsTheSwatchOrTheMixedColourOnClose() {
        ColorPickerPopupView popup = new ColorPickerPopupView(activity, ColorPickerViewModel.ColorPickerMode.BACKGROUND);
        int[] heard = {0, 0};
        // heard[1] is 1 only when the listener reports both a change and a user action.
        popup.setColorChangeListener((color, changed, user) -> { heard[0] = color; heard[1] = changed && user ? 1 : 0; });
        popup.previewColor(Color.BLACK);
        show(popup);
        ColorSwatchCircleView swatch = null;
        for (ColorSwatchCircleView s : find(popup.getContentView(), ColorSwatchCircleView.class, new ArrayList<>()))
            if (s.hasOnClickListeners() && s.getColor() != Color.BLACK) { swatch = s; break; }
        // At least 48 dp tall, turned into pixels with the display density.
        assertTrue(swatch.isShown() && swatch.getHeight() >= 48 * activity.getResources().getDisplayMetrics().density);
        swatch.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(swatch.getColor(), heard[0]);
        assertEquals(1, heard[1]);

        // A dark blue, rgb(0, 0, 64), to start from.
        popup.previewColor(Color.rgb(0, 0, 0x40));
        show(popup);
        ((TabHost) popup.getContentView()).setCurrentTab(1); // advanced: red, green, blue sliders
        shadowOf(Looper.getMainLooper()).idle();
        List<SeekBar> bars = find(popup.getContentView(), SeekBar.class, new ArrayList<>());
        // The first SeekBar found is red; dragging it to the right end sets red to 255.
        drag(bars.get(0), 1f);
        // The mixed colour is reported on closing, and the assertion checks it only then.
        popup.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.rgb(255, 0, 0x40), heard[0]); // red moved, blue kept
    }

    @After
    public void forgetRecentColours() throws ReflectiveOperationException {
        // Clears the static field by reflection so colours added in one test are gone in the next.
        java.lang.reflect.Field instance = app.storage.ColorPrefs.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null); // the process-wide recent colours, as a new process starts them
    }

    @Test
    public void toolColourPickerOffersRecentColoursAndShadesTheStandardOnes() {
        // A recent pen colour that no standard swatch has.
        app.storage.ColorPrefs.getInstance().addColor(0xff123456, com.aldabex.take.notes.controller.ToolType.PEN);
        ColorPickerPopupView popup = new ColorPickerPopupView(activity, ColorPickerViewModel.ColorPickerMode.TOOL);
        int[] heard = {0};
        popup.setColorChangeListener((color, changed, user) -> heard[0] = color);
        show(popup);
        ColorSwatchCircleView recent = null, red = null;
        for (ColorSwatchCircleView s : find(popup.getContentView(), ColorSwatchCircleView.class, new ArrayList<>())) {
            if (s.getColor() == 0xff123456) recent = s;
            // This standard swatch has red channel 0xF4, so darkening must take it lower.
            if (s.getColor() == 0xFFF44336) red = s;
        }
        // The first range slider sets the shade; index 0 is the darkest.
        find(popup.getContentView(), RangeSliderView.class, new ArrayList<>()).get(0).setIndex(0); // the darkest shade
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Color.red(red.getColor()) < 0xF4);
        recent.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0xff123456, heard[0]);
    }

    @Test
    public void toolPickerSwitchesTheControllersToolAndKeepsRecentOnesFirst() {
        android.content.pm.FeatureInfo touch = new android.content.pm.FeatureInfo();
        touch.name = "android.hardware.touchscreen"; // a device lists its features; the host lists none (null)
        shadowOf(activity.getPackageManager()).addSystemAvailableFeature(touch);
        com.aldabex.take.notes.controller.ToolController controller = new com.aldabex.take.notes.controller.ToolController(activity);
        ToolPickerPopup popup = new ToolPickerPopup(activity, controller);
        show(popup);
        // Clicks the row whose text matches the highlighter's label.
        for (TextView row : find(popup.getContentView(), TextView.class, new ArrayList<>()))
            if (row.getText().toString().equals(activity.getString(R.string.tool_highlighter))) row.performClick();
        assertEquals(com.aldabex.take.notes.controller.ToolType.HIGHLIGHTER, controller.getCurrentTool());
        // Choosing a tool closes the picker.
        assertFalse(popup.isShowing());
        // Index 1 picks the pen.
        popup.selectTool(1);
        assertEquals(com.aldabex.take.notes.controller.ToolType.PEN, controller.getCurrentTool());
        // With the pen chosen last and the highlighter before it, favourite 2 brings the
        // highlighter back.
        popup.selectFavorite(2); // the one before: most recent first
        assertEquals(com.aldabex.take.notes.controller.ToolType.HIGHLIGHTER, controller.getCurrentTool());
    }
}
