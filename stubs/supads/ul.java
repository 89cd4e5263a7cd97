/*
 * Stand-in for the advertising SDK's activity helper (scrambled name kept; not served by any registry):
 * closes the delegate activity.
 */
package supads;

import android.app.Activity;

public final class ul {

    private ul() {
    }

    public static void q(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
