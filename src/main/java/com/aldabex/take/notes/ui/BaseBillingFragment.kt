package com.aldabex.take.notes.ui

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

abstract class BaseBillingFragment : ContractFragment<BaseBillingFragment.BillingListener>() {

    interface BillingListener {
        fun onBillingLoaded()
        fun onBillingFailed()
    }

    abstract fun getPrice(libItem: String): String?

    /**
     * The introductory price, its number of billing cycles and the free trial's length in days;
     * null or 0 when the store offers none.
     */
    open fun getIntroductoryPrice(libItem: String): String? = null

    open fun getIntroductoryPriceCycles(libItem: String): Int = 0

    open fun getPeriodDays(libItem: String): Int = 0

    abstract fun initiatePurchase(libItem: String, source: String?)

    /**
     * Throws unless a backend overrides it.
     */
    open fun openSubscriptionManagement() {
        throw UnsupportedOperationException("Billing doesn't support subscription management")
    }

    open fun switchSubscription(source: String?): Boolean {
        throw UnsupportedOperationException("Billing doesn't support switching subscription")
    }

    open fun getSwitchableSub(): SwitchableSub? = null

    /**
     * A purchase from before subscriptions existed: the user gets the loyal prices.
     */
    abstract fun hasLegacySubscription(): Boolean

    /**
     * True once the screen has been opened at least the remote-configured number of times. With a
     * threshold of 3, the third fresh launch qualifies. Needs an attached fragment.
     */
    open val isTrialEligible: Boolean
        get() = SubscriptionActivity.getViewCount(requireContext()) >= FirebaseRemoteConfig.getInstance().getLong("num_views_to_show_trial")

    /**
     * null means the backend doesn't report whether the subscription renews.
     */
    open fun isSubscriptionAutoRenewing(): Boolean? = null
}
