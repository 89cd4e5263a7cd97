/*
 * Immutable message carrying the index of the page the user chose to clear.
 */
package events;

/**
 * The user confirmed clearing the page at this index.
 */
public final class ClearPageEvent {

    public final int pageIndex;

    public ClearPageEvent(int pageIndex) {
        this.pageIndex = pageIndex;
    }

}
