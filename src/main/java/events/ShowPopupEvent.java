/*
 * Immutable message naming the anchor view and the x, y position where the stroke width popup
 * appears.
 */
package events;

import android.view.View;

/**
 * Shows the stroke width popup at this position of a view.
 */
public final class ShowPopupEvent {

    public final View view;
    public final int x;
    public final int y;

    public ShowPopupEvent(View view, int x, int y) {
        this.view = view;
        this.x = x;
        this.y = y;
    }

}
