/*
 * Immutable message; isUserAction tells whether a user's choice or the code made the selection.
 */
package events;

/**
 * The drawer selected the notes that are in no notebook.
 */
public final class UnfiledNotesSelectedEvent {

    public final boolean isUserAction;

    public UnfiledNotesSelectedEvent(boolean isUserAction) {
        this.isUserAction = isUserAction;
    }

}
