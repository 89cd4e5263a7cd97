/*
 * Event reporting whether a backup succeeded or failed.
 */
package com.aldabex.take.notes.ui.bus

class BackupCompleteEvent(@JvmField val result: Result) {
    enum class Result {
        SUCCESS, FAIL
    }
}
