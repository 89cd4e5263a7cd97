/*
 * Immutable message carrying the index of the page the user chose to duplicate.
 */
package events;

/**
 * The user asked to duplicate the page at this index.
 */
public final class DuplicatePageEvent {

    public final int pageIndex;

    public DuplicatePageEvent(int pageIndex) {
        this.pageIndex = pageIndex;
    }

}
