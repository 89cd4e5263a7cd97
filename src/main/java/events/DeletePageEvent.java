/*
 * Immutable message carrying the index of the page the user chose to delete.
 */
package events;

/**
 * The user confirmed deleting the page at this index.
 */
public final class DeletePageEvent {

    public final int pageIndex;

    public DeletePageEvent(int pageIndex) {
        this.pageIndex = pageIndex;
    }

}
