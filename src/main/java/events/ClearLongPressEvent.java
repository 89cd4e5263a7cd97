package events;

/**
 * A notebook dialog closed without a change; the drawer drops its long-press state.
 */
public final class ClearLongPressEvent {
}
