package com.aldabex.take.notes.utils;

/**
 * Thrown when a proto is not structurally valid.
 */
public class InvalidProtoException extends Exception {
    /**
     * This is a checked exception, so callers must handle or declare it.
     */
    public InvalidProtoException(String message) {
        super(message);
    }
}
