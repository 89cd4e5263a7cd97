/*
 * Connects the app's billing screens to Google Play Billing. On each resume it reloads the owned
 * purchases and product details into the fragment's two lists. Every price, trial and subscription
 * query is then answered from those lists, after BillingCatalog maps the requested id to a
 * concrete sku. initiatePurchase starts a purchase, logs an analytics event and remembers a
 * PendingPurchase; the next resume that finds a new purchase for that sku logs the result and
 * clears it. Setup, query and purchase failures are shown in a nested dialog fragment that
 * finishes the host activity when dismissed, and queries made before the first resume completes
 * see empty lists.
 */
package com.aldabex.take.notes.ui

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import androidx.lifecycle.whenStarted
import androidx.lifecycle.lifecycleScope
import com.afollestad.materialdialogs.MaterialDialog
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.aldabex.take.notes.R
import com.aldabex.take.notes.application.appLocale
import com.aldabex.take.notes.application.getPlayBilling
import com.aldabex.take.notes.billing.googleplay.BillingCatalog
import com.aldabex.take.notes.ui.utils.StateSaver
import com.aldabex.take.notes.ui.utils.getFragmentArgs
import com.aldabex.take.notes.utils.AnalyticsEvents
import com.aldabex.take.notes.utils.AppUtils
import java.text.NumberFormat
import java.time.Period
import java.time.format.DateTimeParseException
import java.util.Currency
import kotlinx.coroutines.launch

class PlayBillingFragment : BaseBillingFragment() {
    /**
     * Replaced in full on each successful purchase query in onResume; it holds both in-app and
     * subscription purchases, and hasLegacySubscription reads all of them.
     */
    private var ownedPurchases = mutableListOf<Purchase>()
    /**
     * Refilled from the product details query in onResume; lookups by sku take the first matching
     * entry.
     */
    private var skuDetailsList = mutableListOf<SkuDetails>()
    /**
     * Set by initiatePurchase and cleared by onResume once the matching purchase is recorded; a
     * new call overwrites it, so only the latest started purchase is tracked.
     */
    private var pendingPurchase: PendingPurchase? = null

    companion object {
        // Jan 1, 2016 (UTC)
        private const val LEGACY_PURCHASE_TIME_LIMIT = 1451606400000L
    }

    /**
     * Holds the sku and analytics source of a started purchase until onResume can pair it with a
     * returned Purchase.
     */
    private class PendingPurchase(
        private val sku: String,
        private val source: String?
    ) {
        fun getSource() = source
        fun getSku() = sku
    }

    /** Each purchase here is of one product. */
    private val Purchase.sku: String
        get() = skus.first()

    private fun findSkuDetails(skuDetailsList: List<SkuDetails>, sku: String) =
        skuDetailsList.firstOrNull { it.sku == sku }

    /**
     * Walks the subscription skus in catalog order and takes, for each, the first owned purchase
     * in the purchased state. The result has at most one entry per sku, and callers using
     * firstOrNull get the earliest sku in catalog order, not the latest purchase.
     */
    private fun getOwnedPurchases(): List<Purchase> {
        return BillingCatalog.subscriptionProducts.mapNotNull { sku ->
            ownedPurchases.firstOrNull { sku == it.sku && isPurchased(it) }
        }.toList()
    }

    /**
     * Used only when product details give no price. The feature prices come from Remote Config and
     * the subscription prices are fixed, all paired with the code from getCurrencyCode. Any sku
     * outside these branches throws IllegalArgumentException, which propagates out of the
     * recording methods.
     */
    private fun getFallbackPrice(sku: String): Double {
        return when (sku) {
            "cloud_services" -> FirebaseRemoteConfig.getInstance().getDouble("gp_cloud_backup_price")
            "pdf_import" -> FirebaseRemoteConfig.getInstance().getDouble("gp_pdf_import_price")
            "tool_pack" -> FirebaseRemoteConfig.getInstance().getDouble("gp_tool_pack_price")
            "sub_month_1",
            "sub_month_promo_lenovo_2020",
            "sub_month_1_trial",
            "sub_month_loyal" -> 1.0
            "sub_year_6",
            "sub_year_loyal" -> 6.0
            "sub_year_10",
            "sub_year_10_trial",
            "sub_year_promo_lenovo_2020" -> 10.0
            else -> throw IllegalArgumentException("Unknown sku")
        }
    }

