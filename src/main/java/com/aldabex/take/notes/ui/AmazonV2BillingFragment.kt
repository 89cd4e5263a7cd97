/*
 * Connects a billing screen to the Amazon Appstore in-app purchasing SDK through AmazonBilling.
 * onCreate queries the inventory, and onInventory stores it, feeds it to SkuMapper and tells the
 * contract that billing has loaded. A failed query instead shows a dialog that finishes the
 * activity. initiatePurchase maps a library item to a SKU, records the payload and starts the
 * purchase. onPurchased applies the receipt, fulfills and logs receipts that are not canceled, and
 * queries the inventory again. Price and legacy-subscription checks read the last stored
 * inventory, so they give null or false until a query succeeds.
 */
package com.aldabex.take.notes.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.lifecycleScope
import billing.AmazonBilling
import billing.Inventory
import billing.SkuMapper
import com.afollestad.materialdialogs.MaterialDialog
import com.amazon.device.iap.PurchasingService
import com.amazon.device.iap.model.FulfillmentResult
import com.amazon.device.iap.model.ProductType
import com.amazon.device.iap.model.PurchaseResponse
import com.amazon.device.iap.model.Receipt
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.aldabex.take.notes.R
import com.aldabex.take.notes.utils.AnalyticsEvents
import com.aldabex.take.notes.utils.DebugFlags

/**
 * The fragment serves as both the inventory callback and the purchase callback for AmazonBilling,
 * so every query result and purchase result comes back here.
 */
class AmazonV2BillingFragment : BaseBillingFragment(), AmazonBilling.InventoryCallback, AmazonBilling.PurchaseCallback {
    /**
     * Set only by a successful onInventory; stays null until then.
     */
    private var inventory: Inventory? = null
    /**
     * Payload from the latest initiatePurchase, logged again once onPurchased gets a receipt that
     * is not canceled.
     */
    private var pendingPayload: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeping the instance across activity re-creation preserves the stored inventory and
        // pending payload while a query or purchase is in flight.
        retainInstance = true

