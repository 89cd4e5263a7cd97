/*
 * Event carrying one of five note types for a new note.
 */
package com.aldabex.take.notes.ui.bus

class NewNoteEvent(val type: Type) {
    enum class Type {
        DEFAULT, BACKGROUND, PDF, PAPYR, PORTABLE_NOTE
    }
}
