/*
 * Immutable message ending a restore; success tells whether the restore worked.
 */
package events;

/**
 * A restore finished; the restore progress is dismissed.
 */
public final class RestoreDismissEvent {

    public final boolean success;

    public RestoreDismissEvent(boolean success) {
        this.success = success;
    }

}
