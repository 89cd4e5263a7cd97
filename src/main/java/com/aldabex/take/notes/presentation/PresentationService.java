package com.aldabex.take.notes.presentation;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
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

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.common.ConnectionResult;
import com.aldabex.take.notes.R;
import com.aldabex.take.notes.application.HeadlessMainActivity;
import com.aldabex.take.notes.ui.NoteEditorActivity;
import com.aldabex.take.notes.utils.AnalyticsEvents;
import com.aldabex.take.notes.utils.DebugFlags;

import events.ActivityResumedEvent;

import x.k_2;
import de.greenrobot.event.EventBus;

/**
 * Shows one full-screen overlay on a route's display. Presentation state is static so other
 * classes can read it without binding; onBind returns null.
 */
public class PresentationService extends Service {

    private static final String LOG_TAG = PresentationService.class.getSimpleName();

    @TargetApi(23)
    private static final int NO_DISPLAY = android.view.Display.INVALID_DISPLAY;

    private static String targetActivityClassName = null;
    /**
     * This stays NO_DISPLAY whenever no overlay is shown, and isPresenting depends on that.
     */
    private static int displayId = NO_DISPLAY;
    private static String presentedNoteId = null;
    private static String presentedNoteTitle = null;

    // Router variables
    c1.v_2 router;
    private ServiceRouterCallback routerCallback;

    // UI variables
    private WindowManager windowManager;
    private FrameLayout overlayLayout;
    private PresentationPageView pageView;
    private ImageView splashView;

