/*
 * Wraps a Google Play BillingClient so coroutines can run purchase flows, query product details
 * and refresh the app's purchase state. Every billing call returns a BillingResult, and each one
 * is sorted by response code the same way: OK passes silently, user cancel and billing unavailable
 * go to logError, and every other code is sent to logExceptionInfo as a matching exception type.
 * Queries run on ioDispatcher, while launching a purchase flow and writing PurchaseLibrary run on
 * mainDispatcher. On a refresh, a connected client comes from Client, all purchases are fetched,
 * each is kept only if signed and acknowledged, and the survivors replace the GOOGLE_PLAY entries
 * in PurchaseLibrary. Two ControlledRunner fields merge overlapping detail and purchase queries
 * into one request.
 */
package com.aldabex.take.notes.billing.googleplay

import android.app.Activity
import android.content.Context
import android.preference.PreferenceManager
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.querySkuDetails
import com.aldabex.take.notes.R
import com.aldabex.take.notes.application.getPurchaseLibrary
import com.aldabex.take.notes.billing.PurchaseLibrary
import com.aldabex.take.notes.utils.ControlledRunner
import com.aldabex.take.notes.utils.DebugFlags
import com.aldabex.take.notes.utils.AnalyticsEvents.logException as logExceptionInfo
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A wrapper around Google Play Billing Library's BillingClient that initiates connections,
 * purchases and queries. Provides a convenient set of `suspend` functions to perform
 * those operations from Coroutine Scopes.
 */
