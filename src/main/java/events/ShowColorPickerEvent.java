/*
 * Immutable message naming the anchor view and the x, y position where the color picker appears.
 */
package events;

import android.view.View;

/**
 * Shows the color picker at this position of a view.
 */
public final class ShowColorPickerEvent {

    public final View view;
    public final int x;
    public final int y;

    public ShowColorPickerEvent(View view, int x, int y) {
        this.view = view;
        this.x = x;
        this.y = y;
    }

}
