/*
 * Builds each small custom view directly in a Robolectric activity, with attributes from the attrs
 * helper standing in for what inflation would pass, then drives it by touch, clicks, measuring or
 * layout and checks its state or its drawn pixels. Pixel checks go through draw, which sizes its
 * bitmap from the view's laid-out bounds, so every drawn view is laid out first. Where a view
 * posts work or animates, the main looper is idled for a second before asserting. Tap events reach
 * the test through the taps list, which this object fills as an EventBus subscriber.
 */
package com.aldabex.take.notes.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.aldabex.take.notes.R;
import com.zennerix.android.common.view.ShadowLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The small views, built from layout attributes the way inflation builds them, and the toolbar's action mode. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmallViewsTest {

    /**
     * JUnit builds a new instance for each test, so every test gets a fresh created activity to
     * host its views.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).create().get();

    /**
     * Reads its arguments as name/value pairs: even positions are attribute names, odd positions
     * their string values. An odd count would index past the end and throw.
     */
    private AttributeSet attrs(String... nameValues) {
        org.robolectric.android.AttributeSetBuilder b = Robolectric.buildAttributeSet();
        for (int i = 0; i < nameValues.length; i += 2) {
            // Names become ids through attrId, so a name that isn't a declared attribute fails the
            // test instead of being skipped.
            b.addAttribute(attrId(nameValues[i]), nameValues[i + 1]);
        }
        return b.build();
    }

    private static int attrId(String name) {
        try {
            // Reads the static int field with that name on the generated attribute class. An
            // unknown name throws, and the catch turns it into an AssertionError.
            return R.attr.class.getField(name).getInt(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void rangeSliderTakesItsRangeFromTheLayoutAndKeepsOnlyIndexesInRange() {
        // A rangeCount of 3 gives indexes 0 to 2.
        RangeSliderView slider = new RangeSliderView(activity, attrs("rangeCount", "3"));
        assertEquals(3, slider.getRangeCount());
        // Index 2 is the last valid slot and is kept. The next call, with 3, is outside 0..2, so
        // getIndex still reports 2.
        slider.setIndex(2);
        slider.setIndex(3); // out of range: ignored
        assertEquals(2, slider.getIndex());
    }

    @Test
    public void rangeSliderShownAfterTheFirstFrameMapsATouchToTheSlotUnderIt() {
        Activity shown = Robolectric.setupActivity(Activity.class);
        RangeSliderView slider = new RangeSliderView(shown, attrs("rangeCount", "3"));
        // The slider stays GONE through the first frame, so it becomes visible only after the
        // activity has already been laid out. This is the case the test name describes.
        slider.setVisibility(View.GONE);
        // Fixes the slider at 300 by 50 pixels, so its three slots split the width and x 290 lands
        // in the last one.
        shown.setContentView(slider, new android.view.ViewGroup.LayoutParams(300, 50));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        slider.setVisibility(View.VISIBLE);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // A press at x 290, near the right end of the 300-pixel width, falls in slot 2 of 0..2.
        slider.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 290, 25, 0));
        assertEquals(2, slider.getIndex());
    }

    @Test
    public void shadowLayoutPadsForItsShadowAndRadius() {
        ShadowLayout layout = new ShadowLayout(activity, attrs("sl_shadowRadius", "10px", "sl_shadowDy", "4px", "sl_shadowDx", "-2px"));
        assertEquals(12, layout.getPaddingLeft()); // radius + |dx|
        assertEquals(14, layout.getPaddingTop()); // radius + |dy|
    }

    @Test
    public void selectedSwatchShowsACheckMarkInAContrastingColour() {
        // A red swatch, so red pixels show the fill and any other colour at the centre shows the
        // check mark.
        ColorSwatchCircleView swatch = new ColorSwatchCircleView(activity, attrs("color", "#ff0000"));
        // Measured and laid out at 48 by 48 so draw has a size and the centre is at (24, 24).
        swatch.measure(View.MeasureSpec.makeMeasureSpec(48, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(48, View.MeasureSpec.EXACTLY));
        swatch.layout(0, 0, 48, 48);
        assertEquals(Color.RED, draw(swatch).getPixel(24, 24));
        swatch.setSelected(true);
        int centre = draw(swatch).getPixel(24, 24);
        assertNotEquals(Color.RED, centre);
        // The point (24, 3) is 3 pixels below the top edge, outside the check mark but still on
        // the red fill.
        assertEquals(Color.RED, draw(swatch).getPixel(24, 3)); // the ring outside the check mark
    }

    @Test
    public void tutorialAdvancesThroughItsSlidesAndEndsOnTheLast() {
        Activity shown = Robolectric.setupActivity(Activity.class);
        android.widget.FrameLayout parent = new android.widget.FrameLayout(shown);
        View anchor = new View(shown);
        parent.addView(anchor, 100, 100);
        shown.setContentView(parent);
        // Each listener callback appends a labelled entry, so the order of the events can be
        // compared as strings.
        java.util.List<String> heard = new java.util.ArrayList<>();
        TutorialSlideShowView tutorial = new TutorialSlideShowView(shown);
        // The anchor is a 100 by 100 child already in the parent, which is the content view of a
        // shown activity.
        tutorial.attachTo(parent, anchor);
        tutorial.setSlideShowEventListener(new TutorialSlideShowView.SlideShowEventListener() {
            public void onSlideShowStarted(int slide) { heard.add("collapse " + slide); }
            public void onSlideShowEnded() { heard.add("ended"); }
            public void onSlideShowPageChanged(int page) { heard.add("page " + page); }
            public void onSlideShowSlideChanged(int slide) { heard.add("slide " + slide); }
            public void onSlideShowExpanded(int slide) { heard.add("expand " + slide); }
            public void onSlideShowShown(int slide) { heard.add("shown " + slide); }
        });
        tutorial.show();
        // Lets the work posted by show run before its advance button is looked up.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        View advance = tutorial.findViewById(R.id.sfi_button_advance);
        advance.performClick();
        advance.performClick(); // on the last of the two slides: finished
        // Only the last two entries are compared, so the order of start and show events doesn't
        // matter here. The first click moves to slide 1, and the second click ends the slide show.
        assertEquals(java.util.Arrays.asList("slide 1", "ended"), heard.subList(heard.size() - 2, heard.size()));
    }

    @Test
    public void contextualActionBarRunsOneModeAtATimeOnTheToolbar() {
        // A theme wrapper is used so the bar can resolve AppTheme attributes such as
        // actionModeStatusBarColor, which the plain activity doesn't supply.
        ContextualActionBar cab = new ContextualActionBar(new android.view.ContextThemeWrapper(activity, R.style.AppTheme), null);
        cab.setShowHideBehavior(new StatusBarShowHideBehavior(activity.getWindow()));
        // Red is the colour the bar is expected to restore once the mode ends.
        activity.getWindow().setStatusBarColor(Color.RED);
        java.util.List<String> heard = new java.util.ArrayList<>();
        cab.startActionMode(new androidx.appcompat.view.ActionMode.Callback() {
            // Adds item id 7, the id that is clicked later to prove clicks reach this callback.
            public boolean onCreateActionMode(androidx.appcompat.view.ActionMode mode, android.view.Menu menu) { menu.add(0, 7, 0, "Copy"); return true; }
            public boolean onPrepareActionMode(androidx.appcompat.view.ActionMode mode, android.view.Menu menu) { return false; }
            public boolean onActionItemClicked(androidx.appcompat.view.ActionMode mode, android.view.MenuItem item) { heard.add("clicked " + item.getItemId()); return true; }
            public void onDestroyActionMode(androidx.appcompat.view.ActionMode mode) { heard.add("destroyed"); }
        });
        assertEquals(View.VISIBLE, cab.getVisibility());
        assertTrue(cab.isActionModeActive());
        // Gives the status bar colour change time to finish before it is read.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // The expected colour is the theme's actionModeStatusBarColor, falling back to black if
        // the attribute doesn't resolve.
        assertEquals(theme.ThemeUtils.resolveColor(cab.getContext(), R.attr.actionModeStatusBarColor, Color.BLACK), activity.getWindow().getStatusBarColor());
        cab.getMenu().performIdentifierAction(7, 0);
        assertTrue(cab.finishActionModeIfActive()); // what the back key does
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(Color.RED, activity.getWindow().getStatusBarColor());
        // A second finish finds no active mode and returns false, so the callback is destroyed
        // only once.
        assertFalse(cab.finishActionModeIfActive());
        assertEquals(java.util.Arrays.asList("clicked 7", "destroyed"), heard);
        assertEquals(View.GONE, cab.getVisibility());
    }

    @Test
    public void helpButtonIsA36dpSquareAndShowsItsTextInADialog() {
        activity.setTheme(R.style.AppTheme);
        HelpButton help = new HelpButton(activity, null);
        // AT_MOST 500 leaves the size to the button, and it must pick 36dp on each side.
        help.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.AT_MOST));
        // Converts 36dp to pixels with the display density and rounds up. At a density of 1 this
        // is 36.
        int side = (int) Math.ceil(36 * activity.getResources().getDisplayMetrics().density);
        assertEquals(side, help.getMeasuredWidth());
        assertEquals(side, help.getMeasuredHeight());
        help.showHelpResource(R.string.zoom_custom_dialog_title);
        // The latest dialog shown by Robolectric is cast to MaterialDialog, so a different dialog
        // type would fail the cast.
        com.afollestad.materialdialogs.MaterialDialog dialog = (com.afollestad.materialdialogs.MaterialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.zoom_custom_dialog_title), dialog.getContentView().getText().toString());
    }

    @Test
    public void pagerDotsFollowThePagerAndNewImagesFadeIn() {
        androidx.viewpager.widget.ViewPager pager = new androidx.viewpager.widget.ViewPager(activity);
        pager.setAdapter(new androidx.viewpager.widget.PagerAdapter() {
            public int getCount() { return 3; }
            public boolean isViewFromObject(View view, Object object) { return view == object; }
            // Each page is an empty View added to the pager. isViewFromObject then matches it by
            // identity.
            public Object instantiateItem(android.view.ViewGroup parent, int i) { View v = new View(activity); parent.addView(v); return v; }
            public void destroyItem(android.view.ViewGroup parent, int i, Object o) { parent.removeView((View) o); }
        });
        CircleIndicator dots = new CircleIndicator(activity, null);
        dots.setViewPager(pager);
        // Lays out a 60 by 20 area. The current dot is drawn white and the others grey.
        dots.layout(0, 0, 60, 20); // dots of radius 5 at x 10, 30, 50
        assertEquals(Color.WHITE, draw(dots).getPixel(10, 10));
        pager.setCurrentItem(2);
        // After moving to page 2, the first dot turns grey and the white dot moves to x 50.
        assertEquals(Color.GRAY, draw(dots).getPixel(10, 10));
        assertEquals(Color.WHITE, draw(dots).getPixel(50, 10));

        LayoutTransitioningImageView image = new LayoutTransitioningImageView(activity, null);
        image.setImageDrawable(new android.graphics.drawable.ColorDrawable(Color.RED));
        // Setting a drawable starts the image fully transparent. A second of looper time lets the
        // fade reach an alpha of 1.
        assertEquals(0f, image.getAlpha(), 0f);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(1f, image.getAlpha(), 0f);
    }

    @Test
    public void navigationDrawerPaintsThePrimaryColourBehindTheStatusBarInset() {
        android.content.Context themed = new android.view.ContextThemeWrapper(activity, R.style.AppTheme);
        SquidNavigationView nav = new SquidNavigationView(themed, null);
        androidx.core.view.ViewCompat.dispatchApplyWindowInsets(nav, new androidx.core.view.WindowInsetsCompat.Builder()
                .setSystemWindowInsets(androidx.core.graphics.Insets.of(0, 24, 0, 0)).build());
        assertEquals(24, nav.getPaddingTop());
        nav.layout(0, 0, 100, 100);
        Bitmap bitmap = draw(nav);
        // y 20 lies inside the 24-pixel inset and is painted primary. y 30 lies below it, where
        // nothing is drawn.
        assertEquals(themed.getColor(R.color.primary), bitmap.getPixel(50, 20));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(50, 30));
    }

    /**
     * Filled only through onEvent while this test object is registered with EventBus.
     */
    private final java.util.List<Object> taps = new java.util.ArrayList<>();

    /**
     * EventBus delivers events to public methods named onEvent on a registered object, matched by
     * the parameter's event type.
     */
    public void onEvent(events.UiTapEvent event) { taps.add(event); }

    @Test
    public void contentTurnsATapIntoATapEventOnlyInViewOnlyModeAndBoundedLayoutKeepsToItsMaximum() {
        de.greenrobot.event.EventBus.getDefault().register(this);
        ContentContainer content = new ContentContainer(activity, null);
        // The same tap is sent in LOADING and then in VIEW_ONLY. Only the VIEW_ONLY tap may
        // produce an event, so exactly one is expected.
        for (com.aldabex.take.notes.ui.UiModeInterface.UiMode mode : new com.aldabex.take.notes.ui.UiModeInterface.UiMode[]{
                com.aldabex.take.notes.ui.UiModeInterface.UiMode.LOADING, com.aldabex.take.notes.ui.UiModeInterface.UiMode.VIEW_ONLY}) {
            content.setUiMode(mode);
            // The down and up events share a down time and are 50 ms apart, which makes a single
            // short tap at (10, 10).
            long t = android.os.SystemClock.uptimeMillis();
            content.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
            content.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // no second tap
        }
        assertEquals(1, taps.size());

        // The maximum width is 50 pixels, below the 200-pixel EXACTLY spec it is measured with.
        BoundedLinearLayout bounded = new BoundedLinearLayout(activity, attrs("bounded_maxWidth", "50px"));
        bounded.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        assertEquals(50, bounded.getMeasuredWidth());
        // Only the width is capped; the height keeps the exact 200 it was given.
        assertEquals(200, bounded.getMeasuredHeight());
    }

    @Test
    public void noteNameTakesTheThemesIconColourAndShowsItsBackgroundOnlyWhenClickable() {
        android.content.Context themed = new android.view.ContextThemeWrapper(activity, R.style.AppTheme);
        // Inflated from its layout with a themed context so the theme's icon colour is applied,
        // which a bare constructor wouldn't do.
        NoteEditorName name = (NoteEditorName) android.view.LayoutInflater.from(themed).inflate(R.layout.note_editor_name, null);
        assertEquals(themed.getColor(R.color.grey_600), name.getCurrentTextColor());
        name.setClickable(true);
        // The background follows the clickable state: it is present while clickable and null after
        // clickable is turned off.
        assertTrue(name.getBackground() != null);
        name.setClickable(false);
        assertEquals(null, name.getBackground());
    }

    private static Bitmap draw(View v) {
        // The bitmap takes the view's current width and height, so the view must be laid out
        // first; a zero size makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        return bitmap;
    }
}
