/*
 * Immutable message carrying the index at which to insert a blank page.
 */
package events;

/**
 * The user asked to insert a blank page at this index.
 */
public final class InsertPageEvent {

    public final int pageIndex;

    public InsertPageEvent(int pageIndex) {
        this.pageIndex = pageIndex;
    }

}
