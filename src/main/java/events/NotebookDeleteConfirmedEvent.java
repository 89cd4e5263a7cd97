package events;

/**
 * The user confirmed deleting the long-pressed notebook.
 */
public final class NotebookDeleteConfirmedEvent {
}
