/*
 * Immutable message carrying the newly chosen notebook sort order as an int code.
 */
package events;

/**
 * The user picked a new sort order for notebooks.
 */
public final class NotebookSortOrderChangedEvent {

    public final int sortOrder;

    public NotebookSortOrderChangedEvent(int sortOrder) {
        this.sortOrder = sortOrder;
    }

}
