/*
 * Contract for screens that switch between loading, view-only, normal editing and selection
 * editing modes.
 */
package com.aldabex.take.notes.ui;

public interface UiModeInterface {
    enum UiMode {
        LOADING,
        VIEW_ONLY,
        EDIT_NORMAL,
        EDIT_SELECTION
    }

    void setUiMode(UiMode uiMode);
    UiMode getUiMode();
}
