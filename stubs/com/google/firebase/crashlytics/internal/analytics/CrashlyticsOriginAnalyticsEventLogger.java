// Stand-in for com.google.firebase:firebase-crashlytics, which no Maven registry serves: logs
// events to analytics under the Crashlytics origin "clx".
package com.google.firebase.crashlytics.internal.analytics;

import android.os.Bundle;

import com.google.firebase.analytics.connector.AnalyticsConnector;

public class CrashlyticsOriginAnalyticsEventLogger implements AnalyticsEventLogger {

    static final String FIREBASE_CRASHLYTICS_ORIGIN = "clx";

    private final AnalyticsConnector analyticsConnector;

    public CrashlyticsOriginAnalyticsEventLogger(AnalyticsConnector analyticsConnector) {
        this.analyticsConnector = analyticsConnector;
    }

    @Override
    public void logEvent(String name, Bundle params) {
        analyticsConnector.logEvent(FIREBASE_CRASHLYTICS_ORIGIN, name, params);
    }
}
