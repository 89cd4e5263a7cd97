/*
 * Declares one parameterless operation that callers trigger through execute.
 */
package com.aldabex.take.notes.ui.drawers;

public interface Action {
    void execute();
}
