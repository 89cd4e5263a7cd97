/*
 * Registers TaskStackTracker on the default event bus. It checks that an activity counts as on the
 * task from its ActivityCreatedEvent until its ActivityDestroyedEvent. The answer is judged by
 * isIntentInTask for an intent naming that activity's class.
 */
package com.aldabex.take.notes.application;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import de.greenrobot.event.EventBus;
import events.ActivityCreatedEvent;
import events.ActivityDestroyedEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Up-navigation asks whether an intent's activity is already on the current task's stack. */
@RunWith(RobolectricTestRunner.class)
public class TaskStackTrackerTest {

    @Test
    public void activitiesAreOnTheStackFromCreatedUntilDestroyed() {
        TaskStackTracker.register();
        TaskStackTracker.register(); // registering twice is harmless
        // The activity is only built, never created, so its place on the stack comes solely from
        // the events posted below.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        Intent toActivity = new Intent(activity, Activity.class);

        EventBus.getDefault().post(new ActivityCreatedEvent(activity));
        assertTrue(TaskStackTracker.getInstance().isIntentInTask(activity, toActivity));

        EventBus.getDefault().post(new ActivityDestroyedEvent(activity));
        assertFalse(TaskStackTracker.getInstance().isIntentInTask(activity, toActivity));
    }
}
