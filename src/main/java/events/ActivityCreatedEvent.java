/*
 * Immutable message that carries the Activity just created to whoever receives the event.
 */
package events;

import android.app.Activity;

/**
 * An activity of the app was created.
 */
public final class ActivityCreatedEvent {

    public final Activity activity;

    public ActivityCreatedEvent(Activity activity) {
        this.activity = activity;
    }

}
