/*
 * Callback that paints presentation content onto the canvas a view supplies.
 */
package com.aldabex.take.notes.presentation;

import android.graphics.Canvas;

public interface PresentationDrawer {

    void drawPresentation(Canvas canvas);

}
