/*
 * Shows a fullscreen overlay window on the display of the selected secondary or live-video media
 * route, with the splash view when no note id is set and the page view when one is, and holds a
 * foreground notification while a display is in use. Static fields hold the note and display id so
 * other classes can query state without binding. start stores the note before starting;
 * onStartCommand re-posts it as ConnectNoteEvent and connects to the route's display or a Cast
 * remote display. onDestroy clears the state, removes the overlay and releases the route.
 */
package com.aldabex.take.notes.presentation;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.app.NotificationCompat;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.CastRemoteDisplayLocalService;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.ConnectionResult;
import com.aldabex.take.notes.R;
import com.aldabex.take.notes.application.HeadlessMainActivity;
import com.aldabex.take.notes.ui.NoteEditorActivity;
import com.aldabex.take.notes.utils.AnalyticsEvents;
import com.aldabex.take.notes.utils.DebugFlags;

import events.ActivityResumedEvent;
import de.greenrobot.event.EventBus;

public class PresentationService extends Service {

    private static final String LOG_TAG = PresentationService.class.getSimpleName();

    /**
     * INVALID_DISPLAY marks that no overlay is shown; isRunning compares displayId against it.
     */
    @TargetApi(23)
    private static final int NO_DISPLAY = android.view.Display.INVALID_DISPLAY;

    /**
     * Class name of the last resumed activity, used as the notification's tap target when no note
     * is presented.
     */
    private static String targetActivityClassName = null;
    /**
     * Set in showOnDisplay only after the overlay permission check passes; reset before a re-show
     * and in onDestroy.
     */
    private static int displayId = NO_DISPLAY;
    /**
     * Set by start and ConnectNoteEvent, cleared by DisconnectNoteEvent and onDestroy; non-null
     * selects the page view over the splash and adds the stop-presentation notification action.
     */
    private static String presentedNoteId = null;
    private static String presentedNoteTitle = null;

    // Router variables
    MediaRouter router;
    /**
     * Registered in onCreate with the service's selector and removed in onDestroy.
     */
    private ServiceRouterCallback routerCallback;

