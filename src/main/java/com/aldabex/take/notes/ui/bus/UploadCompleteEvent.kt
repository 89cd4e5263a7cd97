/*
 * Event reporting upload success or which of four failures occurred.
 */
package com.aldabex.take.notes.ui.bus

class UploadCompleteEvent(@JvmField val result: Result) {
    enum class Result {
        SUCCESS, FAIL_NO_WIFI, FAIL_NO_INTERNET, FAIL_BACKUP, FAIL_EXPORT
    }
}
