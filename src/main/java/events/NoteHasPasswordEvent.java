package events;

/**
 * The open note took a password from an inserted PDF document.
 */
public final class NoteHasPasswordEvent {
}