    /**
     * The notification's two actions: "disconnect" releases the route (or stops), "stop
     * presentation" disconnects the note, which the service logs as a stop from the notification.
     */
    private final BroadcastReceiver notificationActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The only other action registered in onCreate is DISCONNECT, which falls through to
            // releaseRouteOrStop.
            if ("com.aldabex.take.notes.STOP_PRESENTATION".equals(intent.getAction())) {
                EventBus.getDefault().post(new DisconnectNoteEvent(null));
            } else {
                releaseRouteOrStop();
            }
        }
    };

    // UI variables
    private WindowManager windowManager;
    /**
     * Root of the inflated layout added to the window manager; removeOverlay nulls both fields
     * after removing it.
     */
    private FrameLayout overlayLayout;
    private PresentationPageView pageView;
    private ImageView splashView;

    /**
     * Fullscreen opaque window at the origin, with the window type chosen for the display.
     */
    private static WindowManager.LayoutParams createOverlayLayoutParams(Display display) {
        return new WindowManager.LayoutParams(
                // Size: fullscreen
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                // Coordinates: upper left (0, 0)
                0, 0,
                getWindowType(display),
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                PixelFormat.OPAQUE);
    }

    /**
     * showOnDisplay checks the draw-over-apps permission only for these two types; a private
     * presentation or toast window goes ahead without the check.
     */
    private static boolean needsOverlayPermission(Display display) {
        int type = getWindowType(display);
        return type == WindowManager.LayoutParams.TYPE_SYSTEM_ALERT ||
                type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
    }

    /**
     * Returns the window type based on the device and current display.
     */
    private static int getWindowType(Display display) {
        // A display with both FLAG_PRIVATE and FLAG_PRESENTATION gets a private presentation
        // window; otherwise the type follows the API level: APPLICATION_OVERLAY from 26,
        // SYSTEM_ALERT on 25, TOAST below.
        if (isPresentationDisplay(display)) {
            return WindowManager.LayoutParams.TYPE_PRIVATE_PRESENTATION;
        } else if (Build.VERSION.SDK_INT >= 26) {
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (Build.VERSION.SDK_INT >= 25) {
            return WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        } else {
            return WindowManager.LayoutParams.TYPE_TOAST;
        }
    }

    public static String getCurrentNoteId() {
        return presentedNoteId;
    }

    /**
     * True when the route's presentation display is the one holding the overlay; a route without a
     * presentation display gives false.
     */
    public static boolean isPresentingOnDisplay(MediaRouter.RouteInfo routeInfo) {
        Display display = routeInfo.getPresentationDisplay();
        return display != null && displayId == display.getDisplayId();
    }

    /**
     * Running here means an overlay display is assigned, not merely that the service exists.
     */
    public static boolean isRunning() {
        return displayId != NO_DISPLAY;
    }

    /**
     * A null argument gives false.
     */
    public static boolean isPresentingDocument(String noteId) {
        return presentedNoteId != null && presentedNoteId.equals(noteId);
    }

    /**
     * Support is the user's preference, falling back to the resource default when it is unset.
     */
    public static boolean isSupported(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String prefKey = context.getString(R.string.pref_key_enable_presentation);
        boolean prefDefault = context.getResources().getBoolean(R.bool.pref_default_enable_presentation);
        return preferences.getBoolean(prefKey, prefDefault);
    }

    private static boolean isPresentationDisplay(Display display) {
        // Both bits must be set; e.g. a display with only FLAG_PRESENTATION fails the test.
        int flag = android.view.Display.FLAG_PRIVATE | android.view.Display.FLAG_PRESENTATION;
        return (display.getFlags() & flag) == flag;
    }

    public static boolean isPresentationRoute(MediaRouter.RouteInfo routeInfo) {
        // All four must hold: the route is selected, it is not the default, its provider's package
        // is "android", and LIVE_VIDEO is supported.
        return routeInfo.isSelected()
                && !routeInfo.isDefault()
                && "android".equals(routeInfo.getProvider().getPackageName())
                && routeInfo.supportsControlCategory("android.media.intent.category.LIVE_VIDEO");
    }

    public static void stopService(Context context) {
        context.stopService(new Intent(context, PresentationService.class));
    }

    /**
     * Starts with no note stored by this call, so the overlay shows the splash view unless a note
     * is already set.
     */
    public static boolean startBlank(Context context) {
        if (isSupported(context)) {
            context.startService(new Intent(context, PresentationService.class));
            return true;
        } else {
            return false;
        }
    }

    /**
     * The note goes into the static fields before the service starts, so onStartCommand can
     * re-post it as ConnectNoteEvent.
     */
    public static boolean start(Context context, String noteId, String noteName) {
        if (isSupported(context)) {
            presentedNoteId = noteId;
            presentedNoteTitle = noteName;
            context.startService(new Intent(context, PresentationService.class));

            return true;
        } else {
            return false;
        }
    }

    /**
     * Indicates whether this device supports Play Services.
     */
    private boolean isPlayServicesAvailable() {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;
    }

    /**
     * The WindowManager comes from the display context, so addView in showPresentation places the
     * window on that display, while views inflated through the wrapper get the app theme.
     */
    private Context createDisplayContext2(Display display) {
        Context appContext = createDisplayContext(display);
        final WindowManager windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        // Themed wrapper that hands out the display's own WindowManager.
        return new ContextThemeWrapper(appContext, R.style.Theme_Papyrus) {
            @Override
            public Object getSystemService(String name) {
                if (Context.WINDOW_SERVICE.equals(name)) {
                    return windowManager;
                }
                return super.getSystemService(name);
            }
        };
    }

    /**
     * Create and add the presentation window.
     *
     * @param display the display to present on
     */
    private void showPresentation(Display display) {
        // Get a context for the display
        Context displayContext = createDisplayContext2(display);

        LayoutInflater inflater = LayoutInflater.from(displayContext);
        // Kept so removeOverlayView later removes the view from this same window manager.
        windowManager = (WindowManager) displayContext.getSystemService(WINDOW_SERVICE);

        // Inflate the overlay view
        overlayLayout = (FrameLayout) inflater.inflate(R.layout.presentation, null);
        // Both views stay null-checked in showPresentationView and showSplashView, which may run
        // before any overlay exists.
        splashView = overlayLayout.findViewById(R.id.splash);
        pageView = overlayLayout.findViewById(R.id.presentation);

        // A failed addView is only logged; the view fields stay set and displayId was already
        // assigned by showOnDisplay.
        try {
            // Show the overlay on the display
            windowManager.addView(overlayLayout, createOverlayLayoutParams(display));
        } catch (Throwable t) {
            AnalyticsEvents.logException(t);
        }
    }

    private void showPresentationView() {
        if (splashView != null && pageView != null) {
            pageView.setVisibility(View.VISIBLE);
            splashView.setVisibility(View.INVISIBLE);
        }
    }

    private void showSplashView() {
        if (splashView != null && pageView != null) {
            splashView.setVisibility(View.VISIBLE);
            pageView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Dismiss overlays and clear references.
     */
    private void removeOverlay() {
        removeOverlayView();

        // In any case, null out view references
        overlayLayout = null;
        windowManager = null;
    }

    /**
     * Stops the service or releases the current live video route.
     */
    private void releaseRouteOrStop() {
        // Make sure to stop service if current route is local live video
        if (isPresentationRoute(router.getSelectedRoute())) {
            stopSelf();
        }
        // Otherwise, select fallback route
        else {
            // Unselecting with the DISCONNECTED reason moves the router off this route; while the
            // callback is still registered, onRouteUnselected then calls stopSelf.
            router.unselect(MediaRouter.UNSELECT_REASON_DISCONNECTED);
        }
    }

    /**
     * Removes overlay layout.
     */
    private void removeOverlayView() {
        // Guarded so a call with no overlay added, or a second call after removeOverlay, does
        // nothing.
        if (windowManager != null && overlayLayout != null) {
            try {
                windowManager.removeView(overlayLayout);
            } catch (Throwable t) {
                AnalyticsEvents.logException(t);
            }
        }
    }

    /**
     * Tap target priority: the presented note's editor, then the last resumed activity, then the
     * headless main activity.
     */
    public Notification createNotification() {
        Intent intent;
        if (presentedNoteId != null) {
            intent = NoteEditorActivity.createOpenIntent(this, presentedNoteId);
        } else if (targetActivityClassName != null) {
            intent = new Intent();
            intent.setClassName(this, targetActivityClassName);
        } else {
            intent = new Intent(this, HeadlessMainActivity.class);
        }
        // SINGLE_TOP plus CLEAR_TOP brings an existing instance of the target forward instead of
        // stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // A null or empty title shows the untitled string.
        String noteTitle = TextUtils.isEmpty(presentedNoteTitle)
                ? getString(R.string.untitled_note)
                : presentedNoteTitle;

        // The content text names the selected route; setOngoing keeps the notification from being
        // swiped away while presenting.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "presentation")
                .setSmallIcon(R.drawable.ic_app_icon_white_24dp)
                .setContentTitle(presentedNoteId != null
                        ? getString(R.string.presentation_notification_title, noteTitle)
                        : getString(R.string.casting_notification_title))
                .setContentText(getString(R.string.presentation_notification_text, router.getSelectedRoute().getName()))
                .setContentIntent(PendingIntent.getActivity(this, R.id.cast_notification_id, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setOngoing(true)
                .setOnlyAlertOnce(true);

        // Package-restricted broadcast caught by notificationActionReceiver, which releases the
        // route or stops the service.
        Intent stopCastingIntent = new Intent("com.aldabex.take.notes.DISCONNECT");
        stopCastingIntent.setPackage(getPackageName());
        builder.addAction(R.drawable.ic_stat_action_close_24dp,
                getString(R.string.cast_notification_disconnect),
                PendingIntent.getBroadcast(this,
                        R.id.center,
                        stopCastingIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        // The stop-presentation action is added only while a note is presented.
        if (presentedNoteId != null) {
            Intent stopPresentationIntent = new Intent("com.aldabex.take.notes.STOP_PRESENTATION");
            stopPresentationIntent.setPackage(getPackageName());
            builder.addAction(R.drawable.ic_stat_action_presentation_off_24dp,
                    getString(R.string.presentation_notification_action_stop_presentation),
                    PendingIntent.getBroadcast(this,
                            R.id.center_horizontal,
                            stopPresentationIntent,
                            PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }

        return builder.build();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Priority 100 delivers events to this subscriber ahead of lower-priority subscribers of
        // the same type.
        EventBus bus = EventBus.getDefault();
        // Removed again by unregister(this) in onDestroy.
        bus.register(this, 100);

        IntentFilter actions = new IntentFilter("com.aldabex.take.notes.DISCONNECT");
        actions.addAction("com.aldabex.take.notes.STOP_PRESENTATION");
        // From API 33 the receiver is registered as not exported; the notification intents set
        // this package so they still reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(notificationActionReceiver, actions, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(notificationActionReceiver, actions);
        }

        router = MediaRouter.getInstance(getApplicationContext());
        routerCallback = new ServiceRouterCallback();

        // Selector covering secondary display routes and live video, plus the Cast category for
        // this app's remote display id when Play Services is available.
        MediaRouteSelector.Builder selectorBuilder = new MediaRouteSelector.Builder();
        selectorBuilder.addControlCategory("com.zennerix.mediarouter.provider.CATEGORY_SECONDARY_DISPLAY_ROUTE");
        selectorBuilder.addControlCategory("android.media.intent.category.LIVE_VIDEO");

        if (isPlayServicesAvailable()) {
            String appId = getString(R.string.cast_remote_display_app_id);
            String category = CastMediaControlIntent.categoryForCast(appId);
            selectorBuilder.addControlCategory(category);
        }

        MediaRouteSelector routeSelector = selectorBuilder.build();
        // The callback fires only for routes matching this selector.
        router.addCallback(routeSelector, routerCallback);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        unregisterReceiver(notificationActionReceiver);

        // Clearing displayId before posting the refresh event makes isPresentingOnDisplay false
        // when route buttons re-check their selector.
        if (PresentationService.isRunning()) {
            displayId = NO_DISPLAY;
            removeOverlay();
            // Send out a refresh event so route buttons update
            EventBus.getDefault().post(new PresentationRefreshEvent());
        }
        // Passing true also removes the notification.
        stopForeground(true);

        presentedNoteId = null;
        presentedNoteTitle = null;

        // Release this service from the selected route
        router.removeCallback(routerCallback);
        // The callback was removed just before, so this unselect does not lead back into
        // onRouteUnselected and stopSelf.
        releaseRouteOrStop();

        super.onDestroy();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(ConnectNoteEvent event) {
        if (DebugFlags.DEBUG) Log.d(LOG_TAG, "onStartNotePresentationEvent: " + event.noteId);

        // Same note as already presented: nothing extra to do
        if (presentedNoteId != null && presentedNoteId.equals(event.noteId)) {
        }

        // Storing the note switches to the page view and rebuilds the notification; with no
        // overlay yet, the views are null and updateForeground returns early, so only the fields
        // change.
        presentedNoteId = event.noteId;
        presentedNoteTitle = event.noteName;

        updateVisibleView();
        updateForeground();

        AnalyticsEvents.logEventParam("Presentation", "start", "");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Re-announce the note to present, if any
        if (presentedNoteId != null) {
            EventBus.getDefault().post(new ConnectNoteEvent(presentedNoteId, presentedNoteTitle));
        }

        connectToCastDisplay();

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Called when currently active route accepts live video.
     *
     * @param display the display to present on
     */
    void showOnDisplay(Display display) {
        // Remove overlay if already showing
        if (isRunning()) {
            // Clearing displayId first leaves the service not running if the permission check
            // below returns early.
            displayId = NO_DISPLAY;
            removeOverlay();
        }

        // Example: on API 26 or later with a display lacking the presentation flags, the type is
        // APPLICATION_OVERLAY; without permission the settings screen opens,
        // OverlayPermissionDeniedEvent is posted, and its handler releases the route or stops.
        if (needsOverlayPermission(display) && !Settings.canDrawOverlays(this)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            // The package URI points the settings screen at this app.
            intent.setData(Uri.parse("package:" + getPackageName()));
            // NEW_TASK is required to start an activity from a service context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
            } catch (Exception e) {
                AnalyticsEvents.logException(e);
            }

            EventBus.getDefault().post(new OverlayPermissionDeniedEvent());
            return;
        }

        // Set before the window is added so updateForeground sees the service as running.
        displayId = display.getDisplayId();

        showPresentation(display);
        updateVisibleView();
        updateForeground();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(DisconnectNoteEvent event) {
        if (DebugFlags.DEBUG) Log.d(LOG_TAG, "onStopNotePresentationEvent: " + event.noteId);

        // Clearing the note switches the overlay back to the splash view and rebuilds the
        // notification without the stop-presentation action.
        presentedNoteId = null;
        presentedNoteTitle = null;

        updateVisibleView();
        updateForeground();

        AnalyticsEvents.logEventParam("Presentation", "stop", event.noteId == null ? "notification" : "note");
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(ActivityResumedEvent event) {
        // Remembered as the notification's tap target; updateForeground rebuilds the notification
        // only while running.
        targetActivityClassName = event.activityClassName;
        updateForeground();
    }

    private void updateVisibleView() {
        if (presentedNoteId != null) {
            showPresentationView();
        } else {
            showSplashView();
        }
    }

    private void updateForeground() {
        // Foreground state is taken only once a display holds the overlay.
        if (!PresentationService.isRunning()) {
            return;
        }
        // The same id on each call, so later calls replace the existing notification.
        startForeground(R.id.cast_notification_id, createNotification());
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(OverlayPermissionDeniedEvent event) {
        // Reached after showOnDisplay finds the overlay permission missing.
        releaseRouteOrStop();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Used only as a started service; binding returns no interface.
        return null;
    }

    /**
     * onRouteSelected presents on the route's display when the route is selected, is not the
     * default and has a presentation display. onRouteUnselected always stops the service.
     */
    private class ServiceRouterCallback extends MediaRouter.Callback {
        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo info) {
            if (info.isSelected() && !info.isDefault()) {
                // If the route has a presentation display, show presentation on it.
                if (info.getPresentationDisplay() != null) {
                    showOnDisplay(info.getPresentationDisplay());
                }
            }
        }

        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo info, int reason) {
            stopSelf();
        }
    }

    private void connectToCastDisplay() {
        // Uses the presentation display when there is one. Otherwise, if a CastDevice can be read
        // from the route's extras, starts the Cast remote display service with the app id, config
        // preset 1 and this notification. If neither applies, nothing happens.
        MediaRouter.RouteInfo routeInfo = router.getSelectedRoute();
        if (routeInfo.isSelected() && !routeInfo.isDefault()) {
            Display display = routeInfo.getPresentationDisplay();
            if (display != null) {
                showOnDisplay(display);
            } else {
                CastDevice device = CastDevice.getFromBundle(routeInfo.getExtras());
                if (device != null) {
                    CastRemoteDisplayLocalService.NotificationSettings notificationSettings =
                            new CastRemoteDisplayLocalService.NotificationSettings.Builder().setNotification(createNotification()).build();
                    CastRemoteDisplayLocalService.Options sessionOptions = new CastRemoteDisplayLocalService.Options();
                    sessionOptions.setConfigPreset(1);

                    CastRemoteDisplayLocalService.startService(
                            getApplicationContext(),
                            GoogleCastRemoteDisplayPresentationService.class,
                            getString(R.string.cast_remote_display_app_id),
                            device,
                            sessionOptions,
                            notificationSettings,
                            GoogleCastRemoteDisplayPresentationService.createCallback());
                }
            }
        }
    }

}
