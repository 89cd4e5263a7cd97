package com.aldabex.take.notes.database.portable;

/**
 * Checked exception that carries only a message and no cause.
 */
public final class PortableNote$NovelPortableNoteException extends Exception {
    public PortableNote$NovelPortableNoteException(String message) {
        super(message);
    }
}
