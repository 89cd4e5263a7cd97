/*
 * Chooses one of three Up actions from the parent intent that NavUtils resolves.
 */
package navigation;

import android.app.Activity;
import android.content.Intent;

import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;

/**
 * Up navigation: to the parent activity the manifest names, rebuilding the task when the parent
 * is not in it; an activity with no parent just finishes.
 */
public final class Navigator {

    private Navigator() {
    }

    public static void navigateUp(Activity activity) {
        final Intent upIntent = NavUtils.getParentActivityIntent(activity);
        if (upIntent == null) {
            activity.finish();
        } else if (NavUtils.shouldUpRecreateTask(activity, upIntent)) {
            TaskStackBuilder.create(activity).addNextIntentWithParentStack(upIntent).startActivities();
            activity.finish();
        } else {
            // Brings the existing parent forward and finishes this activity.
            NavUtils.navigateUpTo(activity, upIntent);
        }
    }
}
