package events;

/**
 * A stylus touched the page while the active pen setting is off.
 */
public final class ResetEvent {
}
