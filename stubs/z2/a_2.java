package z2;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for an unidentified debug activity tracker (obfuscated `z2.a_2`) that BaseActivity feeds
 * when DebugFlags.enabled: m(context) is its singleton, h/o/r are called at create, destroy and
 * resume. Keeps the set of live activities and logs each change.
 */
public final class a_2 {
    private static a_2 instance;
    private final Set<String> live = new LinkedHashSet<>();

    public static synchronized a_2 m(Context context) {
        if (instance == null) instance = new a_2();
        return instance;
    }

    /** created */
    public void h(Activity activity) {
        live.add(key(activity));
        Log.d("ActivityTracker", "created " + key(activity) + ", live " + live);
    }

    /** destroyed */
    public void o(Activity activity) {
        live.remove(key(activity));
        Log.d("ActivityTracker", "destroyed " + key(activity) + ", live " + live);
    }

    /** resumed */
    public void r(Activity activity) {
        Log.d("ActivityTracker", "resumed " + key(activity));
    }

    private static String key(Activity activity) {
        return activity.getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(activity));
    }
}
