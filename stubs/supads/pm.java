/*
 * Stand-in for the advertising SDK's logger (scrambled name kept; not served by any registry):
 * messages go to the Android log.
 */
package supads;

import android.util.Log;

public final class pm {

    private static final pm INSTANCE = new pm();

    public static pm b() {
        return INSTANCE;
    }

    public void c(String message) {
        Log.w("supads", message);
    }
}
