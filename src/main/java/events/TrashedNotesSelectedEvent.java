/*
 * Immutable message; isUserAction tells whether a user's choice or the code made the selection.
 */
package events;

/**
 * The drawer selected the trash.
 */
public final class TrashedNotesSelectedEvent {

    public final boolean isUserAction;

    public TrashedNotesSelectedEvent(boolean isUserAction) {
        this.isUserAction = isUserAction;
    }

}
