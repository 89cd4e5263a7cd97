/*
 * Immutable message naming the page view to enlarge and how many pixels to add to its width and
 * height.
 */
package events;

import android.view.View;

/**
 * Asks to grow a page view by this many pixels.
 */
public final class PageResizeEvent {

    public final View pageView;
    public final int deltaWidth;
    public final int deltaHeight;

    public PageResizeEvent(View pageView, int deltaWidth, int deltaHeight) {
        this.pageView = pageView;
        this.deltaWidth = deltaWidth;
        this.deltaHeight = deltaHeight;
    }

}
