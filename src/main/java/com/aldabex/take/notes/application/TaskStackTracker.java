/*
 * Mirrors each task's activity back stack as a deque of class names, filled by activity-created
 * and activity-destroyed events from the EventBus once register has been called. Tasks are
 * identified by the activity's declared task affinity, so all activities sharing an affinity share
 * one stack. isIntentInTask then answers whether an intent's target class is currently recorded in
 * the caller's stack.
 */
package com.aldabex.take.notes.application;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import events.ActivityCreatedEvent;
import events.ActivityDestroyedEvent;
import de.greenrobot.event.EventBus;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * This class keeps track of the activity stack of each task.
 */
public class TaskStackTracker {

    private static TaskStackTracker instance = null;

    private Map<String, Deque<String>> mTaskStacks =
            new HashMap<String, Deque<String>>();

    private TaskStackTracker() {}

    /**
     * Falls back to the package name when the activity info cannot be found or has no affinity.
     */
    private String getTaskKey(Activity activity) {
        String taskAffinity;
        try {
            taskAffinity = activity.getPackageManager().getActivityInfo(
                    activity.getComponentName(), 0).taskAffinity;
        } catch (PackageManager.NameNotFoundException e) {
            return activity.getPackageName();
        }
        if (taskAffinity == null) {
            return activity.getPackageName();
        }
        return taskAffinity;
    }

    public static TaskStackTracker getInstance() {
        // Lazily creates the one shared instance on first use.
        if (instance == null) {
            instance = new TaskStackTracker();
        }
        return instance;
    }

    private Deque<String> getStack(String key) {
        if (!mTaskStacks.containsKey(key)) {
            mTaskStacks.put(key, new ArrayDeque<String>());
        }
        return mTaskStacks.get(key);
    }

    public static void register() {
        TaskStackTracker t = getInstance();
        // Because of this check, calling register more than once is harmless.
        if (!EventBus.getDefault().isRegistered(t)) {
            EventBus.getDefault().register(t);
        }
    }

    private boolean containsInStack(Activity activity, String className) {
        String taskKey = getTaskKey(activity);
        return mTaskStacks.containsKey(taskKey) &&
                mTaskStacks.get(taskKey).contains(className);
    }

    /**
     * Returns true when the activity class targeted by the passed in
     * {@link Intent} is on the stack of the task of the given {@link Activity}.
     */
    public boolean isIntentInTask(Activity a, Intent i) {
        // The intent must name an explicit component; otherwise getComponent returns null and this
        // throws a NullPointerException.
        return containsInStack(a, i.getComponent().getClassName());
    }

    public void onEvent(ActivityCreatedEvent evt) {
        String taskKey = getTaskKey(evt.activity);
        Deque<String> stack = getStack(taskKey);
        // push puts the newest activity at the front of the deque.
        stack.push(evt.activity.getClass().getName());
    }

    public void onEvent(ActivityDestroyedEvent evt) {
        String taskKey = getTaskKey(evt.activity);
        Deque<String> stack = getStack(taskKey);
        // Removes the copy nearest the front, which is the most recent one; for example, when B is
        // destroyed, a stack of B, A, B becomes A, B.
        stack.removeFirstOccurrence(evt.activity.getClass().getName());
    }
}
