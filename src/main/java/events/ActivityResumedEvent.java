/*
 * Immutable message naming the resumed activity by its class name only, not by the instance.
 */
package events;

/**
 * An activity of the app was resumed; carries its class name.
 */
public final class ActivityResumedEvent {

    public final String activityClassName;

    public ActivityResumedEvent(String activityClassName) {
        this.activityClassName = activityClassName;
    }

}
