/*
 * Lists the drawing, selection, eraser, shape and text tools, with helpers that group the two
 * eraser kinds and the two selection-creation kinds.
 */
package com.aldabex.take.notes.controller;

public enum ToolType {
    PEN,
    HIGHLIGHTER,
    FOUNTAIN_PEN,
    LASSO_SELECTION_CREATION,
    RECTANGULAR_SELECTION_CREATION,
    SELECTION_MOVE,
    SELECTION_RESIZE,
    STROKE_ERASER,
    TRUE_ERASER,
    LINE,
    RECTANGLE,
    ELLIPSE,
    TEXT;

    public final boolean isEraser() {
        return this == STROKE_ERASER || this == TRUE_ERASER;
    }

    public final boolean isSelectionCreation() {
        return this == LASSO_SELECTION_CREATION || this == RECTANGULAR_SELECTION_CREATION;
    }
}
