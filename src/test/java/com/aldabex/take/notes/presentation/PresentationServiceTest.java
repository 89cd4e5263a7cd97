/*
 * Exercises PresentationService under Robolectric by publishing media routes to a fresh
 * MediaRouter, selecting them, and then checking three things: the window the service shows, its
 * foreground notification, and the services or activities it starts. Each test starts with the
 * process-wide router dropped and a newly created service. Each test ends with the service
 * destroyed and the router dropped again, so no route reaches the next test. selectScreenRoute
 * adds a shadow display, puts its id on a route and selects that route through selectRoute. A note
 * is connected by posting ConnectNoteEvent on the default EventBus, and the static isRunning and
 * isPresentingDocument report the service's state.
 */
package com.aldabex.take.notes.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.content.Context;
import android.content.IntentFilter;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.os.Parcel;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.mediarouter.media.MediaRouteSelector;

import com.afollestad.materialdialogs.MaterialDialog;
import com.aldabex.notes.data.RepoAccess;
import com.aldabex.take.notes.R;
import com.aldabex.take.notes.Screens;
import com.aldabex.take.notes.ui.NoteEditorActivity;
import com.aldabex.take.notes.ui.PageViewFragment;
import com.aldabex.take.notes.ui.utils.PageConfigUtils;
import com.google.android.gms.cast.CastDevice;
import android.hardware.display.DisplayManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.Display;
import android.view.View;

import androidx.mediarouter.media.MediaRouteDescriptor;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteProviderDescriptor;
import androidx.mediarouter.media.MediaRouter;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDisplayManager;

