/*
 * Immutable message; isUserAction tells whether a user's choice or the code made the selection.
 */
package events;

/**
 * The drawer selected the list of starred notes.
 */
public final class StarredNotesSelectedEvent {

    public final boolean isUserAction;

    public StarredNotesSelectedEvent(boolean isUserAction) {
        this.isUserAction = isUserAction;
    }

}
