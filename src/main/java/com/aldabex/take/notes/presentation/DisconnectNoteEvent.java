/*
 * Immutable EventBus message naming the note id to disconnect; the dialog fills it with the
 * currently presented id.
 */
package com.aldabex.take.notes.presentation;

public final class DisconnectNoteEvent {

    public final String noteId;


    public DisconnectNoteEvent(String noteId) {
        this.noteId = noteId;
    }

}