/** PresentationService on a media route whose presentation display is a Robolectric second display. */
@RunWith(RobolectricTestRunner.class)
public class PresentationServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Built fresh in startService; tests read the service's shadow through get() for its
     * foreground notification and stop state, and call startCommand to deliver a start command.
     */
    private ServiceController<PresentationService> controller;
    /**
     * Obtained only after dropRouter, so every test gets a new router instance.
     */
    private MediaRouter router;

    /** A second screen as a route provider publishes it: a route carrying the display's id. */
    private void selectScreenRoute(int displayFlags) {
        // addDisplay returns the new display's id, which the route carries as its presentation
        // display id so the service can be tied to that display.
        int id = ShadowDisplayManager.addDisplay("w1280dp-h720dp");
        Display display = context.getSystemService(DisplayManager.class).getDisplay(id);
        // The flags decide the path: most tests pass FLAG_PRESENTATION | FLAG_PRIVATE, while the
        // overlay-permission test passes 0.
        shadowOf(display).setFlags(displayFlags);
        selectRoute(context, "com.zennerix.mediarouter.provider.CATEGORY_SECONDARY_DISPLAY_ROUTE",
                new MediaRouteDescriptor.Builder("screen", "Meeting room screen").setPresentationDisplayId(id));
    }

    /** Publishes one route from a provider of providerContext's package, and selects it. */
    private void selectRoute(Context providerContext, String category, MediaRouteDescriptor.Builder route) {
        IntentFilter filter = new IntentFilter();
        filter.addCategory(category);
        // An anonymous provider with no overrides only carries the descriptor; providerContext
        // sets the package the router attributes it to, which the cast-button test makes
        // "android".
        MediaRouteProvider provider = new MediaRouteProvider(providerContext) { };
        provider.setDescriptor(new MediaRouteProviderDescriptor.Builder()
                .addRoute(route.addControlFilter(filter).build()).build());
        router.addProvider(provider);
        // Idling after addProvider lets the router publish the descriptor, so the new route is in
        // getRoutes before it is selected; it is taken as the last entry, index size - 1.
        shadowOf(Looper.getMainLooper()).idle();
        router.getRoutes().get(router.getRoutes().size() - 1).select();
        // The second idle runs the selection callbacks, so the service has reacted before the
        // caller asserts anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View shownWindow() {
        // Returns the most recently added window view, which after a screen route is selected is
        // the service's presentation window; with no window at all, get(-1) throws.
        java.util.List<View> views = android.view.WindowManagerGlobal.getInstance().getWindowViews();
        return views.get(views.size() - 1);
    }

    /** The router is one per process, over the platform's router, which each test renews: start and leave it unmade. */
    private static void dropRouter() throws ReflectiveOperationException {
        // Setting the static sGlobal to null leaves the router unmade, so the next getInstance
        // builds it anew against the current test's platform.
        java.lang.reflect.Field global = MediaRouter.class.getDeclaredField("sGlobal");
        global.setAccessible(true);
        global.set(null, null);
    }

    @Before
    public void startService() throws ReflectiveOperationException {
        dropRouter();
        router = MediaRouter.getInstance(context);
        // create() runs only onCreate; no start command is delivered unless a test calls
        // startCommand.
        controller = Robolectric.buildService(PresentationService.class).create();
    }

    @After
    public void stopService() throws ReflectiveOperationException {
        // The service is destroyed while the router still exists, and only then is the global
        // dropped.
        controller.destroy();
        dropRouter();
    }

    @Test
    public void selectedScreenShowsSplashThenTheConnectedNoteUnderAForegroundNotification() {
        selectScreenRoute(Display.FLAG_PRESENTATION | Display.FLAG_PRIVATE);
        assertTrue(PresentationService.isRunning());
        View window = shownWindow();
        // Before any note is connected only the splash is visible; the presentation view is
        // INVISIBLE, keeping its layout, not GONE.
        assertEquals(View.VISIBLE, window.findViewById(R.id.splash).getVisibility());
        assertEquals(View.INVISIBLE, window.findViewById(R.id.presentation).getVisibility());

        // The note's title and the route's name feed the notification's title and text, and
        // connecting adds a second action.
        EventBus.getDefault().post(new ConnectNoteEvent("n1", "Minutes"));
        assertTrue(PresentationService.isPresentingDocument("n1"));
        assertEquals(View.VISIBLE, window.findViewById(R.id.presentation).getVisibility());
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertEquals("Presenting Minutes", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Showing on Meeting room screen", notification.extras.getString(Notification.EXTRA_TEXT));
        // Per the next test, action 0 disconnects the screen and action 1 stops presenting the
        // note.
        assertEquals(2, notification.actions.length);
    }

    /** How many sampled pixels of the view, drawn as the screen shows it, are paper white and how many dark ink. */
    private static int[] paperAndInk(View view) {
        // Draws the view into a bitmap of its own size and samples every second pixel in both
        // directions, so a 100 x 100 view gives 2,500 samples. The view must be laid out, because
        // a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int[] counts = new int[2];
        for (int x = 0; x < bitmap.getWidth(); x += 2) {
            for (int y = 0; y < bitmap.getHeight(); y += 2) {
                int pixel = bitmap.getPixel(x, y);
                // Paper is exact opaque white only, and ink is opaque with every channel below 80;
                // tinted or antialiased pixels fall in neither count.
                if (pixel == Color.WHITE) counts[0]++;
                else if (Color.alpha(pixel) == 255 && Color.red(pixel) < 80 && Color.green(pixel) < 80 && Color.blue(pixel) < 80) counts[1]++;
            }
        }
        return counts;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aNoteOpenedWhileAScreenIsConnectedIsDrawnThereWithItsStrokes() {
        selectScreenRoute(Display.FLAG_PRESENTATION | Display.FLAG_PRIVATE);
        View shown = shownWindow().findViewById(R.id.presentation);
        android.content.pm.FeatureInfo touch = new android.content.pm.FeatureInfo(); // Robolectric's feature list is null
        touch.name = android.content.pm.PackageManager.FEATURE_TOUCHSCREEN;
        // Registers a touchscreen feature before the editor is built, so the package manager
        // reports one.
        shadowOf(context.getPackageManager()).addSystemAvailableFeature(touch);
        // No ConnectNoteEvent is posted here: the test expects opening an editor while the screen
        // is selected to make the presentation view visible by itself.
        NoteEditorActivity editor = Robolectric.buildActivity(NoteEditorActivity.class,
                NoteEditorActivity.createPageConfigIntent(context, null, null, PageConfigUtils.getDefaultPageConfig())).setup().get();
        Screens.settle(500);
        assertEquals(View.VISIBLE, shown.getVisibility());
        View page = ((PageViewFragment) editor.getSupportFragmentManager()
                .findFragmentById(R.id.page_view_fragment)).getPageViewContainer();
        long t = SystemClock.uptimeMillis();
        // One stroke shares downTime t: down at (40,60), six moves 100 ms apart stepping 20 px
        // right and 10 px down to (160,120), then up there at t + 800.
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 60, 0));
        for (int i = 1; i <= 6; i++) page.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, 40 + i * 20, 60 + i * 10, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, 160, 120, 0));

        // Waits up to 5 s for any ink on the screen's view, then requires paper samples above
        // width * height / 16. Since the samples number about a quarter of the pixels, that means
        // more than a quarter of them must be white; for 1280 x 720 px that is over 57,600 of
        // 230,400.
        Screens.idleUntil(() -> paperAndInk(shown)[1] > 0, 5000);
        assertTrue(paperAndInk(shown)[0] > shown.getWidth() * shown.getHeight() / 16);
    }

    @Test
    public void notificationStopsPresentingTheNoteThenDisconnectsTheScreen() throws Exception {
        selectScreenRoute(Display.FLAG_PRESENTATION | Display.FLAG_PRIVATE);
        EventBus.getDefault().post(new ConnectNoteEvent("n1", "Minutes"));
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();

        // send() only queues the PendingIntent; the idle that follows is what delivers it to the
        // service.
        notification.actions[1].actionIntent.send(); // stop presenting
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PresentationService.isPresentingDocument("n1"));
        notification = shadowOf(controller.get()).getLastForegroundNotification();
        // After stopping the note, the notification is rebuilt with the disconnect action alone,
        // now at index 0.
        assertEquals(1, notification.actions.length);

        notification.actions[0].actionIntent.send(); // disconnect
        shadowOf(Looper.getMainLooper()).idle();
        // The test expects disconnecting to put the router back on its default route and the
        // service to stop itself.
        assertTrue(router.getSelectedRoute().isDefault());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void withoutOverlayPermissionTheSettingsOpenAndTheScreenIsReleased() {
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(false);
        // Without overlay permission, the service is expected to open the permission settings,
        // release the route and stop itself instead of running.
        selectScreenRoute(0); // not a private presentation display: needs an overlay window

        assertFalse(PresentationService.isRunning());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                shadowOf((Application) context).getNextStartedActivity().getAction());
        assertTrue(router.getSelectedRoute().isDefault());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void startingFollowsTheSettingAndAnnouncesTheNote() {
        android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.pref_key_enable_presentation), false).commit();
        // With the enable preference false, startBlank reports false and starts no service.
        assertFalse(PresentationService.startBlank(context));
        assertEquals(null, shadowOf((Application) context).getNextStartedService());

        // Clearing the preferences brings back the default, under which start reports true and
        // queues the service's intent.
        android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
        assertTrue(PresentationService.start(context, "n1", "Minutes"));
        assertEquals(PresentationService.class.getName(),
                shadowOf((Application) context).getNextStartedService().getComponent().getClassName());
        selectScreenRoute(Display.FLAG_PRESENTATION | Display.FLAG_PRIVATE);
        // start only queued an intent; the presentation view shows only once a screen is selected
        // and that start command is delivered.
        controller.startCommand(0, 1);
        assertEquals(View.VISIBLE, shownWindow().findViewById(R.id.presentation).getVisibility());
    }

    private AppCompatActivity activity() {
        org.robolectric.android.controller.ActivityController<AppCompatActivity> activity =
                Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup runs onCreate, so the activity's views are built with the
        // app theme.
        activity.get().setTheme(R.style.AppTheme);
        return activity.setup().get();
    }

    @Test
    public void dialogConnectsTheNoteThenDisconnectsIt() {
        RepoAccess.NoteEntry note = new RepoAccess.NoteEntry();
        note.setId("n1");
        note.setName("Minutes");
        AppCompatActivity activity = activity();
        // Two passes with the same note: the first dialog offers to present and connects it, the
        // second offers to stop and disconnects it. Each pass uses its own tag so
        // findFragmentByTag returns that pass's fragment.
        for (int i = 0; i < 2; i++) {
            new PresentationDialogFactory(note).onCreateControllerDialogFragment()
                    .show(activity.getSupportFragmentManager(), "presentation" + i);
            shadowOf(Looper.getMainLooper()).idle();
            MaterialDialog dialog = (MaterialDialog) ((DialogFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag("presentation" + i)).getDialog();
            ListView list = dialog.getListView();
            // Row 0 is built straight from the adapter, because the list is never laid out and has
            // no child views to read.
            View item = list.getAdapter().getView(0, null, list);
            assertEquals(i == 0 ? "Present this note" : "Stop presenting this note",
                    ((TextView) item.findViewById(R.id.text)).getText().toString());
            list.performItemClick(item, 0, 0);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i == 0, PresentationService.isPresentingDocument("n1"));
        }
    }

    @Test
    public void castButtonStartsPresentingOnThisDevicesScreenInsteadOfTheChooser() {
        // A context reporting the package "android" makes the provider, and so its LIVE_VIDEO
        // route, appear to come from the platform.
        Context platform = new ContextWrapper(context) {
            @Override
            public String getPackageName() {
                return "android";
            }
        };
        selectRoute(platform, "android.media.intent.category.LIVE_VIDEO",
                new MediaRouteDescriptor.Builder("wifi-display", "Living room TV"));
        PresentationMediaRouteActionProvider provider = new PresentationMediaRouteActionProvider(activity());
        provider.setRouteSelector(new MediaRouteSelector.Builder()
                .addControlCategory("android.media.intent.category.LIVE_VIDEO").build());
        boolean[] started = {false};
        provider.setOnStartPresentationListener(() -> started[0] = true);
        // Creates the MediaRouteButton that getMediaRouteButton returns below.
        provider.onCreateActionView();

        // showDialog returning false means no chooser opened; the start listener ran instead,
        // setting started[0].
        assertFalse(provider.getMediaRouteButton().showDialog());
        assertTrue(started[0]);
    }

    @Test
    public void castReceiverRouteStartsTheRemoteDisplayService() {
        Parcel parcel = Parcel.obtain();
        parcel.writeString("receiver-1");
        parcel.writeString("Kitchen TV");
        // Rewinds the parcel so createFromParcel reads the two strings from the start.
        parcel.setDataPosition(0);
        Bundle extras = new Bundle();
        extras.putParcelable("com.google.android.gms.cast.EXTRA_CAST_DEVICE", CastDevice.CREATOR.createFromParcel(parcel));
        // This route is in the same category as the screen routes but carries a CastDevice in its
        // extras and no presentation display id. For such a route, the start command is expected
        // to start GoogleCastRemoteDisplayPresentationService.
        selectRoute(context, "com.zennerix.mediarouter.provider.CATEGORY_SECONDARY_DISPLAY_ROUTE",
                new MediaRouteDescriptor.Builder("cast", "Kitchen TV").setExtras(extras));

        controller.startCommand(0, 1);
        assertEquals(GoogleCastRemoteDisplayPresentationService.class.getName(),
                shadowOf((Application) context).getNextStartedService().getComponent().getClassName());
    }
}
