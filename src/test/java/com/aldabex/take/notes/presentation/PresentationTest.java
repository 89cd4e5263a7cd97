/*
 * Checks that PresentationPageView, inflated on a Robolectric second display, fits the relayed
 * page size inside the display and draws the relayed drawers in layer order. The page size and
 * drawers are posted as sticky events on the default EventBus before the window is added, so they
 * are already there when the view is attached. clearStickyEvents removes them after each test so
 * they reach no later test sharing the bus. Native graphics mode makes the drawn bitmap hold real
 * pixels.
 */
package com.aldabex.take.notes.presentation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.display.DisplayManager;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;


import com.aldabex.take.notes.R;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDisplayManager;

/** Presenting on a second screen, on a display from Robolectric's display manager. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PresentationTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void clearStickyEvents() {
        // Sticky events stay on the default bus for the whole process, so without this they would
        // reach later tests.
        EventBus.getDefault().removeAllStickyEvents();
    }

    private Display secondDisplay() {
        // The mdpi qualifier makes 1 dp equal 1 px, so the display is 1280 x 720 pixels, the same
        // size measured below.
        int id = ShadowDisplayManager.addDisplay("w1280dp-h720dp-mdpi");
        return context.getSystemService(DisplayManager.class).getDisplay(id);
    }

    @Test
    public void pageViewOnTheSecondDisplayMirrorsTheRelayedDrawersAtThePageAspect() {
        // The display context is wrapped in the app theme, so the layout inflates with that theme
        // and the second display's resources.
        Context display = new ContextThemeWrapper(context.createDisplayContext(secondDisplay()), R.style.Theme_Papyrus);
        View window = LayoutInflater.from(display).inflate(R.layout.presentation, null);
        PresentationPageView page = window.findViewById(R.id.presentation);
        // Made visible by hand, since no service is here to swap the splash for the page.
        page.setVisibility(View.VISIBLE);
        // what the editor relays from its own page view: the page size, then each layer's drawer
        PresentationDrawer background = canvas -> canvas.drawColor(Color.YELLOW);
        PresentationDrawer tool = canvas -> canvas.drawRect(0, 0, 10, 10, new android.graphics.Paint());
        // A 400 x 300 page size, a 4:3 aspect.
        EventBus.getDefault().postSticky(new ResourcePair(400, 300));
        EventBus.getDefault().postSticky(new DrawerRef(background));
        EventBus.getDefault().postSticky(new DrawerHolder(tool));

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.TYPE_PRIVATE_PRESENTATION);
        // Added as a private presentation window through the display context's own WindowManager,
        // then measured and laid out at the display's size by hand.
        display.getSystemService(WindowManager.class).addView(window, params);
        shadowOf(Looper.getMainLooper()).idle();
        window.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 1280, 720);

        // Height is the limit: 720 * 4 / 3 = 960 wide, leaving 320 px across, while 1280 wide
        // would need 960 high.
        assertEquals(960, page.getWidth()); // 4:3 inside 1280 x 720
        assertEquals(720, page.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(960, 720, Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(bitmap));
        assertEquals(Color.YELLOW, bitmap.getPixel(500, 400)); // background (splash layer)
        // A default Paint fills opaque black; the tool's 10 x 10 square drawn over the yellow
        // background shows the tool layer is drawn last.
        assertEquals(Color.BLACK, bitmap.getPixel(5, 5)); // live tool, on top
    }
}
