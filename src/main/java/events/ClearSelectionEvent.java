package events;

/**
 * The drawer drops its long-press state.
 */
public final class ClearSelectionEvent {
}
