/*
 * Connects Crashlytics to Firebase Analytics once the deferred connector becomes available, and
 * until then hands out placeholder sinks. The constructor asks the Deferred for a callback, and
 * onAnalyticsAvailable registers an AnalyticsEventRouter with the connector. It then swaps the
 * volatile registrar and logger, under the object lock, for a breadcrumb receiver and a blocking
 * logger with a 500 ms limit. getEventLogger and getListenerRegistrar return lambdas that read
 * those fields on every call, so they keep working across the swap. Breadcrumb listeners added
 * before the swap are buffered in pendingListeners and moved onto the new receiver during it.
 */
package app.analytics;

import android.os.Bundle;

import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.crashlytics.internal.Logger;
import com.google.firebase.crashlytics.internal.analytics.AnalyticsEventLogger;
import com.google.firebase.crashlytics.internal.analytics.BlockingAnalyticsEventLogger;
import com.google.firebase.crashlytics.internal.analytics.BreadcrumbAnalyticsEventReceiver;
import com.google.firebase.crashlytics.internal.analytics.CrashlyticsOriginAnalyticsEventLogger;
import com.google.firebase.crashlytics.internal.analytics.UnavailableAnalyticsEventLogger;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbHandler;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbSource;
import com.google.firebase.crashlytics.internal.breadcrumbs.DisabledBreadcrumbSource;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AnalyticsBridge {

    private final Deferred<AnalyticsConnector> analyticsConnector;

    /**
     * Starts as the constructor's registrar, which is a DisabledBreadcrumbSource in the
     * one-argument constructor. It is replaced by the breadcrumb receiver once analytics
     * registers, and it is volatile so the returned lambdas see the new value.
     */
    private volatile BreadcrumbSource listenerRegistrar;

    /**
     * Read and written only inside synchronized blocks, so no listener is lost between being
     * buffered and the swap.
     */
    private final List<BreadcrumbHandler> pendingListeners;

    /**
     * Replaced by the blocking logger in onAnalyticsAvailable. forwardEvent reads it on each call,
     * so events sent before the swap go to the constructor's logger.
     */
    private volatile AnalyticsEventLogger eventLogger;

    public AnalyticsBridge(Deferred<AnalyticsConnector> analyticsConnector) {
        this(analyticsConnector, new DisabledBreadcrumbSource(), new UnavailableAnalyticsEventLogger());
    }

    private void registerWhenAvailable() {
        this.analyticsConnector.whenAvailable(provider -> onAnalyticsAvailable(provider));
    }

    private void forwardEvent(String name, Bundle bundle) {
        this.eventLogger.logEvent(name, bundle);
    }

    private void addListener(BreadcrumbHandler listener) {
        // The instanceof check and the swap in onAnalyticsAvailable share this lock. A listener is
        // therefore either buffered before the pending list is drained, or registered on the new
        // receiver.
        synchronized (this) {
            // Listeners added before analytics is available are kept for later registration.
            if (this.listenerRegistrar instanceof DisabledBreadcrumbSource) {
                this.pendingListeners.add(listener);
            }
            this.listenerRegistrar.registerBreadcrumbHandler(listener);
        }
    }

    private void onAnalyticsAvailable(Provider<AnalyticsConnector> provider) {
        Logger.getLogger().d("AnalyticsConnector now available.");
        AnalyticsConnector connector = provider.get();
        CrashlyticsOriginAnalyticsEventLogger originLogger = new CrashlyticsOriginAnalyticsEventLogger(connector);
        AnalyticsEventRouter analyticsEventRouter = new AnalyticsEventRouter();
        // If neither origin can be registered, the fields are left unchanged and callers keep
        // using the initial registrar and logger.
        if (registerAnalyticsListener(connector, analyticsEventRouter) != null) {
            Logger.getLogger().d("Registered Firebase Analytics listener.");
            BreadcrumbAnalyticsEventReceiver breadcrumbReceiver = new BreadcrumbAnalyticsEventReceiver();
            // The origin logger is wrapped with a 500 millisecond timeout, as given here with
            // TimeUnit.MILLISECONDS.
            BlockingAnalyticsEventLogger blockingLogger = new BlockingAnalyticsEventLogger(originLogger, 500, TimeUnit.MILLISECONDS);
            synchronized (this) {
                for (BreadcrumbHandler listener : this.pendingListeners) {
                    breadcrumbReceiver.registerBreadcrumbHandler(listener);
                }
                // Both router targets are set before the fields are published, so events the
                // connector routes reach the new receiver and logger.
                analyticsEventRouter.setDefaultTarget(breadcrumbReceiver);
                analyticsEventRouter.setCrashlyticsTarget(blockingLogger);
                this.listenerRegistrar = breadcrumbReceiver;
                this.eventLogger = blockingLogger;
            }
        } else {
            Logger.getLogger().w("Could not register Firebase Analytics listener; a listener is already registered.");
        }
    }

    /**
     * Returns null when the connector rejects both the "clx" and the "crash" origin; the caller
     * treats null as failure.
     */
    private static AnalyticsConnector.AnalyticsConnectorHandle registerAnalyticsListener(AnalyticsConnector connector, AnalyticsEventRouter analyticsEventRouter) {
        AnalyticsConnector.AnalyticsConnectorHandle handle = connector.registerAnalyticsConnectorListener("clx", analyticsEventRouter);
        if (handle == null) {
            Logger.getLogger().d("Could not register AnalyticsConnectorListener with Crashlytics origin.");
            AnalyticsConnector.AnalyticsConnectorHandle fallbackHandle = connector.registerAnalyticsConnectorListener("crash", analyticsEventRouter);
            if (fallbackHandle != null) {
                Logger.getLogger().w("A new version of the Google Analytics for Firebase SDK is now available. For improved performance and compatibility with Crashlytics, please update to the latest version.");
                handle = fallbackHandle;
            }
        }
        return handle;
    }

    public AnalyticsEventLogger getEventLogger() {
        // Returns a lambda rather than the current logger, so each call reads eventLogger afresh
        // and follows the later swap.
        return (name, bundle) -> forwardEvent(name, bundle);
    }

    public BreadcrumbSource getListenerRegistrar() {
        // Like getEventLogger, the lambda defers to addListener, which checks the current
        // registrar on each call.
        return listener -> addListener(listener);
    }

    public AnalyticsBridge(Deferred<AnalyticsConnector> provider, BreadcrumbSource listenerRegistrar, AnalyticsEventLogger eventLogger) {
        this.analyticsConnector = provider;
        this.listenerRegistrar = listenerRegistrar;
        this.pendingListeners = new ArrayList<>();
        this.eventLogger = eventLogger;
        // Runs last, after every field is assigned, because the availability callback writes
        // listenerRegistrar and eventLogger.
        registerWhenAvailable();
    }
}
// class AnalyticsBridge
