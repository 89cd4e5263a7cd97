/*
 * Immutable zoom request built by one of two constructors: a percentage always comes with mode
 * NONE, and a fit mode always comes with value 0.
 */
package events;

import com.aldabex.notes.data.RepoAccess.PageEntry.FitMode;

/**
 * Asks the page to zoom to fit (mode WIDTH, HEIGHT or SCREEN) or, with mode NONE, to value
 * percent.
 */
public final class ZoomChangedEvent {

    public final FitMode mode;
    public final int value;

    public ZoomChangedEvent(int value) {
        this.mode = FitMode.NONE;
        this.value = value;
    }

    public ZoomChangedEvent(FitMode mode) {
        this.mode = mode;
        // Value is unused for fit modes, so it is fixed at 0 instead of being passed in.
        this.value = 0;
    }

}
