/*
 * Wraps one BillingClient per instance and turns its callback-based connection setup into suspend
 * calls. awaitSetupResult starts a connection on mainDispatcher through the shared runner and
 * suspends until the setup listener reports a result. awaitOrCancel builds on it and hands back
 * the connected client only for an OK result. The setup listener reports every non-OK code to logs
 * or analytics before passing the result on. Purchase updates skip this flow and go straight to
 * the listener given to the constructor.
 */
package com.aldabex.take.notes.billing.googleplay

import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.aldabex.take.notes.utils.AnalyticsEvents
import com.aldabex.take.notes.utils.ControlledRunner
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.PurchasesUpdatedListener

@Suppress("SpellCheckingInspection")
class Client(
        context: Context,
        private val mainDispatcher: CoroutineDispatcher,
        purchaseListener: PurchasesUpdatedListener,
) {
    /**
     * Shared by every awaitSetupResult call; each connection attempt runs inside its
     * joinPreviousOrRun.
     */
    private val controlledRunner = ControlledRunner<BillingResult>()

    /**
     * Built once per Client. Only the application context is handed to the builder; the Context
     * passed in is not kept as a field.
     */
    private val billingClient: BillingClient = BillingClient
            .newBuilder(context.applicationContext)
            .enablePendingPurchases()
            .setListener(purchaseListener)
            .build()


    /**
     * Throws CancellationException on any non-OK setup code, with the code and debug message in
     * its text; coroutines treat this as cancellation of the caller rather than as a failure. On
     * OK it returns the same billingClient instance each time.
     */
    suspend fun awaitOrCancel(): BillingClient = withContext(mainDispatcher) {
        val setupResult = awaitSetupResult()
        if (setupResult.responseCode != BillingClient.BillingResponseCode.OK) {
            throw CancellationException(
                    "Error connecting to billing client: (${setupResult.responseCode}) ${setupResult.debugMessage}"
            )
        }
        billingClient
    }

    suspend fun awaitSetupResult(): BillingResult {
        // The whole connect-and-wait sequence runs inside the runner, on mainDispatcher.
        return controlledRunner.joinPreviousOrRun {
            withContext(mainDispatcher) {
                log("startConnection")
                // Suspends until the listener's callback fires. The continuation is resumed with
                // the setup result whether the code is OK or an error, so callers make the
                // decision.
                suspendCancellableCoroutine {
                    billingClient.startConnection(SetupFinishedListener(it::resumeOnce))
                }
            }
        }
    }

    /**
     * Adapts BillingClientStateListener to a single callback that takes the setup result.
     */
    private class SetupFinishedListener(private val callback: (BillingResult) -> Unit) :
            BillingClientStateListener {
        override fun onBillingSetupFinished(result: BillingResult) {
            log("onBillingSetupFinished: ${result.responseCode}")
            @Suppress("SpellCheckingInspection")
            when (result.responseCode) {
                // BILLING_UNAVAILABLE and USER_CANCELED go only to logError; each other non-OK
                // code is sent to analytics as its own exception type.
                BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                    logError(result)
                }
                BillingClient.BillingResponseCode.DEVELOPER_ERROR -> {
                    AnalyticsEvents.logException(PlayBillingResponseDeveloperErrorLogException(result.debugMessage))
                }
                BillingClient.BillingResponseCode.ERROR -> {
                    AnalyticsEvents.logException(PlayBillingResponseErrorLogException(result.debugMessage))
                }
                BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> {
                    AnalyticsEvents.logException(PlayBillingResponseFeatureNotSupportedLogException(result.debugMessage))
                }
                BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                    AnalyticsEvents.logException(PlayBillingResponseItemAlreadyOwnedLogException(result.debugMessage))
                }
                BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> {
                    AnalyticsEvents.logException(PlayBillingResponseItemNotOwnedLogException(result.debugMessage))
                }
                BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> {
                    AnalyticsEvents.logException(PlayBillingResponseItemUnavailableLogException(result.debugMessage))
                }
                // OK is the one code that is neither logged as an error nor reported.
                BillingClient.BillingResponseCode.OK -> {
                    // do nothing
                }
                BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                    AnalyticsEvents.logException(PlayBillingResponseServiceDisconnectedLogException(result.debugMessage))
                }
                BillingClient.BillingResponseCode.SERVICE_TIMEOUT -> {
                    AnalyticsEvents.logException(PlayBillingResponseServiceTimeoutLogException(result.debugMessage))
                }
                BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> {
                    AnalyticsEvents.logException(PlayBillingResponseServiceUnavailableLogException(result.debugMessage))
                }
                BillingClient.BillingResponseCode.USER_CANCELED -> {
                    logError(result)
                }
                else -> {
                    // A code with no branch is reported with the code in front of the message,
                    // e.g. code 42 with message "x" gives "42: x".
                    AnalyticsEvents.logException(
                            PlayBillingResponseUnknownLogException(
                                    "${result.responseCode}: ${result.debugMessage}"
                            )
                    )
                }
            }
            // Runs after reporting, for every code, so the call waiting in awaitSetupResult always
            // gets the result.
            callback(result)
        }

        /**
         * Only logs; it resumes no waiting call and starts no new connection.
         */
        override fun onBillingServiceDisconnected() {
            log("onBillingServiceDisconnected")
        }
    }
}
