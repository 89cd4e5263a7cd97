/*
 * Routes activity lifecycle calls and task submissions to one TaskHost per activity class name,
 * creating the host on first use. Keying by class name lets a recreated activity of the same class
 * reattach to the same host and receive any deferred results.
 */
package task;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class TaskManager {

    private static TaskManager instance;
    private Map<String, TaskHost> hosts;

    public TaskManager() {
        this.hosts = new HashMap<>();
    }

    
    private TaskHost hostFor(Activity activity) {
        TaskHost host = hosts.get(activity.getClass().getName());
        if (host == null) {
            host = new TaskHost();
            hosts.put(activity.getClass().getName(), host);
        }
        return host;
    }

    /**
     * Created lazily on the first call.
     */
    public static TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    public void onActivityStarted(Activity activity) {
        hostFor(activity).attach(activity);
    }

    public void onActivityStopped(Activity activity) {
        hostFor(activity).detach(activity);
    }

    public void submit(Activity activity, BackgroundTask task) {
        hostFor(activity).submit(task);
    }

}
