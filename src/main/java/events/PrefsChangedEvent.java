/*
 * Immutable message sent when editor settings may differ; enabled holds the pressure-sensitivity
 * setting.
 */
package events;

/**
 * The editor settings may have changed; enabled is the pressure-sensitivity setting.
 */
public final class PrefsChangedEvent {

    public final boolean enabled;

    public PrefsChangedEvent(boolean enabled) {
        this.enabled = enabled;
    }

}
