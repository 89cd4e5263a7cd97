/*
 * Immutable message naming the page view to scroll and its horizontal and vertical scroll amounts
 * in pixels.
 */
package events;

import android.view.View;

/**
 * Asks to scroll a page view by this many pixels.
 */
public final class PageScrollEvent {

    public final View pageView;
    public final int deltaX;
    public final int deltaY;

    public PageScrollEvent(View pageView, int deltaX, int deltaY) {
        this.pageView = pageView;
        this.deltaX = deltaX;
        this.deltaY = deltaY;
    }

}
