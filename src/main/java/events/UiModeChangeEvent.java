/*
 * Immutable message carrying the UiMode the editor now uses, either normal or selection mode.
 */
package events;

import com.aldabex.take.notes.ui.UiModeInterface;

/**
 * The editor switched between normal and selection mode.
 */
public final class UiModeChangeEvent {

    public final UiModeInterface.UiMode mode;

    public UiModeChangeEvent(UiModeInterface.UiMode mode) {
        this.mode = mode;
    }

}
