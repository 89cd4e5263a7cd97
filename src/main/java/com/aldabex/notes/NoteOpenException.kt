/*
 * A failure to open a note, with a Reason and possibly the DocOpenException it came from.
 */
package com.aldabex.notes

class NoteOpenException : Exception {
    enum class Reason { NOT_FOUND, INVALID_PASSWORD, NEEDS_UPGRADE, IMPORT_ERROR }

    val reason: Reason
        get
    var docOpenException: DocOpenException? = null
        private set

    constructor(reason: Reason) : super() {
        this.reason = reason
    }

    /**
     * A wrong password maps to INVALID_PASSWORD alone; any other document error becomes
     * IMPORT_ERROR and keeps the cause in docOpenException.
     */
    constructor(e: DocOpenException) {
        when(e.error) {
            DocOpenException.DocOpenError.INVALID_PASSWORD -> reason = Reason.INVALID_PASSWORD
            else -> {
                reason = Reason.IMPORT_ERROR
                docOpenException = e
            }
        }
    }
}
