package com.aldabex.take.notes.database.portable;

/**
 * A note packed into one file (see PortableNoteFile): its errors.
 */
public final class PortableNote {
    private PortableNote() {
    }

    /**
     * Checked exception that carries only a message and no cause.
     */
    public static final class NovelPortableNoteException extends Exception {
        public NovelPortableNoteException(String message) {
            super(message);
        }
    }
}
