/*
 * Immutable message; isUserAction tells whether a user's choice or the code made the selection.
 */
package events;

/**
 * The drawer selected the list of recent notes.
 */
public final class RecentNotesSelectedEvent {

    public final boolean isUserAction;

    public RecentNotesSelectedEvent(boolean isUserAction) {
        this.isUserAction = isUserAction;
    }

}