    /**
     * Returns the store's own formatted string unless the amount is whole. For example, 9_990_000
     * micros leaves a remainder of 990_000, so the fallback is returned, while 10_000_000 micros
     * gives 10.0 and is formatted in the app locale with no fraction digits. An unknown currency
     * code makes Currency.getInstance throw, which also falls back.
     */
    private fun formatPrice(micros: Long, currencyCode: String, fallback: String): String {
        val amount = micros / 1_000_000.0
        return if (micros % 1_000_000 > 0) {
            fallback
        } else {
            // Whole amounts are shown without a fractional part
            try {
                val format = NumberFormat.getCurrencyInstance(appLocale()).apply {
                    currency = Currency.getInstance(currencyCode)
                    maximumFractionDigits = 0
                }
                format.format(amount)
            } catch (e: Exception) {
                fallback
            }
        }
    }

    private fun findSkuDetailsById(sku: String): SkuDetails? {
        // The requested id is mapped to a concrete sku through the catalog. The result depends on
        // hasLegacySubscription and isTrialEligible, so it can change after the purchase list is
        // refreshed.
        return findSkuDetails(skuDetailsList, BillingCatalog.resolveSku(sku, hasLegacySubscription(), isTrialEligible))
    }

    // Purchase state 1: purchased
    private fun isPurchased(purchase: Purchase) =
        purchase.purchaseState == 1

    /**
     * Logs the start of a purchase, taking the price from the matching product details as micros
     * divided by a million. When details are missing or the price is zero, the fallback price and
     * code are used instead, and nothing is logged for a sku that BillingCatalog gives no
     * subscription type.
     */
    private fun recordSkuPurchase(sku: String, source: String?) {
        var price: Double
        var currency: String
        findSkuDetails(skuDetailsList, sku).run {
            if (this == null) {
                price = 0.0
                currency = ""
            } else {
                price = this.priceAmountMicros / 1_000_000.0
                currency = this.priceCurrencyCode
            }
        }
        if (price == 0.0) {
            price = getFallbackPrice(sku)
            currency = getCurrencyCode()
        }
        BillingCatalog.getSubscriptionType(sku)?.also { subscriptionType ->
            AnalyticsEvents.logPurchase(
                subscriptionType,
                sku,
                price, currency, "Google Play", source
            )
        }
    }

    /**
     * Resolves the price the same way as recordSkuPurchase, but logs the completed purchase with
     * its order id; onResume calls it when a pending purchase appears.
     */
    @Suppress("SameParameterValue")
    private fun recordPurchase(purchase: Purchase, source: String?) {
        val sku = purchase.sku
        var price: Double
        var currency: String
        findSkuDetails(skuDetailsList, sku).run {
            if (this == null) {
                price = 0.0
                currency = ""
            } else {
                price = this.priceAmountMicros / 1_000_000.0
                currency = this.priceCurrencyCode
            }
        }
        if (price == 0.0) {
            price = getFallbackPrice(sku)
            currency = getCurrencyCode()
        }
        BillingCatalog.getSubscriptionType(sku)?.also { subscriptionType ->
            AnalyticsEvents.logPurchaseResult(
                purchase.orderId,
                subscriptionType,
                sku, price,
                currency, "Google Play", source
            )
        }
    }

    private fun showBillingBlockedDialog() {
        val title = getText(R.string.google_play_billing_blocked_title)
        val content = getText(R.string.google_play_billing_blocked_msg)
        showPlayBillingDialog(title, content)
    }

    /**
     * The response code and debug message are appended only when a result is given; callers pass
     * null when a query returned nothing or no product details matched.
     */
    private fun showBillingErrorDialog(billingResult: BillingResult?) {
        val title = getText(R.string.google_play_billing_error_title)
        val content = buildString {
            append(getText(R.string.google_play_billing_error_msg))
            if (billingResult != null) {
                append("\n\n")
                append(
                    getString(
                        R.string.google_play_billing_error_debug_msg,
                        billingResult.responseCode,
                        billingResult.debugMessage
                    )
                )
            }
        }
        showPlayBillingDialog(title, content)
    }

