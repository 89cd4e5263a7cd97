/*
 * Implemented by anything that can return the ToolDrawer that renders it.
 */
package com.aldabex.take.notes.ui.drawers;

public interface Drawable {
    ToolDrawer getDrawer();
}
