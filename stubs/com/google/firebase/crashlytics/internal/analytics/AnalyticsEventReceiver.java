// Stand-in for com.google.firebase:firebase-crashlytics, which no Maven registry serves: what
// is told of each analytics event the connector reports.
package com.google.firebase.crashlytics.internal.analytics;

import android.os.Bundle;

public interface AnalyticsEventReceiver {
    void onEvent(String name, Bundle params);
}
