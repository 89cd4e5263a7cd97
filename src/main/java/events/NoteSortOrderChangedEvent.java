/*
 * Immutable message carrying the newly chosen note sort order as an int code.
 */
package events;

/**
 * The user picked a new sort order for notes.
 */
public final class NoteSortOrderChangedEvent {

    public final int sortOrder;

    public NoteSortOrderChangedEvent(int sortOrder) {
        this.sortOrder = sortOrder;
    }

}
