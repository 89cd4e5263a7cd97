package com.aldabex.take.notes.ui

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

abstract class BaseBillingFragment : ContractFragment<BaseBillingFragment.BillingListener>() {

    interface BillingListener {
        fun onBillingLoaded()
        fun onBillingFailed()
    }

    abstract fun getPrice(libItem: String): String?

    open fun getPromoText(libItem: String): String? = null

    open fun getSavingsPercent(libItem: String): Int = 0

    open fun getDiscountPercent(libItem: String): Int = 0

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

    abstract val isSubscribed: Boolean

    /**
     * True once the screen has been opened at least the remote-configured number of times. With a
     * threshold of 3, the third fresh launch qualifies. Needs an attached fragment.
     */
    open val isTrialEligible: Boolean
        get() = SubscriptionActivity.getViewCount(requireContext()) >= FirebaseRemoteConfig.getInstance().getLong("num_views_to_show_trial")

    /**
     * null means the backend doesn't report restore availability.
     */
    open val isRestoreAvailable: Boolean?
        get() = null
}