    private fun showBillingNotSupportedDialog() {
        val title = getText(R.string.google_play_billing_not_supported_title)
        val content = getText(R.string.google_play_billing_not_supported_msg)
        showPlayBillingDialog(title, content)
    }

    /**
     * The block runs only while the lifecycle is at least started, so a dialog requested while the
     * fragment is stopped is shown once it is started again.
     */
    private fun showPlayBillingDialog(title: CharSequence, content: CharSequence) {
        lifecycleScope.launchWhenStarted {
            PlayBillingDialogFragment.newInstance(title, content)
                .show(parentFragmentManager, PlayBillingDialogFragment::class.java.name)
        }
    }

    /**
     * Shows a title and message with one OK button. The text survives recreation because it is
     * kept as a Parcelable in the fragment arguments rather than in fields.
     */
    @Suppress("SameParameterValue")
    class PlayBillingDialogFragment : BaseDialogFragment(), StateSaver {
        companion object {
            /**
             * Creates the fragment through its no-argument constructor and puts the text into a
             * fresh arguments Bundle; onCreateDialog reads it back through saveState.
             */
            fun newInstance(title: CharSequence, content: CharSequence): PlayBillingDialogFragment {
                val args = Args(title, content)
                return PlayBillingDialogFragment::class.java.newInstance()
                    .also {
                        it.arguments = Bundle().also { bundle ->
                            bundle.putParcelable("FRAGMENT_ARGS", args)
                        }
                    }
            }
        }

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val args = saveState() as Args
            return MaterialDialog.Builder(requireContext())
                .title(args.title)
                .content(args.content)
                .positiveText(R.string.ok)
                .build()
                .apply {
                    // Touches outside the dialog are ignored, so it closes only through the button
                    // or back, both of which lead to onDismiss.
                    setCanceledOnTouchOutside(false)
                }
        }

        override fun saveState(): Parcelable {
            return getFragmentArgs()
        }

        override fun onDismiss(dialog: DialogInterface) {
            super.onDismiss(dialog)
            // A dismissal caused by a configuration change such as rotation does not finish the
            // activity; any other dismissal does.
            if (requireActivity().isChangingConfigurations.not()) {
                requireActivity().finish()
            }
        }

        private class Args(
            val title: CharSequence,
            val content: CharSequence
        ) : Parcelable {
            override fun describeContents() = 0
            /**
             * Writes the title, then the content; ArgsCreator reads them in the same order, so the
             * two must stay in step.
             */
            override fun writeToParcel(out: Parcel, flags: Int) {
                TextUtils.writeToParcel(title, out, flags)
                TextUtils.writeToParcel(content, out, flags)
            }

            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<Args> = ArgsCreator()
            }

            private class ArgsCreator : Parcelable.Creator<Args> {
                override fun createFromParcel(source: Parcel) =
                    Args(
                        TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(source),
                        TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(source)
                    )

