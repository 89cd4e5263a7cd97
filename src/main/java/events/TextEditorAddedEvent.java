package events;

/**
 * A text editor was opened.
 */
public final class TextEditorAddedEvent {
}
