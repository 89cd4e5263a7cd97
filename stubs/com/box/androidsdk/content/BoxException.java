package com.box.androidsdk.content;

/**
 * Stand-in for the Box Android Content SDK's BoxException: a failed request and its error type.
 */
public class BoxException extends Exception {
    private final ErrorType errorType;

    public BoxException(String message, ErrorType errorType) {
        super(message);
        this.errorType = errorType;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    public enum ErrorType {
        ACCESS_DENIED, INVALID_REQUEST, UNAUTHORIZED_DEVICE, NETWORK_ERROR, UNAUTHORIZED, ITEM_NAME_IN_USE, NOT_FOUND, OTHER
    }
}
