/*
 * Immutable message that carries the Activity just destroyed to whoever receives the event.
 */
package events;

import android.app.Activity;

/**
 * An activity of the app was destroyed.
 */
public final class ActivityDestroyedEvent {

    public final Activity activity;

    public ActivityDestroyedEvent(Activity activity) {
        this.activity = activity;
    }

}
