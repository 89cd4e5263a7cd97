/*
 * Tracks one activity's background tasks from submit through start to finish, keeping their
 * dialogs and results in step with the activity coming and going. The activity is held weakly, and
 * detach drops it and closes dialogs while the tasks keep running. A task that finishes with no
 * live activity is parked in deferredTasks. The next attach shows running tasks' dialogs again and
 * delivers the parked results.
 */
package task;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TaskHost {

    private WeakReference<Activity> activityRef;

    private List<BackgroundTask> attachedTasks = new ArrayList<>();
    private List<BackgroundTask> runningTasks = new ArrayList<>();
    private List<BackgroundTask> deferredTasks = new ArrayList<>();

    public TaskHost() {
    }

    /**
     * False when no activity is attached, when it has been garbage collected, or when it is
     * finishing.
     */
    protected boolean isActivityAlive() {
        if (activityRef != null) {
            Activity a = activityRef.get();
            if (a != null && !a.isFinishing()) {
                return true;
            }
        }
        return false;
    }

    public void attach(Activity activity) {
        activityRef = new WeakReference<>(activity);
        for (BackgroundTask t : runningTasks) {
            t.show(activity);
        }
        if (deferredTasks.size() > 0) {
            for (BackgroundTask t : deferredTasks) {
                t.deliverResult();
            }
            deferredTasks.clear();
        }
    }

    public void detach(Activity activity) {
        activityRef = null;
        for (BackgroundTask t : runningTasks) {
            t.dismiss();
        }

    }

    // delivers the result now if the activity is alive, otherwise on the next attach
    protected void onTaskFinished(BackgroundTask task) {
        // Removed first, so a later attach does not show this task's dialog again.
        runningTasks.remove(task);


        if (isActivityAlive()) {
            task.dismiss();
            task.deliverResult();
        } else {
            // Keeps the task, with its stored result, until the next attach delivers it.
            deferredTasks.add(task);
        }
    }

    protected void onTaskStarted(BackgroundTask task) {
        attachedTasks.remove(task);
        runningTasks.add(task);

        if (isActivityAlive()) {
            task.show(activityRef.get());
        }
    }

    public void submit(BackgroundTask task) {
        task.attach(this);
        attachedTasks.add(task);
        task.execute2();
    }
}
