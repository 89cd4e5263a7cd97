/*
 * Records in the app's private preferences the last time each SDK sent a heartbeat, and also any
 * SDK at all under a global key. Both checks share isDue: a send is due when no time is stored or
 * the stored time is at least a day old, and a due check also stores the new time, so checking and
 * recording are one synchronized step.
 */
package heartbeat;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * When each SDK, and any SDK at all (the global heartbeat), last sent a heartbeat; a heartbeat is
 * due once a day. Kept in the app's own preferences file, so it survives restarts.
 */
final class HeartbeatStorage {

    private static final String PREFERENCES_NAME = "FirebaseAppHeartBeat";
    private static final String GLOBAL = "fire-global";
    /**
     * 24 h in milliseconds, 86,400,000.
     */
    private static final long ONE_DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * One shared instance per process, created lazily under the class lock in getInstance.
     */
    private static HeartbeatStorage instance;

    private final SharedPreferences preferences;

    private HeartbeatStorage(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    static synchronized HeartbeatStorage getInstance(Context context) {
        if (instance == null) {
            // Holds the application context, not the caller's, so the singleton outlives no
            // activity.
            instance = new HeartbeatStorage(context.getApplicationContext());
        }
        return instance;
    }

    /** True, and the time stored, when the SDK has never sent one or its last is a day old. */
    synchronized boolean shouldSendSdkHeartbeat(String sdkName, long millis) {
        return isDue(sdkName, millis);
    }

    /**
     * The global heartbeat uses its own key, so it is due independently of any single SDK's key.
     */
    synchronized boolean shouldSendGlobalHeartbeat(long millis) {
        return isDue(GLOBAL, millis);
    }

    private boolean isDue(String key, long millis) {
        // Example: stored 1,000 and millis 86,400,999 gives a difference of 86,399,999, under a
        // day, so not due; at 86,401,000 it is due. A millis earlier than the stored one gives a
        // negative difference, so not due. The default -1 is never used, since contains is checked
        // first.
        if (preferences.contains(key) && millis - preferences.getLong(key, -1) < ONE_DAY_MILLIS) {
            return false;
        }
        // apply writes asynchronously, yet later reads in this process already see the new value.
        preferences.edit().putLong(key, millis).apply();
        return true;
    }
}
