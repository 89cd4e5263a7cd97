/*
 * Writes debug-level log lines naming an activity's class when it is created, resumed or
 * destroyed. Callers get the one shared instance from getInstance and report each lifecycle step
 * themselves.
 */
package analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Debug-build trace of activity lifecycle steps: each call writes the step and the activity to
 * the log.
 */
public final class AnalyticsTracker {
    private static final String TAG = "AnalyticsTracker";
    private static AnalyticsTracker instance;

    private AnalyticsTracker() {
    }

    /**
     * Synchronized on the class, so concurrent first calls still create only one instance.
     */
    public static synchronized AnalyticsTracker getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    public void onActivityCreated(Activity activity) {
        Log.d(TAG, "created " + activity.getClass().getName());
    }

    public void onActivityResumed(Activity activity) {
        Log.d(TAG, "resumed " + activity.getClass().getName());
    }

    public void onActivityDestroyed(Activity activity) {
        Log.d(TAG, "destroyed " + activity.getClass().getName());
    }
}