class PlayBillingService(
    private val context: Context,
    private val serviceScope: CoroutineScope,
    private val mainDispatcher: CoroutineDispatcher = Dispatchers.Main.immediate,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) {

    /**
     * Coalesce SKU details query requests to prevent spam.
     */
    private val skuDetailsRunner = ControlledRunner<List<SkuDetails>?>()

    /**
     * Coalesce purchase queries to prevent spam.
     */
    private val purchasesRunner = ControlledRunner<List<Purchase>?>()

    /**
     * Client receives the main dispatcher and a bound reference to onPurchasesUpdated, and it is
     * the only source of BillingClient instances here: awaitSetupResult and every awaitOrCancel
     * call go through it, so all queries share its connection.
     */
    private val client = Client(context, mainDispatcher, ::onPurchasesUpdated)

    /**
     * Builds a tagged debug message; it is not written anywhere.
     */
    private fun logDebugInfo(message: String) {
        @Suppress("UNUSED_VARIABLE")
        val taggedMessage = "PlayBillingService: $message"
    }

    /**
     * Formats the numeric code and debug text, for example "logError: (<code>) <debugMessage>",
     * and hands it to logDebugInfo. It serves the two codes that are not sent as exception
     * reports.
     */
    private fun logError(billingResult: BillingResult) {
        logDebugInfo("logError: (${billingResult.responseCode}) ${billingResult.debugMessage}")
    }

    /**
     * Listener for BillingClient purchase updates.
     */
    private fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: List<Purchase>?
    ) {
        // Purchase updates are only classified and logged here; nothing in this listener writes
        // PurchaseLibrary, which changes only through setPurchases during
        // queryAndUpdatePurchasesOrCancel.
        logDebugInfo("PurchasesUpdatedListener: ${billingResult.responseCode}")

        // Each non-OK code maps to its own exception class, so reports can be grouped by code; the
        // debug message is passed through unchanged as the exception text.
        when (billingResult.responseCode) {
            // Success needs no logging because the listener does not apply purchases itself.
            BillingResponseCode.OK -> {
            }

            // From here on, each branch reports through the AnalyticsEvents.logException alias
            // imported as logExceptionInfo, not through the local logDebugInfo path.
            BillingResponseCode.SERVICE_UNAVAILABLE -> {
                logExceptionInfo(
                    PlayBillingResponseServiceUnavailableLogException(
                        billingResult.debugMessage
                    )
                )
            }

            // A user cancel and an unavailable billing service are grouped and routed to logError,
            // which keeps them out of the exception reports that every other failure code
            // produces.
            BillingResponseCode.USER_CANCELED,
            BillingResponseCode.BILLING_UNAVAILABLE -> {
                logError(billingResult)
            }

            BillingResponseCode.ITEM_UNAVAILABLE -> {
                logExceptionInfo(
                    PlayBillingResponseItemUnavailableLogException(
                        billingResult.debugMessage
                    )
                )
            }

            BillingResponseCode.DEVELOPER_ERROR -> {
                logExceptionInfo(
                    PlayBillingResponseDeveloperErrorLogException(
                        billingResult.debugMessage
                    )
                )
            }

            BillingResponseCode.ITEM_ALREADY_OWNED -> {
                logExceptionInfo(
                    PlayBillingResponseItemAlreadyOwnedLogException(
                        billingResult.debugMessage
                    )
                )
            }

            BillingResponseCode.ITEM_NOT_OWNED -> {
                logExceptionInfo(
                    PlayBillingResponseItemNotOwnedLogException(
                        billingResult.debugMessage
                    )
                )
            }

            BillingResponseCode.SERVICE_TIMEOUT -> {
                logExceptionInfo(
                    PlayBillingResponseServiceTimeoutLogException(
                        billingResult.debugMessage
                    )
                )
            }

            BillingResponseCode.SERVICE_DISCONNECTED -> {
                logExceptionInfo(
                    PlayBillingResponseServiceDisconnectedLogException(
                        billingResult.debugMessage
                    )
                )
            }

            BillingResponseCode.FEATURE_NOT_SUPPORTED -> {
                logExceptionInfo(
                    PlayBillingResponseFeatureNotSupportedLogException(
                        billingResult.debugMessage
                    )
                )
            }

            BillingResponseCode.ERROR -> {
                logExceptionInfo(
                    PlayBillingResponseErrorLogException(
                        billingResult.debugMessage
                    )
                )
            }

            else -> {
                // Codes not listed above still get reported, with the number prefixed to the
                // message so it can be told apart, e.g. code 99 with message "x" becomes "99: x".
                logExceptionInfo(
                    PlayBillingResponseUnknownLogException(
                        billingResult.responseCode.toString() + ": " + billingResult.debugMessage
                    )
                )
            }
        }
    }

    /**
     * Uses Security.verifyPurchase to determine if the transactions signature is valid.
     */
    private fun isValidSignature(purchase: Purchase): Boolean {
        // The verification key comes from BillingCatalog, so every purchase is checked against the
        // same key.
        val key = BillingCatalog.publicKey
        val data = purchase.originalJson
        val signature = purchase.signature
        // The signed data is the purchase's originalJson exactly as received; any change to that
        // string makes the signature check fail.
        return Security.verifyPurchase(key, data, signature)
    }

    /**
     * Acknowledges the purchase on the IO dispatcher and returns whether it is acknowledged.
     */
    private suspend fun acknowledge(purchase: Purchase, billingClient: BillingClient): Boolean {
        // The acknowledge request runs on ioDispatcher, so callers on the main dispatcher are not
        // blocked while it completes.
        return withContext(ioDispatcher) {

            // A purchase that is already acknowledged returns true at once, with no network
            // request and no preference write.
            if (purchase.isAcknowledged) {
                return@withContext true
            }

            // Remember that the premium subscription has been acknowledged.
            val subscriptionType = purchase.skus.firstOrNull()?.let(BillingCatalog::getSubscriptionType)
            // Only the first SKU of the purchase is mapped to a subscription type; a purchase with
            // no SKUs gives null, and PurchaseLibrary.isSubscription decides what null and each
            // type mean.
            if (PurchaseLibrary.isSubscription(subscriptionType)) {
                // The preference flag is written before the acknowledge request is sent, so it
                // stays true even when the request returns a non-OK code. apply() saves it in the
                // background without waiting.
                PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putBoolean(context.getString(R.string.pref_key_acknowledged_premium_subscription), true)
                    .apply()
            }

            // The purchase token is the only field the acknowledge request needs to identify the
            // purchase.
            val acknowledgePurchaseParams: AcknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
            // acknowledgePurchase here is the suspending Kotlin extension from the billing
            // library, so the coroutine waits for the result instead of taking a callback.
            val billingResult =
                billingClient.acknowledgePurchase(acknowledgePurchaseParams)

            // The branches below only log; the return value is decided solely by the comparison
            // after this block.
            when (billingResult.responseCode) {
                BillingResponseCode.OK -> {
                }

                BillingResponseCode.SERVICE_UNAVAILABLE -> {
                    logExceptionInfo(
                        PlayBillingResponseServiceUnavailableLogException(
                            billingResult.debugMessage
                        )
                    )
                }

                BillingResponseCode.USER_CANCELED,
                BillingResponseCode.BILLING_UNAVAILABLE -> {
                    logError(billingResult)
                }

                BillingResponseCode.ITEM_UNAVAILABLE -> {
                    logExceptionInfo(
                        PlayBillingResponseItemUnavailableLogException(
                            billingResult.debugMessage
                        )
                    )
                }

                BillingResponseCode.DEVELOPER_ERROR -> {
                    logExceptionInfo(
                        PlayBillingResponseDeveloperErrorLogException(
                            billingResult.debugMessage
                        )
                    )
                }

                BillingResponseCode.ITEM_ALREADY_OWNED -> {
                    logExceptionInfo(
                        PlayBillingResponseItemAlreadyOwnedLogException(
                            billingResult.debugMessage
                        )
                    )
                }

                BillingResponseCode.ITEM_NOT_OWNED -> {
                    logExceptionInfo(
                        PlayBillingResponseItemNotOwnedLogException(
                            billingResult.debugMessage
                        )
                    )
                }

                BillingResponseCode.SERVICE_TIMEOUT -> {
                    logExceptionInfo(
                        PlayBillingResponseServiceTimeoutLogException(
                            billingResult.debugMessage
                        )
                    )
                }

                BillingResponseCode.SERVICE_DISCONNECTED -> {
                    logExceptionInfo(
                        PlayBillingResponseServiceDisconnectedLogException(
                            billingResult.debugMessage
                        )
                    )
                }

                BillingResponseCode.FEATURE_NOT_SUPPORTED -> {
                    logExceptionInfo(
                        PlayBillingResponseFeatureNotSupportedLogException(
                            billingResult.debugMessage
                        )
                    )
                }

                BillingResponseCode.ERROR -> {
                    logExceptionInfo(
                        PlayBillingResponseErrorLogException(
                            billingResult.debugMessage
                        )
                    )
                }

                else -> {
                    logExceptionInfo(
                        PlayBillingResponseUnknownLogException(
                            billingResult.responseCode.toString() + ": " + billingResult.debugMessage
                        )
                    )
                }
            }
            // Only OK counts as acknowledged. Any other code gives false, and queryValidPurchases
            // then leaves the purchase out of the valid list.
            return@withContext billingResult.responseCode == BillingResponseCode.OK
        }
    }

    /**
     * Attempt to query all purchases the user owns.
     */
    private suspend fun queryAllPurchases(billingClient: BillingClient): List<Purchase>? {
        // Both queryPurchases calls return their results directly rather than through a callback,
        // which is why the whole method body runs on ioDispatcher.
        return withContext(ioDispatcher) {
            // In-app products are queried first; subscriptions are queried only if this call
            // produced a list.
            val inAppPurchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP)

            // A failure code is logged but does not stop the method; whether it returns a list
            // depends only on purchasesList being non-null.
            when (inAppPurchasesResult.billingResult.responseCode) {
                BillingResponseCode.OK -> {
                }

                BillingResponseCode.SERVICE_UNAVAILABLE -> {
                    logExceptionInfo(
                        PlayBillingResponseServiceUnavailableLogException(
                            inAppPurchasesResult.billingResult.debugMessage
                        )
                    )
                }

                BillingResponseCode.USER_CANCELED,
                BillingResponseCode.BILLING_UNAVAILABLE -> {
                    logError(inAppPurchasesResult.billingResult)
                }

                BillingResponseCode.ITEM_UNAVAILABLE -> {
                    logExceptionInfo(
                        PlayBillingResponseItemUnavailableLogException(
                            inAppPurchasesResult.billingResult.debugMessage
                        )
                    )
                }

                BillingResponseCode.DEVELOPER_ERROR -> {
                    logExceptionInfo(
                        PlayBillingResponseDeveloperErrorLogException(
                            inAppPurchasesResult.billingResult.debugMessage
                        )
                    )
                }

                BillingResponseCode.ITEM_ALREADY_OWNED -> {
                    logExceptionInfo(
                        PlayBillingResponseItemAlreadyOwnedLogException(
                            inAppPurchasesResult.billingResult.debugMessage
                        )
                    )
                }

                BillingResponseCode.ITEM_NOT_OWNED -> {
                    logExceptionInfo(
                        PlayBillingResponseItemNotOwnedLogException(
                            inAppPurchasesResult.billingResult.debugMessage
                        )
                    )
                }

                BillingResponseCode.SERVICE_TIMEOUT -> {
                    logExceptionInfo(
                        PlayBillingResponseServiceTimeoutLogException(
                            inAppPurchasesResult.billingResult.debugMessage
                        )
                    )
                }

                BillingResponseCode.SERVICE_DISCONNECTED -> {
                    logExceptionInfo(
                        PlayBillingResponseServiceDisconnectedLogException(
                            inAppPurchasesResult.billingResult.debugMessage
                        )
                    )
                }

                BillingResponseCode.FEATURE_NOT_SUPPORTED -> {
                    logExceptionInfo(
                        PlayBillingResponseFeatureNotSupportedLogException(
                            inAppPurchasesResult.billingResult.debugMessage
                        )
                    )
                }

                BillingResponseCode.ERROR -> {
                    logExceptionInfo(
                        PlayBillingResponseErrorLogException(
                            inAppPurchasesResult.billingResult.debugMessage
                        )
                    )
                }

                else -> {
                    logExceptionInfo(
                        PlayBillingResponseUnknownLogException(
                            inAppPurchasesResult.billingResult.responseCode.toString() + ": " + inAppPurchasesResult.billingResult.debugMessage
                        )
                    )
                }
            }

            // If the in-app list is null, the whole method returns null and the subscription query
            // is never made.
            inAppPurchasesResult.purchasesList?.let { inAppPurchases ->
                val subPurchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS)

                when (subPurchasesResult.billingResult.responseCode) {
                    BillingResponseCode.OK -> {
                    }

                    BillingResponseCode.SERVICE_UNAVAILABLE -> {
                        logExceptionInfo(
                            PlayBillingResponseServiceUnavailableLogException(
                                subPurchasesResult.billingResult.debugMessage
                            )
                        )
                    }

                    BillingResponseCode.USER_CANCELED,
                    BillingResponseCode.BILLING_UNAVAILABLE -> {
                        logError(subPurchasesResult.billingResult)
                    }

                    BillingResponseCode.ITEM_UNAVAILABLE -> {
                        logExceptionInfo(
                            PlayBillingResponseItemUnavailableLogException(
                                subPurchasesResult.billingResult.debugMessage
                            )
                        )
                    }

                    BillingResponseCode.DEVELOPER_ERROR -> {
                        logExceptionInfo(
                            PlayBillingResponseDeveloperErrorLogException(
                                subPurchasesResult.billingResult.debugMessage
                            )
                        )
                    }

                    BillingResponseCode.ITEM_ALREADY_OWNED -> {
                        logExceptionInfo(
                            PlayBillingResponseItemAlreadyOwnedLogException(
                                subPurchasesResult.billingResult.debugMessage
                            )
                        )
                    }

                    BillingResponseCode.ITEM_NOT_OWNED -> {
                        logExceptionInfo(
                            PlayBillingResponseItemNotOwnedLogException(
                                subPurchasesResult.billingResult.debugMessage
                            )
                        )
                    }

                    BillingResponseCode.SERVICE_TIMEOUT -> {
                        logExceptionInfo(
                            PlayBillingResponseServiceTimeoutLogException(
                                subPurchasesResult.billingResult.debugMessage
                            )
                        )
                    }

                    BillingResponseCode.SERVICE_DISCONNECTED -> {
                        logExceptionInfo(
                            PlayBillingResponseServiceDisconnectedLogException(
                                subPurchasesResult.billingResult.debugMessage
                            )
                        )
                    }

                    BillingResponseCode.FEATURE_NOT_SUPPORTED -> {
                        logExceptionInfo(
                            PlayBillingResponseFeatureNotSupportedLogException(
                                subPurchasesResult.billingResult.debugMessage
                            )
                        )
                    }

                    BillingResponseCode.ERROR -> {
                        logExceptionInfo(
                            PlayBillingResponseErrorLogException(
                                subPurchasesResult.billingResult.debugMessage
                            )
                        )
                    }

                    else -> {
                        logExceptionInfo(
                            PlayBillingResponseUnknownLogException(
                                subPurchasesResult.billingResult.responseCode.toString() + ": " + subPurchasesResult.billingResult.debugMessage
                            )
                        )
                    }
                }

                // A null subscription list also makes the result null. Otherwise the lists are
                // joined with in-app purchases first, e.g. 2 in-app and 1 subscription give 3
                // purchases, and 0 subscriptions give just the in-app list.
                subPurchasesResult.purchasesList?.let { subPurchases ->
                    inAppPurchases + subPurchases
                }
            }
        }
    }

    /**
     * Query Google Play Billing for existing SKU details.
     */
    private suspend fun queryAllSkuDetails(billingClient: BillingClient): List<SkuDetails>? {
        // Detail lookups are blocking-style suspend calls, so they run on ioDispatcher like the
        // purchase queries.
        return withContext(ioDispatcher) {
            // The in-app request asks only for the IDs in BillingCatalog.featureProducts, so
            // products missing from that list never appear in the result.
            val featuresParams = SkuDetailsParams.newBuilder()
                .setType(BillingClient.SkuType.INAPP)
                .setSkusList(BillingCatalog.featureProducts)
                .build()
            val featuresResult = billingClient.querySkuDetails(featuresParams)

            // As with purchases, a bad code is logged and the method carries on; the null check on
            // skuDetailsList decides what is returned.
            when (featuresResult.billingResult.responseCode) {
                BillingResponseCode.OK -> {
                }

                BillingResponseCode.SERVICE_UNAVAILABLE -> {
                    logExceptionInfo(
                        PlayBillingResponseServiceUnavailableLogException(
                            featuresResult.billingResult.debugMessage
                        )
                    )
                }

                BillingResponseCode.USER_CANCELED,
                BillingResponseCode.BILLING_UNAVAILABLE -> {
                    logError(featuresResult.billingResult)
                }

                BillingResponseCode.ITEM_UNAVAILABLE -> {
                    logExceptionInfo(
                        PlayBillingResponseItemUnavailableLogException(
                            featuresResult.billingResult.debugMessage
                        )
                    )
                }

                BillingResponseCode.DEVELOPER_ERROR -> {
                    logExceptionInfo(
                        PlayBillingResponseDeveloperErrorLogException(
                            featuresResult.billingResult.debugMessage
                        )
                    )
                }

                BillingResponseCode.ITEM_ALREADY_OWNED -> {
                    logExceptionInfo(
                        PlayBillingResponseItemAlreadyOwnedLogException(
                            featuresResult.billingResult.debugMessage
                        )
                    )
                }

                BillingResponseCode.ITEM_NOT_OWNED -> {
                    logExceptionInfo(
                        PlayBillingResponseItemNotOwnedLogException(
                            featuresResult.billingResult.debugMessage
                        )
                    )
                }

                BillingResponseCode.SERVICE_TIMEOUT -> {
                    logExceptionInfo(
                        PlayBillingResponseServiceTimeoutLogException(
                            featuresResult.billingResult.debugMessage
                        )
                    )
                }

                BillingResponseCode.SERVICE_DISCONNECTED -> {
                    logExceptionInfo(
                        PlayBillingResponseServiceDisconnectedLogException(
                            featuresResult.billingResult.debugMessage
                        )
                    )
                }

                BillingResponseCode.FEATURE_NOT_SUPPORTED -> {
                    logExceptionInfo(
                        PlayBillingResponseFeatureNotSupportedLogException(
                            featuresResult.billingResult.debugMessage
                        )
                    )
                }

                BillingResponseCode.ERROR -> {
                    logExceptionInfo(
                        PlayBillingResponseErrorLogException(
                            featuresResult.billingResult.debugMessage
                        )
                    )
                }

                else -> {
                    logExceptionInfo(
                        PlayBillingResponseUnknownLogException(
                            featuresResult.billingResult.responseCode.toString() + ": " + featuresResult.billingResult.debugMessage
                        )
                    )
                }
            }

            // A null feature list ends the method with null, and the subscription details are
            // never requested.
            featuresResult.skuDetailsList?.let { featureSkusDetailsList ->
                val subParams = SkuDetailsParams.newBuilder()
                    .setType(BillingClient.SkuType.SUBS)
                    .setSkusList(BillingCatalog.subscriptionProducts)
                    .build()
                // Subscription details are fetched with the SUBS type and
                // BillingCatalog.subscriptionProducts; mixing types in one request is not done
                // here.
                val subResult = billingClient.querySkuDetails(subParams)

                when (subResult.billingResult.responseCode) {
                    BillingResponseCode.OK -> {
                    }

                    BillingResponseCode.SERVICE_UNAVAILABLE -> {
                        logExceptionInfo(
                            PlayBillingResponseServiceUnavailableLogException(
                                subResult.billingResult.debugMessage
                            )
                        )
                    }

                    BillingResponseCode.USER_CANCELED,
                    BillingResponseCode.BILLING_UNAVAILABLE -> {
                        logError(subResult.billingResult)
                    }

                    BillingResponseCode.ITEM_UNAVAILABLE -> {
                        logExceptionInfo(
                            PlayBillingResponseItemUnavailableLogException(
                                subResult.billingResult.debugMessage
                            )
                        )
                    }

                    BillingResponseCode.DEVELOPER_ERROR -> {
                        logExceptionInfo(
                            PlayBillingResponseDeveloperErrorLogException(
                                subResult.billingResult.debugMessage
                            )
                        )
                    }

                    BillingResponseCode.ITEM_ALREADY_OWNED -> {
                        logExceptionInfo(
                            PlayBillingResponseItemAlreadyOwnedLogException(
                                subResult.billingResult.debugMessage
                            )
                        )
                    }

                    BillingResponseCode.ITEM_NOT_OWNED -> {
                        logExceptionInfo(
                            PlayBillingResponseItemNotOwnedLogException(
                                subResult.billingResult.debugMessage
                            )
                        )
                    }

                    BillingResponseCode.SERVICE_TIMEOUT -> {
                        logExceptionInfo(
                            PlayBillingResponseServiceTimeoutLogException(
                                subResult.billingResult.debugMessage
                            )
                        )
                    }

                    BillingResponseCode.SERVICE_DISCONNECTED -> {
                        logExceptionInfo(
                            PlayBillingResponseServiceDisconnectedLogException(
                                subResult.billingResult.debugMessage
                            )
                        )
                    }

                    BillingResponseCode.FEATURE_NOT_SUPPORTED -> {
                        logExceptionInfo(
                            PlayBillingResponseFeatureNotSupportedLogException(
                                subResult.billingResult.debugMessage
                            )
                        )
                    }

                    BillingResponseCode.ERROR -> {
                        logExceptionInfo(
                            PlayBillingResponseErrorLogException(
                                subResult.billingResult.debugMessage
                            )
                        )
                    }

                    else -> {
                        logExceptionInfo(
                            PlayBillingResponseUnknownLogException(
                                subResult.billingResult.responseCode.toString() + ": " + subResult.billingResult.debugMessage
                            )
                        )
                    }
                }

                // Both lists must be non-null to get a result; feature details come first, then
                // subscription details, e.g. 3 features and 2 subscriptions give 5 entries.
                subResult.skuDetailsList?.let { subSkusDetailsList ->
                    featureSkusDetailsList + subSkusDetailsList
                }
            }
        }
    }

    /**
     * Returns null when the purchase query produced no list, so callers can tell a failed query
     * apart from an account with no valid purchases, which gives an empty list.
     */
    private suspend fun queryValidPurchases(billingClient: BillingClient): List<Purchase>? {
        return withContext(ioDispatcher) {
            // A null from queryAllPurchases ends the method with null before anything is
            // acknowledged.
            val purchases = queryAllPurchases(billingClient) ?: return@withContext null
            val validPurchases = mutableListOf<Purchase>()
            for (purchase in purchases) {
                // Only purchases in the PURCHASED state are considered; pending or other states
                // are left out of the result and are never acknowledged here.
                val mustAcknowledge = purchase.purchaseState == Purchase.PurchaseState.PURCHASED
                // && evaluates left to right, so the signature is checked first, and a purchase
                // with a bad signature is never sent for acknowledgement.
                if (mustAcknowledge) {
                    // In order for a purchase to be considered valid, it must be properly acknowledged AND signed
                    if (isValidSignature(purchase) && acknowledge(purchase, billingClient)) {
                        // A purchase is added only when both checks pass; one that fails
                        // acknowledgement now can pass on a later refresh, because acknowledge
                        // skips the request once isAcknowledged is true.
                        validPurchases.add(purchase)
                    }
                }
            }
            // An empty list here means the query worked but nothing was valid; setPurchases then
            // clears every GOOGLE_PLAY flag.
            validPurchases
        }
    }

    /**
     * Set the [PurchaseLibrary] given the current set of valid purchases.
     */
    private suspend fun setPurchases(purchases: List<Purchase>) {
        // PurchaseLibrary is changed only on mainDispatcher, so these updates are never run from
        // the IO threads used by the queries.
        withContext(mainDispatcher) {
            if (DebugFlags.billingEnabled) { Log.d("Billing", "setPurchases:") }
            // Clearing the store first makes the result match the given list exactly: a
            // subscription absent from this list loses its GOOGLE_PLAY flag, and none are kept
            // from an earlier call.
            getPurchaseLibrary().removeStore(PurchaseLibrary.Store.GOOGLE_PLAY)
            for (purchase in purchases) {
                if (DebugFlags.billingEnabled) { Log.d("Billing", "purchase: " + purchase) }
                // Purchases whose first SKU has no subscription type in BillingCatalog are
                // skipped, so they set no flag.
                val subscriptionType = purchase.skus.firstOrNull()?.let(BillingCatalog::getSubscriptionType) ?: continue
                when (purchase.purchaseState) {
                    // Only a completed purchase turns the flag on for its subscription type.
                    Purchase.PurchaseState.PURCHASED -> {
                        getPurchaseLibrary().updateStoreFlags(subscriptionType, PurchaseLibrary.Store.GOOGLE_PLAY, true)
                    }

                    // A pending purchase records the type with the flag off, so access is not
                    // granted until payment completes.
                    Purchase.PurchaseState.PENDING -> {
                        getPurchaseLibrary().updateStoreFlags(subscriptionType, PurchaseLibrary.Store.GOOGLE_PLAY, false)
                    }

                    else -> {
                        // Any other state is treated like pending and stores false.
                        getPurchaseLibrary().updateStoreFlags(subscriptionType, PurchaseLibrary.Store.GOOGLE_PLAY, false)
                    }
                }
            }
        }
    }

    /**
     * Delegates to Client, so callers can wait for the connection setup without issuing any query.
     */
    suspend fun awaitSetupResult() = client.awaitSetupResult()

    /**
     * Runs on mainDispatcher, where launching the purchase UI from the given activity happens.
     */
    suspend fun initiatePurchaseOrCancel(activity: Activity, billingFlowParams: BillingFlowParams): BillingResult {
        return withContext(mainDispatcher) {
            logDebugInfo("initiatePurchase")
            // The BillingClient comes from Client.awaitOrCancel, the same source the queries use.
            val billingClient = client.awaitOrCancel()
            // The returned result only tells whether the flow could be launched; the purchase
            // outcome itself is delivered through the onPurchasesUpdated reference handed to
            // Client.
            val billingResult = billingClient.launchBillingFlow(activity, billingFlowParams)

            // Launch failures are classified with the same code mapping as the queries, and the
            // result is returned to the caller whatever its code.
            when (billingResult.responseCode) {
                BillingResponseCode.OK -> {
                }

                BillingResponseCode.SERVICE_UNAVAILABLE -> {
                    logExceptionInfo(
                        PlayBillingResponseServiceUnavailableLogException(
                            billingResult.debugMessage
                        )
                    )
                }

                BillingResponseCode.USER_CANCELED,
                BillingResponseCode.BILLING_UNAVAILABLE -> {
                    logError(billingResult)
                }

                BillingResponseCode.ITEM_UNAVAILABLE -> {
                    logExceptionInfo(
                        PlayBillingResponseItemUnavailableLogException(
                            billingResult.debugMessage
                        )
                    )
                }

                BillingResponseCode.DEVELOPER_ERROR -> {
                    logExceptionInfo(
                        PlayBillingResponseDeveloperErrorLogException(
                            billingResult.debugMessage
                        )
                    )
                }

                BillingResponseCode.ITEM_ALREADY_OWNED -> {
                    logExceptionInfo(
                        PlayBillingResponseItemAlreadyOwnedLogException(
                            billingResult.debugMessage
                        )
                    )
                }

                BillingResponseCode.ITEM_NOT_OWNED -> {
                    logExceptionInfo(
                        PlayBillingResponseItemNotOwnedLogException(
                            billingResult.debugMessage
                        )
                    )
                }

                BillingResponseCode.SERVICE_TIMEOUT -> {
                    logExceptionInfo(
                        PlayBillingResponseServiceTimeoutLogException(
                            billingResult.debugMessage
                        )
                    )
                }

                BillingResponseCode.SERVICE_DISCONNECTED -> {
                    logExceptionInfo(
                        PlayBillingResponseServiceDisconnectedLogException(
                            billingResult.debugMessage
                        )
                    )
                }

                BillingResponseCode.FEATURE_NOT_SUPPORTED -> {
                    logExceptionInfo(
                        PlayBillingResponseFeatureNotSupportedLogException(
                            billingResult.debugMessage
                        )
                    )
                }

                BillingResponseCode.ERROR -> {
                    logExceptionInfo(
                        PlayBillingResponseErrorLogException(
                            billingResult.debugMessage
                        )
                    )
                }

                else -> {
                    logExceptionInfo(
                        PlayBillingResponseUnknownLogException(
                            billingResult.responseCode.toString() + ": " + billingResult.debugMessage
                        )
                    )
                }
            }

            // The caller gets the raw BillingResult, so it can react to a code such as
            // USER_CANCELED itself.
            return@withContext billingResult
        }
    }

    /**
     * Query for all SkuDetails if there are no query requests already taking place.
     * If there are requests in flight, this cancels the current function call and
     * joins the previous requests and returns that result.
     */
    suspend fun queryAllSkuDetailsOrCancel(): List<SkuDetails>? =
        skuDetailsRunner.joinPreviousOrRun {
            // Obtaining the client inside the runner block means callers that join an earlier
            // request also share its wait for the connection.
            val billingClient = client.awaitOrCancel()
            // The joined callers all receive this one combined list, or null if either detail
            // query returned no list.
            queryAllSkuDetails(billingClient)
        }

    /**
     * Query for all purchases if there are no purchase requests already taking place.
     * If there's a query in-flight, this cancels the current function called and joins the
     * previous request and returns that result.
     */
    suspend fun queryAndUpdatePurchasesOrCancel(): List<Purchase>? =
        purchasesRunner.joinPreviousOrRun {
            // The client is obtained inside the runner, so overlapping refreshes wait on the
            // connection only once.
            val billingClient = client.awaitOrCancel()
            // Running under serviceScope's coroutine context makes the service scope's Job the
            // parent of the query and library update, not the caller's Job.
            withContext(serviceScope.coroutineContext) {
                // setPurchases runs only when a list came back, so a failed query leaves
                // PurchaseLibrary unchanged, while an empty list clears the GOOGLE_PLAY flags. The
                // list is returned as well.
                queryValidPurchases(billingClient)?.also { it -> setPurchases(it) }
            }
        }
}
