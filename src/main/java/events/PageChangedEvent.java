/*
 * Immutable message carrying the page the editor now shows after moving.
 */
package events;

import com.aldabex.takenotes.data.Page2;

/**
 * The editor moved to another page.
 */
public final class PageChangedEvent {

    public final Page2 page;

    public PageChangedEvent(Page2 page) {
        this.page = page;
    }

}
