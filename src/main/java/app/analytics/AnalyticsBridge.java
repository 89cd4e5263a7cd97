package app.analytics;

import android.os.Bundle;

import i9.a_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import n8.f_2;

import o8.b_2;
import o8.c_2;

/**
 * Callers get a logger and a registrar that forward to whichever implementation is current, so
 * objects handed out before analytics connects keep working after the swap.
 */
public class AnalyticsBridge {

    private final a_2<i8.a_2> analyticsConnector;

    private volatile b_2 listenerRegistrar;

    private final List<o8.a_2> pendingListeners;

    private volatile n8.a_2 eventLogger;

    public AnalyticsBridge(a_2<i8.a_2> analyticsConnector) {
        this(analyticsConnector, new c_2(), new f_2());
    }

    private void registerWhenAvailable() {
        // The callback may run long after construction; until then the defaults passed to the
        // constructor handle all calls.
        this.analyticsConnector.a(provider -> onAnalyticsAvailable(provider));
    }

    private void forwardEvent(String name, Bundle bundle) {
        this.eventLogger.a(name, bundle);
    }

    private void addListener(o8.a_2 listener) {
        synchronized (this) {
            // Listeners added before analytics is available are kept for later registration.
            if (this.listenerRegistrar instanceof c_2) {
                this.pendingListeners.add(listener);
            }
            this.listenerRegistrar.a(listener);
        }
    }

    private void onAnalyticsAvailable(i9.b_2 provider) {
        m8.f_2.f().b("AnalyticsConnector now available.");
        i8.a_2 connector = (i8.a_2) provider.get();
        n8.e_2 originLogger = new n8.e_2(connector);
        AnalyticsEventRouter analyticsEventRouter = new AnalyticsEventRouter();
        // If neither origin can be registered, the constructor defaults stay in place for the life
        // of this object.
        if (registerAnalyticsListener(connector, analyticsEventRouter) != null) {
            m8.f_2.f().b("Registered Firebase Analytics listener.");
            n8.d_2 breadcrumbReceiver = new n8.d_2();
            // The logger is built with a 500 ms limit.
            n8.c_2 blockingLogger = new n8.c_2(originLogger, 500, TimeUnit.MILLISECONDS);
            // Replay and swap share the lock with addListener, so a listener added at the same
            // moment lands either in the replayed list or on the new receiver.
            synchronized (this) {
                for (o8.a_2 listener : this.pendingListeners) {
                    breadcrumbReceiver.a(listener);
                }
                analyticsEventRouter.setDefaultTarget(breadcrumbReceiver);
                analyticsEventRouter.setCrashlyticsTarget(blockingLogger);
                // Both fields are volatile, so forwardEvent, which takes no lock, sees the
                // replacements.
                this.listenerRegistrar = breadcrumbReceiver;
                this.eventLogger = blockingLogger;
            }
        } else {
            m8.f_2.f().k("Could not register Firebase Analytics listener; a listener is already registered.");
        }
    }

    private static i8.a_2.a_3 registerAnalyticsListener(i8.a_2 connector, AnalyticsEventRouter analyticsEventRouter) {
        // Tries the "clx" origin first and falls back to "crash"; returns null only if both
        // registrations fail.
        i8.a_2.a_3 handle = connector.c("clx", analyticsEventRouter);
        if (handle == null) {
            m8.f_2.f().b("Could not register AnalyticsConnectorListener with Crashlytics origin.");
            i8.a_2.a_3 fallbackHandle = connector.c("crash", analyticsEventRouter);
            if (fallbackHandle != null) {
                m8.f_2.f().k("A new version of the Google Analytics for Firebase SDK is now available. For improved performance and compatibility with Crashlytics, please update to the latest version.");
                handle = fallbackHandle;
            }
        }
        return handle;
    }

    public n8.a_2 getEventLogger() {
        // The lambda reads the field on each call rather than capturing the current logger.
        return (name, bundle) -> forwardEvent(name, bundle);
    }

    public b_2 getListenerRegistrar() {
        return listener -> addListener(listener);
    }

    public AnalyticsBridge(a_2<i8.a_2> provider, b_2 listenerRegistrar, n8.a_2 eventLogger) {
        this.analyticsConnector = provider;
        this.listenerRegistrar = listenerRegistrar;
        this.pendingListeners = new ArrayList<>();
        this.eventLogger = eventLogger;
        registerWhenAvailable();
    }
}
// class AnalyticsBridge
