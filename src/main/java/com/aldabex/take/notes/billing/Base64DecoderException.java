/*
 * Checked exception carrying only a message that describes why decoding failed.
 */
package com.aldabex.take.notes.billing;

/**
 * Thrown when a Base64 text cannot be decoded.
 */
public class Base64DecoderException extends Exception {

    public Base64DecoderException(String message) {
        super(message);
    }
}
