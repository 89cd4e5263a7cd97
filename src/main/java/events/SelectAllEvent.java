/*
 * Immutable message carrying the index of the page whose contents get selected.
 */
package events;

/**
 * The user asked to select everything on the page at this index.
 */
public final class SelectAllEvent {

    public final int pageIndex;

    public SelectAllEvent(int pageIndex) {
        this.pageIndex = pageIndex;
    }

}
