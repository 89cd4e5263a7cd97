package events;

/**
 * An action was pushed on the undo history.
 */
public final class DataChangedEvent {
}
