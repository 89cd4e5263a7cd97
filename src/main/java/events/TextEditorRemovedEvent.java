package events;

/**
 * The text editor was closed.
 */
public final class TextEditorRemovedEvent {
}
