/*
 * Immutable report of the page's current fit mode and zoom level; show asks for them to appear in
 * the zoom popup.
 */
package events;

import com.aldabex.notes.data.RepoAccess.PageEntry.FitMode;

/**
 * Reports the zoom of the page; show asks to show it in the zoom popup.
 */
public final class ZoomPopupEvent {

    public final boolean show;
    public final FitMode fitMode;
    public final int zoom;

    public ZoomPopupEvent(boolean show, FitMode fitMode, int zoom) {
        this.show = show;
        this.fitMode = fitMode;
        this.zoom = zoom;
    }

}
