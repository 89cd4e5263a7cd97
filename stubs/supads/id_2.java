/*
 * Stand-in for the advertising SDK's app opener (scrambled name kept; not served by any registry):
 * q opens the installed app of the package, p opens the app link.
 */
package supads;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class id_2 {

    private id_2() {
    }

    public static void q(Context context, String packageName, long id, boolean useLandingPage) {
        if (packageName == null) return;
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch != null) start(context, launch);
    }

    public static void p(Context context, String packageName, long id, String appLink, boolean deepLink) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(appLink)).setPackage(packageName));
    }

    private static void start(Context context, Intent intent) {
        try {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            pm.b().c("no activity for " + intent);
        }
    }
}
