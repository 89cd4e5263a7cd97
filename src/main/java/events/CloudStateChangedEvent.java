package events;

/**
 * A cloud backup or export changed its state.
 */
public final class CloudStateChangedEvent {
}
