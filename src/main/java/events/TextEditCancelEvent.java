package events;

/**
 * Closes the open text editor.
 */
public final class TextEditCancelEvent {
}
