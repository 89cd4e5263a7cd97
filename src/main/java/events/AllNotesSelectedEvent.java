/*
 * Immutable message; isUserAction tells whether a user's choice or the code made the selection.
 */
package events;

/**
 * The drawer selected the list of all notes.
 */
public final class AllNotesSelectedEvent {

    public final boolean isUserAction;

    public AllNotesSelectedEvent(boolean isUserAction) {
        this.isUserAction = isUserAction;
    }

}
