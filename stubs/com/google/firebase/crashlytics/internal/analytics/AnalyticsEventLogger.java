// Stand-in for com.google.firebase:firebase-crashlytics, which no Maven registry serves: what
// logs an analytics event.
package com.google.firebase.crashlytics.internal.analytics;

import android.os.Bundle;

public interface AnalyticsEventLogger {
    void logEvent(String name, Bundle params);
}
