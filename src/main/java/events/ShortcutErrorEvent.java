package events;

/**
 * A note shortcut could not add the note to its notebook.
 */
public final class ShortcutErrorEvent {
}
