/*
 * Signals a failed document open, carrying one DocOpenError reason.
 */
package com.aldabex.notes

class DocOpenException(val error: DocOpenError) : Exception() {
    enum class DocOpenError { INVALID_PASSWORD, UNKNOWN_ENCRYPTION, CORRUPT_FILE, FILE_NOT_FOUND, UNKNOWN }
}