                override fun newArray(size: Int) =
                    arrayOfNulls<Args?>(size)
            }
        }
    }

    /**
     * This throws for a sku that is in neither catalog list. hasLegacySubscription calls it on owned
     * purchases, so such a purchase can make hasLegacySubscription throw.
     */
    private fun getSkuType(purchase: Purchase): String {
        return when {
            BillingCatalog.featureProducts.contains(purchase.sku) -> {
                "inapp"
            }
            BillingCatalog.subscriptionProducts.contains(purchase.sku) -> {
                "subs"
            }
            else -> {
                throw IllegalArgumentException("Unknown SKU")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this fragment and its purchase lists across configuration changes instead of
        // recreating them.
        retainInstance = true
        // Waits once per creation for the billing client setup. Unavailable billing shows the
        // blocked dialog when isChromeOsArc is true and the not-supported dialog otherwise.
        lifecycleScope.launch {
            getPlayBilling().let { billingService ->
                billingService.awaitSetupResult().let { result ->
                    when (result.responseCode) {
                        // OK
                        0 -> Unit
                        // Billing unavailable
                        3 -> {
                            if (AppUtils.isChromeOsArc()) {
                                showBillingBlockedDialog()
                            } else {
                                showBillingNotSupportedDialog()
                            }
                        }
                        else -> {
                            showBillingErrorDialog(result)
                        }
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, including the return from the purchase screen, so the
        // pending-purchase check below sees a purchase made there.
        lifecycleScope.launch {
            getPlayBilling().let { billingService ->
                val purchases = billingService.queryAndUpdatePurchasesOrCancel()
                // When the query returns null, the previous owned list is kept and the error
                // dialog is shown further down.
                purchases?.let {
                    // Record a pending purchase once it shows up among the queried purchases
                    (pendingPurchase)?.also { pending ->
                        purchases.firstOrNull { purchase -> purchase.sku == pending.getSku() }?.also { purchase ->
                            if (this@PlayBillingFragment.ownedPurchases
                                    .firstOrNull { ownedPurchase -> ownedPurchase.sku == pending.getSku() }
                                    ?.let { ownedPurchase -> purchase.purchaseTime == ownedPurchase.purchaseTime } != true
                            ) {
                                // The purchase counts as new unless an owned purchase for the same
                                // sku already had the same purchaseTime, and this comparison must
                                // run before ownedPurchases is replaced below. If no matching
                                // purchase appears, pendingPurchase stays set for a later resume.
                                recordPurchase(purchase, pending.getSource())
                                pendingPurchase = null
                            }
                        }
                    }

                    // we have to keep all purchases actual as we support both in-app purchases and subscriptions
                    ownedPurchases.clear()
                    ownedPurchases.addAll(purchases)
                }

                val skuDetails = billingService.queryAllSkuDetailsOrCancel()
                skuDetails?.let {
                    this@PlayBillingFragment.skuDetailsList.clear()
                    this@PlayBillingFragment.skuDetailsList.addAll(skuDetails)
                    if (skuDetails.isEmpty()) {
                        AnalyticsEvents.logError("Empty skuDetails list")
                    }
                }

                // Either query returning null or an empty details list shows the generic error
                // dialog, which finishes the activity on dismissal; otherwise the contract is told
                // billing is loaded once the fragment is started.
                if (purchases == null || skuDetails == null || skuDetails.isEmpty()) {
                    showBillingErrorDialog(null)
                } else {
                    whenStarted { contract.onBillingLoaded() }
                }
            }
        }
    }

    /**
     * Both price getters look up details through the catalog mapping and format them with
     * formatPrice, falling back to the store's preformatted string; a sku with no details gives
     * null.
     */
    override fun getIntroductoryPrice(libItem: String): String? {
        return findSkuDetailsById(libItem)?.let { item ->
            formatPrice(item.introductoryPriceAmountMicros, item.priceCurrencyCode, item.introductoryPrice)
        }
    }

    override fun getPrice(libItem: String): String? {
        return findSkuDetailsById(libItem)?.let { item ->
            formatPrice(item.priceAmountMicros, item.priceCurrencyCode, item.price)
        }
    }

    /**
     * Returns only the day component of the ISO-8601 trial period; for example, P3D gives 3 and
     * P1W is parsed as 7 days. An empty period gives 0, and an unparseable one is logged and also
     * gives 0.
     */
    override fun getPeriodDays(libItem: String): Int {
        return findSkuDetailsById(libItem)?.freeTrialPeriod?.let { skuDetails ->
            if (skuDetails.isEmpty()) {
                return 0
            }
            return try {
                Period.parse(skuDetails).days
            } catch (e: DateTimeParseException) {
                AnalyticsEvents.logError("${e.message}: $skuDetails")
                0
            }
        } ?: 0
    }

    override fun getIntroductoryPriceCycles(libItem: String): Int {
        return findSkuDetailsById(libItem)?.introductoryPriceCycles ?: 0
    }

    /**
     * Offers the other billing period for the first owned subscription: a monthly type maps to
     * YEAR and a yearly type to MONTH. Any other type, or no owned subscription, gives null.
     */
    override fun getSwitchableSub(): SwitchableSub? {
        return getOwnedPurchases().firstOrNull()
            ?.let { subscription ->
                subscription.sku?.let { sku ->
                    when (BillingCatalog.getSubscriptionType(sku)) {
                        "sub_month" -> SwitchableSub.YEAR
                        "sub_year" -> SwitchableSub.MONTH
                        else -> null
                    }
                }
            }
    }

    /**
     * The start event is logged and pendingPurchase set before the billing flow launches, so
     * onResume can log the result when the user returns.
     */
    override fun initiatePurchase(libItem: String, source: String?) {
        findSkuDetailsById(libItem).also { skuDetails ->
            if (skuDetails == null) {
                AnalyticsEvents.logError("Unable to find skuDetails for $libItem")
                showBillingErrorDialog(null)
                return
            }
            recordSkuPurchase(skuDetails.sku, source)
            pendingPurchase = PendingPurchase(skuDetails.sku, source)
            lifecycleScope.launch {
                getPlayBilling().let { billingService ->
                    requireActivity().let { activity ->
                        val flowParams = BillingFlowParams.newBuilder()
                            .also { params ->
                                params.setSkuDetails(skuDetails)
                                // An owned subscription for a different sku is replaced by the new
                                // one through its purchase token, rather than a second
                                // subscription being added.
                                if (skuDetails.type == "subs") {
                                    // special case for upgrading, downgrading or changing a subscription.
                                    val ownedSubscription = getOwnedPurchases()
                                        .firstOrNull { purchase -> purchase.sku != skuDetails.sku }
                                    if (ownedSubscription != null) {
                                        params.setSubscriptionUpdateParams(
                                            BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                                                .setOldSkuPurchaseToken(ownedSubscription.purchaseToken)
                                                // Proration mode 3: immediate, without proration
                                                .setReplaceSkusProrationMode(3)
                                                .build()
                                        )
                                    }
                                }
                            }
                            .build()
                        // A non-zero response shows the error dialog, and pendingPurchase stays
                        // set in that case.
                        billingService.initiatePurchaseOrCancel(activity, flowParams).also { billingResult ->
                            if (billingResult.responseCode != 0) {
                                showBillingErrorDialog(billingResult)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A purchased in-app product whose purchaseTime is below LEGACY_PURCHASE_TIME_LIMIT makes this
     * true, while subscriptions never do. The result feeds BillingCatalog.resolveSku, so it
     * changes which sku the price getters report.
     */
    override fun hasLegacySubscription(): Boolean {
        if (ownedPurchases.isEmpty()) {
            return false
        }

        // Only in-app purchases made before the time limit count
        return ownedPurchases.any { purchase ->
            ((getSkuType(purchase) == "inapp" &&
                    isPurchased(purchase)) && purchase.purchaseTime < LEGACY_PURCHASE_TIME_LIMIT)
        }
    }

    /**
     * Null when no subscription is owned.
     */
    override fun isSubscriptionAutoRenewing() =
        getOwnedPurchases().firstOrNull()?.isAutoRenewing

    /**
     * With an owned subscription, the store page is opened for its sku and this package; otherwise
     * the general subscriptions page is opened.
     */
    override fun openSubscriptionManagement() {
        val url = getOwnedPurchases().firstOrNull()
            ?.sku
            ?.let { sku -> "https://play.google.com/store/account/subscriptions?sku=$sku&package=${requireContext().packageName}" }
            ?: "https://play.google.com/store/account/subscriptions"
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /**
     * Starts a purchase of the opposite period through initiatePurchase, which maps the generic id
     * to a concrete sku; returns false when getSwitchableSub finds nothing to switch.
     */
    override fun switchSubscription(source: String?): Boolean {
        getSwitchableSub()?.let { newSub ->
            initiatePurchase(
                when (newSub) {
                    SwitchableSub.MONTH -> "sub_month"
                    SwitchableSub.YEAR -> "sub_year"
                }, source
            )
            return true
        } ?: return false
    }

    /**
     * Paired with the prices from getFallbackPrice whenever product details give no price.
     */
    private fun getCurrencyCode(): String {
        return "USD"
    }
}
