package events;

/**
 * The title of the open note changed.
 */
public final class NoteTitleChangedEvent {
}