    /**
     * Opaque, hardware-accelerated, full-screen window at (0, 0). Its type comes from
     * getWindowType.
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

    private static boolean needsOverlayPermission(Display display) {
        int type = getWindowType(display);
        // showOnDisplay asks for the overlay permission only for these two window types.
        return type == WindowManager.LayoutParams.TYPE_SYSTEM_ALERT ||
                type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
    }

    /**
     * Returns the window type based on the device and current display.
     */
    private static int getWindowType(Display display) {
        // A display with both private and presentation flags gets a presentation window. Otherwise
        // the type depends on API level: 26 and up get TYPE_APPLICATION_OVERLAY, 25 gets
        // TYPE_SYSTEM_ALERT, and older levels get TYPE_TOAST.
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

    public static String getPresentedNoteId() {
        return presentedNoteId;
    }

    public static boolean isPresentingOnDisplay(c1.v_2.i_2 routeInfo) {
        Display display = routeInfo.p();
        // True only when the route has a display and that display is the one currently shown on.
        return display != null && displayId == display.getDisplayId();
    }

    public static boolean isPresenting() {
        return displayId != NO_DISPLAY;
    }

    public static boolean isPresentingNote(String noteId) {
        return presentedNoteId != null && presentedNoteId.equals(noteId);
    }

    public static boolean isPresentationEnabled(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String prefKey = context.getString(R.string.pref_key_enable_presentation);
        boolean prefDefault = context.getResources().getBoolean(R.bool.pref_default_enable_presentation);
        return preferences.getBoolean(prefKey, prefDefault);
    }

    private static boolean isPresentationDisplay(Display display) {
        int flag = android.view.Display.FLAG_PRIVATE | android.view.Display.FLAG_PRESENTATION;
        // Both flags must be set; either one alone gives false.
        return (display.getFlags() & flag) == flag;
    }

    public static boolean isLocalLiveVideoRoute(c1.v_2.i_2 routeInfo) {
        // All four must hold: D() is true, w() is false, the provider's r().d() is "android", and
        // LIVE_VIDEO is supported.
        return routeInfo.D()
                && !routeInfo.w()
                && "android".equals(routeInfo.r().d())
                && routeInfo.K("android.media.intent.category.LIVE_VIDEO");
    }

    public static void stopService(Context context) {
        context.stopService(new Intent(context, PresentationService.class));
    }

    public static boolean startIfEnabled(Context context) {
        if (isPresentationEnabled(context)) {
            context.startService(new Intent(context, PresentationService.class));
            return true;
        } else {
            return false;
        }
    }

    /**
     * The note is stored before the service starts so onStartCommand can re-announce it. When
     * presentation is disabled, nothing is stored and false is returned.
     */
    public static boolean startPresentation(Context context, String noteId, String noteName) {
        if (isPresentationEnabled(context)) {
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
        return l5.e_2.m().g(this) == ConnectionResult.SUCCESS;
    }

    /**
     * Themes the display context and hands out that display's WindowManager, so inflated views and
     * addView both target the same display.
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
        windowManager = (WindowManager) displayContext.getSystemService(WINDOW_SERVICE);

        // Inflate the overlay view
        overlayLayout = (FrameLayout) inflater.inflate(R.layout.presentation, null);
        splashView = overlayLayout.findViewById(R.id.splash);
        pageView = overlayLayout.findViewById(R.id.presentation);

        // A failed addView is logged and not rethrown, and the view fields remain set.
        try {
            // Show the overlay on the display
            windowManager.addView(overlayLayout, createOverlayLayoutParams(display));
        } catch (Throwable t) {
            AnalyticsEvents.logException(t);
        }
    }

    private void showPresentationView() {
        // Both views exist only after showPresentation; before that this does nothing.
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
        // removeOverlayView acts only while both fields are set, so after they are nulled a second
        // call does nothing.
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
        if (isLocalLiveVideoRoute(router.m())) {
            stopSelf();
        }
        // Otherwise, select fallback route
        else {
            router.w(1);
        }
    }

    /**
     * Removes overlay layout.
     */
    private void removeOverlayView() {
        if (windowManager != null && overlayLayout != null) {
            try {
                windowManager.removeView(overlayLayout);
            } catch (Throwable t) {
                AnalyticsEvents.logException(t);
            }
        }
    }

    /**
     * The tap opens the presented note if there is one, else the last resumed activity, else
     * HeadlessMainActivity. A null or empty title falls back to untitled_note.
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
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        String noteTitle = TextUtils.isEmpty(presentedNoteTitle)
                ? getString(R.string.untitled_note)
                : presentedNoteTitle;

        k_2.d_2 builder = new k_2.d_2(this, "presentation")
                .q(R.drawable.ic_app_icon_white_24dp)
                .i(presentedNoteId != null
                        ? getString(R.string.presentation_notification_title, noteTitle)
                        : getString(R.string.casting_notification_title))
                .h(getString(R.string.presentation_notification_text, router.m().m()))
                .g(PendingIntent.getActivity(this, R.id.cast_notification_id, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT))
                .n(true)
                .m(true);

        // Each action broadcast is limited to this package. The separate R.id request codes keep
        // the PendingIntents distinct, and FLAG_CANCEL_CURRENT replaces any earlier ones.
        Intent stopCastingIntent = new Intent("com.aldabex.take.notes.DISCONNECT");
        stopCastingIntent.setPackage(getPackageName());
        builder.a(R.drawable.ic_stat_action_close_24dp,
                getString(R.string.cast_notification_disconnect),
                PendingIntent.getBroadcast(this,
                        R.id.center,
                        stopCastingIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT));

        // The stop-presentation action appears only while a note is presented.
        if (presentedNoteId != null) {
            Intent stopPresentationIntent = new Intent("com.aldabex.take.notes.STOP_PRESENTATION");
            stopPresentationIntent.setPackage(getPackageName());
            builder.a(R.drawable.ic_stat_action_presentation_off_24dp,
                    getString(R.string.presentation_notification_action_stop_presentation),
                    PendingIntent.getBroadcast(this,
                            R.id.center_horizontal,
                            stopPresentationIntent,
                            PendingIntent.FLAG_CANCEL_CURRENT));
        }

        return builder.b();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus bus = EventBus.getDefault();
        // Removed again by unregister(this) in onDestroy.
        bus.register(this, 100);

        router = c1.v_2.i(getApplicationContext());
        routerCallback = new ServiceRouterCallback();

        // Matches secondary-display and LIVE_VIDEO routes. The remote display category for
        // cast_remote_display_app_id is added only when the check returns SUCCESS.
        c1.u_2.a_2 selectorBuilder = new c1.u_2.a_2();
        selectorBuilder.b("com.zennerix.mediarouter.provider.CATEGORY_SECONDARY_DISPLAY_ROUTE");
        selectorBuilder.b("android.media.intent.category.LIVE_VIDEO");

        if (isPlayServicesAvailable()) {
            String appId = getString(R.string.cast_remote_display_app_id);
            String category = j5.a_2.a(appId);
            selectorBuilder.b(category);
        }

        c1.u_2 routeSelector = selectorBuilder.d();
        router.a(routeSelector, routerCallback);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);

        if (PresentationService.isPresenting()) {
            // displayId is cleared before the refresh event, so buttons that call
            // isPresentingOnDisplay see no active display.
            displayId = NO_DISPLAY;
            removeOverlay();
            // Send out a refresh event so route buttons update
            EventBus.getDefault().post(new PresentationRefreshEvent());
        }
        stopForeground(true);

        // The static note is cleared so a later start does not re-announce it.
        presentedNoteId = null;
        presentedNoteTitle = null;

        // Release this service from the selected route
        router.q(routerCallback);
        releaseRouteOrStop();

        super.onDestroy();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(ConnectNoteEvent event) {
        if (DebugFlags.DEBUG) Log.d(LOG_TAG, "onStartNotePresentationEvent: " + event.noteId);

        // Same note as already presented: nothing extra to do
        if (presentedNoteId != null && presentedNoteId.equals(event.noteId)) {
        }

        // updateForeground does nothing here unless a display is already in use.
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
            // Every start, including repeat starts, re-posts the stored note and then retries the
            // connection.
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
        if (isPresenting()) {
            displayId = NO_DISPLAY;
            removeOverlay();
        }

        // Without the permission, the settings screen is opened (NEW_TASK is needed because this
        // is a service), OverlayPermissionDeniedEvent is posted, and displayId stays NO_DISPLAY.
        if (needsOverlayPermission(display) && !Settings.canDrawOverlays(this)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            intent.setData(Uri.parse("package:" + getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
            } catch (Exception e) {
                AnalyticsEvents.logException(e);
            }

            EventBus.getDefault().post(new OverlayPermissionDeniedEvent());
            return;
        }

        // This is set before the updates below because updateForeground requires isPresenting.
        displayId = display.getDisplayId();

        showPresentation(display);
        updateVisibleView();
        updateForeground();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(DisconnectNoteEvent event) {
        if (DebugFlags.DEBUG) Log.d(LOG_TAG, "onStopNotePresentationEvent: " + event.noteId);

        presentedNoteId = null;
        presentedNoteTitle = null;

        updateVisibleView();
        updateForeground();

        // A null noteId is logged as a stop from the notification; any other value as a stop from
        // a note.
        AnalyticsEvents.logEventParam("Presentation", "stop", event.noteId == null ? "notification" : "note");
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(ActivityResumedEvent event) {
        // Remembered as the notification's tap target for when no note is presented.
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

    /**
     * No foreground notification is posted until a display is in use.
     */
    private void updateForeground() {
        if (!PresentationService.isPresenting()) {
            return;
        }
        startForeground(R.id.cast_notification_id, createNotification());
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(OverlayPermissionDeniedEvent event) {
        // Nothing was shown, so the route is released or the service stops.
        releaseRouteOrStop();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * f presents on the route's display when D() holds, w() does not, and p() is not null. l
     * always stops the service.
     */
    private class ServiceRouterCallback extends c1.v_2.b_2 {
        @Override
        public void f(c1.v_2 router, c1.v_2.i_2 info) {
            if (info.D() && !info.w()) {
                // If the route has a presentation display, show presentation on it.
                if (info.p() != null) {
                    showOnDisplay(info.p());
                }
            }
        }

        @Override
        public void l(c1.v_2 router, c1.v_2.i_2 info, int reason) {
            stopSelf();
        }
    }

    private void connectToCastDisplay() {
        // Uses p() when it returns a display. Otherwise, if a CastDevice can be read from i(),
        // calls j5.d_2.c with the app id, options b(1) and this notification. If neither applies,
        // nothing happens.
        c1.v_2.i_2 routeInfo = router.m();
        if (routeInfo.D() && !routeInfo.w()) {
            Display display = routeInfo.p();
            if (display != null) {
                showOnDisplay(display);
            } else {
                CastDevice device = CastDevice.m(routeInfo.i());
                if (device != null) {
                    j5.d_2.b_2 notificationSettings = new j5.d_2.b_2.a_2().b(createNotification()).a();
                    j5.d_2.c_2 sessionOptions = new j5.d_2.c_2();
                    sessionOptions.b(1);

                    j5.d_2.c(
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
