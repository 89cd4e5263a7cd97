/*
 * Provides logging for the Google Play billing code, which stays silent unless
 * DebugFlags.billingEnabled is set, and a guard that resumes a coroutine continuation at most
 * once.
 */
package com.aldabex.take.notes.billing.googleplay

import android.util.Log
import com.android.billingclient.api.BillingResult
import com.aldabex.take.notes.utils.DebugFlags
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

private const val TAG = "Billing"

internal fun log(message: String) {
    if (DebugFlags.billingEnabled) Log.d(TAG, message)
}

internal fun logError(result: BillingResult) {
    if (DebugFlags.billingEnabled) Log.e(TAG, "(${result.responseCode}) ${result.debugMessage}")
}

/**
 * Resumes only while the continuation still waits: the billing client may report setup more than
 * once.
 */
internal fun <T> CancellableContinuation<T>.resumeOnce(value: T) {
    // Resuming an already resumed continuation throws IllegalStateException, so the isActive check
    // turns a second report into a no-op. A cancelled continuation is skipped the same way.
    if (isActive) resume(value)
}
