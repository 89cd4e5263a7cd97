/*
 * Immutable EventBus message that the dialog posts to connect a note, carrying that note's id and
 * name.
 */
package com.aldabex.take.notes.presentation;

public final class ConnectNoteEvent {

    public final String noteId;
    public final String noteName;

    public ConnectNoteEvent(String noteId, String noteName) {
        this.noteId = noteId;
        this.noteName = noteName;
    }

}
