package events;

/**
 * A local backup or restore changed its state.
 */
public final class StateChangedEvent {
}
