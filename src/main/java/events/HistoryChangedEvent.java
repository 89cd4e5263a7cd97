package events;

/**
 * An undo or redo changed the undo history.
 */
public final class HistoryChangedEvent {
}
