/*
 * Binds to an external license service, reads one license state and a partner package name, then
 * unbinds again. bindService turns the asynchronous Android binding into a suspending call, which
 * ServiceConnector resumes with a ConnectedService. checkLicense queries that service on the IO
 * dispatcher, and closing it through use unbinds the connector. Any exception, including a bind
 * timeout, becomes LicenseResult.Failure.
 */
package com.aldabex.take.notes.billing.papyruslicense

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.aldabex.take.notes.utils.AnalyticsEvents
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import licenseservice.LicenseService
import java.io.Closeable

object LicenseChecker {

    sealed class LicenseResult {
        class Success(val results: Map<Int, Boolean>, val packageName: String?) :
            LicenseResult()

        object Failure : LicenseResult()
    }

    private interface ServiceBinding : ServiceConnection, Closeable

    private class ConnectedService(private val connection: ServiceBinding, val service: LicenseService) : Closeable {
        override fun close() {
            connection.close()
        }
    }

    /**
     * Serves as both the ServiceConnection handed to bindService and the object unbound on close.
     */
    private class ServiceConnector(
        private val continuation: CancellableContinuation<ConnectedService>,
        private val context: Context
    ) : ServiceBinding {

        override fun close() {
            try {
                context.unbindService(this)
            } catch (t: Throwable) {
                // Failures while unbinding are ignored
            }
        }

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // Only continue if the continuation is still active
            if (continuation.isActive) {
                val connectedService = ConnectedService(this, LicenseService.Stub.asInterface(service))
                continuation.resumeWith(kotlin.Result.success(connectedService))
            } else {
                AnalyticsEvents.logError("LicenseChecker onServiceConnected after cancellation")
                this.close()
            }
        }

        /**
         * After a disconnect the binding is dropped entirely instead of being left for the system
         * to reconnect.
         */
        override fun onServiceDisconnected(name: ComponentName) {
            AnalyticsEvents.logError("LicenseChecker onServiceDisconnected")
            this.close()
        }
    }

    private suspend fun bindService(context: Context, intent: Intent, flags: Int): ConnectedService {
        // If no connection arrives within 5000 ms, the timeout cancels the coroutine. The
        // cancellation handler then unbinds, and the timeout exception reaches the catch in
        // checkLicense.
        return withTimeout(5000L) {
            suspendCancellableCoroutine { continuation ->
                val connection = ServiceConnector(continuation, context)
                // A false return means no callback will ever arrive, so the bind fails at once.
                if (!context.bindService(intent, connection, flags)) {
                    throw Exception("Failed to bind to $intent")
                }
                continuation.invokeOnCancellation {
                    connection.close()
                }
            }
        }
    }

    suspend fun checkLicense(context: Context, intent: Intent): LicenseResult {
        return try {
            bindService(context, intent, Context.BIND_AUTO_CREATE).use { client ->
                withContext(kotlinx.coroutines.Dispatchers.IO) {
                    val results = mutableMapOf<Int, Boolean>()
                    // Only key 3 is queried; the entry is true exactly when getLicenseState
                    // returns 1, and any other value gives false.
                    results[3] = client.service.getLicenseState(3) == 1
                    val partnerPackage = client.service.getPartnerPackage()
                    LicenseResult.Success(results, partnerPackage)
                }
            }
        } catch (e: Exception) {
            AnalyticsEvents.logException(e)
            LicenseResult.Failure
        }
    }
}
