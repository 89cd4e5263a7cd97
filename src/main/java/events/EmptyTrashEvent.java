package events;

/**
 * The user confirmed emptying the trash.
 */
public final class EmptyTrashEvent {
}
