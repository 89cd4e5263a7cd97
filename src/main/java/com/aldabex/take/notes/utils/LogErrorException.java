package com.aldabex.take.notes.utils;

/**
 * Mark a particular exception as being a logged error.
 */
public class LogErrorException extends Exception {
    /**
     * A fixed serial version keeps serialized instances of this class compatible across builds.
     */
    private static final long serialVersionUID = 1;

    public LogErrorException(String message) {
        super(message);
    }
}
