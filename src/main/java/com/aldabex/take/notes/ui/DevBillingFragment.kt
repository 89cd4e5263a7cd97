/*
 * Simulates billing for development and testing. Prices come from a dev preference, and a purchase
 * only sets the item's DEV store flag in the purchase library. Each purchase first logs the
 * analytics event, then sets the flag, then schedules a refresh through onBillingLoaded and logs
 * the result. switchSubscription uses getSwitchableSub to pick the plan to move to, clears the
 * current plan's flag and then runs the normal purchase path.
 */
package com.aldabex.take.notes.ui

import android.content.Intent
import android.preference.PreferenceManager
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.whenStarted
import com.aldabex.take.notes.R
import com.aldabex.take.notes.application.getPurchaseLibrary
import com.aldabex.take.notes.billing.PurchaseLibrary.Store
import com.aldabex.take.notes.preferences.PreferencesActivity
import com.aldabex.take.notes.preferences.PreferencesFragmentDev
import com.aldabex.take.notes.utils.AnalyticsEvents
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Dev store for testing: purchases are simulated by setting DEV store flags, and its subscriptions
 * never renew.
 */
class DevBillingFragment : BaseBillingFragment() {

    /**
     * Always returns false, so callers get a definite "not renewing" answer rather than null.
     */
    override fun isSubscriptionAutoRenewing(): Boolean? = false

    init {
        // The launch ties the refresh to the fragment's lifecycleScope, so it is cancelled if the
        // fragment is destroyed first.
        lifecycleScope.launch {
            // Delay the refresh briefly
            delay(500)

            // whenStarted holds the block until the fragment is at least STARTED, so contract is
            // only touched on a started fragment.
            whenStarted {
                contract.onBillingLoaded()
            }
        }
    }

    override fun getPrice(libItem: String): String? {
        // The sample-pricing preference defaults to false, so prices stay null unless it is
        // enabled.
        val showSamplePricing = PreferenceManager.getDefaultSharedPreferences(requireContext())
                .getBoolean(getString(R.string.pref_key_dev_show_sample_pricing), false)

        if (!showSamplePricing) {
            return null
        }

        // Gives a fixed display string for each item, e.g. "sub_year" gives "$10". An unknown item
        // throws even when sample pricing is on.
        return when (libItem) {
            "pdf_import" -> "$4.99"
            "sub_month" -> "$1"
            "sub_year" -> "$10"
            "cloud_services" -> "$2.99"
            "tool_pack" -> "$2.99"
            else ->
                throw IllegalArgumentException("Unknown lib item")
        }
    }

    /**
     * Returns the plan to switch to, not the one owned: "sub_month" gives YEAR and "sub_year"
     * gives MONTH. The month check runs first, so if both flags are set the result is YEAR.
     */
    override fun getSwitchableSub(): SwitchableSub? {
        return when {
            getPurchaseLibrary().isPurchased("sub_month") -> {
                SwitchableSub.YEAR
            }
            getPurchaseLibrary().isPurchased("sub_year") -> {
                SwitchableSub.MONTH
            }
            else -> {
                null
            }
        }
    }

    override fun initiatePurchase(libItem: String, source: String?) {
        // The SKU is the item with a "test_" prefix, e.g. "pdf_import" gives "test_pdf_import".
        val sku = "test_$libItem"
        // These numbers mirror the strings in getPrice. An item missing here throws before any
        // analytics or flag change.
        val price =
                when (libItem) {
                    "pdf_import" -> 4.99
                    "sub_month" -> 1.0
                    "sub_year" -> 10.0
                    "cloud_services" -> 2.99
                    "tool_pack" -> 2.99
                    else -> throw IllegalArgumentException("Unknown lib item")
                }
        val currency = "USD"

        AnalyticsEvents.logPurchase(
                libItem,
                sku,
                price,
                currency,
                "dev",
                source
        )

        // The flag is set before the refresh is scheduled, so onBillingLoaded sees the item as
        // owned.
        getPurchaseLibrary().updateStoreFlags(libItem, Store.DEV, true)

        lifecycleScope.launch {
            // Delay the refresh briefly
            delay(500)

            whenStarted {
                contract.onBillingLoaded()
            }
        }

        // The result is logged right away, before the delayed refresh has run.
        AnalyticsEvents.logPurchaseResult(
                "dev",
                libItem,
                sku,
                price,
                currency,
                "dev",
                source
        )
    }

    override fun hasLegacySubscription(): Boolean {
        // Legacy-subscription status comes from the dev "loyal user" preference, which defaults to
        // false.
        return PreferenceManager.getDefaultSharedPreferences(requireContext())
                .getBoolean(getString(R.string.pref_key_dev_loyal_user), false)
    }

    fun openPreferences() {
        val intent = Intent(activity, PreferencesActivity::class.java)
        // The "display_section" extra names the PreferencesFragmentDev class, which selects the
        // dev section in PreferencesActivity.
        intent.putExtra("display_section",
                PreferencesFragmentDev::class.java.name)
        startActivity(intent)
    }

    override fun switchSubscription(source: String?): Boolean {
        // With no plan owned, nothing changes and the method returns false. Otherwise, owning
        // "sub_month" gives YEAR, so the "sub_month" flag is cleared and "sub_year" is bought.
        val activeSub = getSwitchableSub()
        if (activeSub == null) {
            return false
        }

        when (activeSub) {
            SwitchableSub.MONTH -> {
                getPurchaseLibrary().updateStoreFlags("sub_year", Store.DEV,
                        false)
                initiatePurchase("sub_month", source)
            }
            SwitchableSub.YEAR -> {
                getPurchaseLibrary().updateStoreFlags("sub_month", Store.DEV,
                        false)
                initiatePurchase("sub_year", source)
            }
        }

        return true
    }
}
