// Stand-in for play-services-cast's com.google.android.gms.cast.CastRemoteDisplayLocalService (not served by
// any registry, and its remote-display API is gone from current Cast SDKs). startService starts the given
// subclass and hands it the session request; the service reports itself created, then, as there is no Cast
// framework here to open a remote display on the device, reports the session error and stops.
package com.google.android.gms.cast;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.view.Display;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public abstract class CastRemoteDisplayLocalService extends Service {

    public interface Callbacks {
        void onServiceCreated(CastRemoteDisplayLocalService service);

        void onRemoteDisplaySessionStarted(CastRemoteDisplayLocalService service);

        void onRemoteDisplaySessionError(Status errorReason);

        void onRemoteDisplaySessionEnded(CastRemoteDisplayLocalService service);
    }

    public static class NotificationSettings {
        private Notification notification;

        public static final class Builder {
            private final NotificationSettings settings = new NotificationSettings();

            public Builder setNotification(Notification notification) {
                settings.notification = notification;
                return this;
            }

            public NotificationSettings build() {
                return settings;
            }
        }
    }

    public static class Options {
        int configPreset = 2;

        public Options setConfigPreset(int preset) {
            configPreset = preset;
            return this;
        }
    }

    private static Callbacks pendingCallbacks;

    /**
     * The Cast SDK uses the application ID, device, options and notification settings to run the
     * remote display, but this stub ignores them all and keeps only the service class and
     * callbacks.
     */
    public static void startService(Context context, Class<? extends CastRemoteDisplayLocalService> serviceClass,
                                    String applicationId, CastDevice device, Options options,
                                    NotificationSettings notificationSettings, Callbacks callbacks) {
        pendingCallbacks = callbacks;
        context.startService(new Intent(context, serviceClass));
    }

    /**
     * Never called in this stub, since no remote display is opened; the Cast SDK calls it with the
     * remote Display.
     */
    public abstract void onCreatePresentation(Display display);

    public abstract void onDismissPresentation();

    private Callbacks callbacks;

    @Override
    public void onCreate() {
        super.onCreate();
        callbacks = pendingCallbacks;
        pendingCallbacks = null;
        if (callbacks != null) {
            callbacks.onServiceCreated(this);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (callbacks != null) {
            callbacks.onRemoteDisplaySessionError(new Status(CommonStatusCodes.API_NOT_CONNECTED));
        }
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
