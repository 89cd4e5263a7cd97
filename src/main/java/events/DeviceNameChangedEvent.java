/*
 * Immutable message carrying the device name the user typed, exactly as entered.
 */
package events;

/**
 * The user entered a new name for this device.
 */
public final class DeviceNameChangedEvent {

    public final String name;

    public DeviceNameChangedEvent(String name) {
        this.name = name;
    }

}
