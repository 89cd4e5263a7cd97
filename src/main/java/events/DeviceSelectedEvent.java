/*
 * Immutable message carrying the device identifier whose cloud backup should be restored.
 */
package events;

/**
 * The user picked the device whose cloud backup to restore.
 */
public final class DeviceSelectedEvent {

    public final String device;

    public DeviceSelectedEvent(String device) {
        this.device = device;
    }

}