        AmazonBilling.getInstance().queryInventory(this)
    }

    /**
     * Price used only for analytics: fixed amounts per subscription tier, Remote Config values for
     * one-off items, and 1.0 for any unknown SKU; for example "sub_premium_loyal_year_parent"
     * gives 6.0.
     */
    private fun skuPrice(sku: String): Double {
        return when (sku) {
            "sub_premium_month", "sub_premium_loyal_month", "sub_premium_trial_month",
            "sub_premium_month_parent", "sub_premium_loyal_month_parent",
            "sub_premium_trial_month_parent" -> 1.0
            "sub_premium_year", "sub_premium_trial_year",
            "sub_premium_year_parent", "sub_premium_trial_year_parent" -> 10.0
            "sub_premium_loyal_year", "sub_premium_loyal_year_parent" -> 6.0
            "tool_pack" -> FirebaseRemoteConfig.getInstance().getDouble("aa_tool_pack_price")
            "cloud_services" -> FirebaseRemoteConfig.getInstance().getDouble("aa_cloud_backup_price")
            "pdf_import" -> FirebaseRemoteConfig.getInstance().getDouble("aa_pdf_import_price")
            else -> 1.0
        }
    }

    private fun logPurchaseStarted(sku: String, payload: String?) {
        AnalyticsEvents.logPurchase(
                SkuMapper.getGroup(sku), sku, skuPrice(sku),
                currencyCode, "Amazon Appstore", payload)
    }

    private fun logPurchaseCompleted(receipt: Receipt, payload: String?) {
        val sku = receipt.sku
        AnalyticsEvents.logPurchaseResult(receipt.receiptId,
                SkuMapper.getGroup(sku), sku, skuPrice(sku),
                currencyCode, "Amazon Appstore", payload)
    }

    private fun showBillingNotSupported() {
        showErrorDialog(R.string.amazon_appstore_billing_not_supported_title,
                R.string.amazon_appstore_billing_not_supported_msg)
    }

    /**
     * The dialog can't be cancelled by back or by an outside tap, so OK is the only exit, and it
     * finishes the host activity.
     */
    private fun showErrorDialog(titleRes: Int, messageRes: Int) {
        val f = this
        MaterialDialog.Builder(requireContext())
                .title(titleRes)
                .content(messageRes)
                .positiveText(R.string.ok)
                .onPositive { _, _ -> f.requireActivity().finish() }
                .cancelable(false)
                .show()
                .setCanceledOnTouchOutside(false)
    }

    override fun onInventory(result: Boolean, inventory: Inventory?) {
        if (DebugFlags.enabled) {
            Log.d(TAG, "onQueryInventoryFinished: $inventory")
        }

        if (!result) {
            AnalyticsEvents.logError("Failed to get Amazon inventory")
            showBillingNotSupported()
            return
        }

        if (DebugFlags.enabled) {
            Log.d(TAG, "Inventory:")
            for (sku in SkuMapper.skus) {
                Log.d(TAG, sku + " info: " + inventory?.getProduct(sku))
            }
        }

        // The inventory is stored before it is applied, so getPrice and
        // hasLegacySubscription see the new receipts.
        this.inventory = inventory
        SkuMapper.applyInventory(this.inventory)
        // launchWhenStarted holds the contract call until the fragment is at least started, so a
        // result that arrives while the fragment is in the background is delivered later.
        lifecycleScope.launchWhenStarted { contract.onBillingLoaded() }
    }

    override fun onPurchased(status: PurchaseResponse.RequestStatus, receipt: Receipt?) {
        if (DebugFlags.enabled) {
            Log.d(TAG, "onIabPurchaseFinished: $status")
        }
        // ALREADY_PURCHASED is handled like success, so an item the user already owns still has
        // its receipt applied and the inventory refreshed.
        if (status != PurchaseResponse.RequestStatus.SUCCESSFUL &&
                status != PurchaseResponse.RequestStatus.ALREADY_PURCHASED) {
            AnalyticsEvents.logError("Amazon purchase failed: " + status.name)
            lifecycleScope.launchWhenStarted { contract.onBillingFailed() }
            return
        }

        if (receipt != null) {
            SkuMapper.applyReceipt(receipt)
            // Canceled receipts still update SkuMapper but are neither reported as fulfilled nor
            // logged as completed purchases.
            if (!receipt.isCanceled) {
                PurchasingService.notifyFulfillment(receipt.receiptId, FulfillmentResult.FULFILLED)
                logPurchaseCompleted(receipt, pendingPayload)
            }
        }

        // Querying again after each accepted purchase ends in onInventory, which re-applies all
        // receipts and signals onBillingLoaded.
        AmazonBilling.getInstance().queryInventory(this)
    }

    /**
     * The item is resolved to a SKU using legacy and trial state, and that product's price is read
     * from the stored inventory; the result is null when there is no inventory or no such product.
     */
    override fun getPrice(libItem: String): String? {
        return inventory?.getProduct(SkuMapper.skuForGroup(libItem, hasLegacySubscription(),
                isTrialEligible))?.price
    }

    /**
     * The payload is stored before the request so that onPurchased can log it; any throwable from
     * mapping or launching is logged and shown as a toast.
     */
    override fun initiatePurchase(libItem: String, payload: String?) {
        pendingPayload = payload
        try {
            val sku = SkuMapper.skuForGroup(libItem, hasLegacySubscription(),
                    isTrialEligible)
            AmazonBilling.getInstance().purchase(sku, this)
            logPurchaseStarted(sku, payload)
        } catch (e: Throwable) {
            AnalyticsEvents.logException(e)
            showToast(R.string.amazon_appstore_error_launching_purchase_msg)
        }
    }

    /**
     * True when any receipt is an uncanceled entitlement bought before the cutover: a purchaseDate
     * time of 1451606399999 counts, while 1451606400000 does not.
     */
    override fun hasLegacySubscription(): Boolean {
        if (inventory != null) {
            inventory!!.receipts?.forEach {
                if (ProductType.ENTITLED == it.productType
                        && !it.isCanceled && it.purchaseDate.time < UNLIMITED_AWARENESS_CUTOVER) {
                    return true
                }
            }

        }
        return false
    }

    fun openHelpArticle() {
        val baseUrl = "http://support.inkpad.example/knowledgebase"

        val intent = Intent(Intent.ACTION_VIEW,
                Uri.parse(baseUrl + "/articles/1946626"))
        startActivity(intent)
    }

    /**
     * Every analytics event reports this fixed currency.
     */
    private val currencyCode: String
        get() = "USD"

    companion object {
        private const val TAG = "Billing"

        // 2016-01-01 00:00 UTC, in milliseconds.
        private const val UNLIMITED_AWARENESS_CUTOVER = 1451606400000L
    }


}
