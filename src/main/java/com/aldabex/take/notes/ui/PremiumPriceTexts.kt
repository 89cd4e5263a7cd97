/*
 * Builds the labels for the premium subscription screens from string resources, store flavor flags
 * and, for some upgrade prompts, Firebase Remote Config values. Prices arrive as already formatted
 * strings and may be null. A null price selects a default resource that names no price. The public
 * methods combine the private price and trial helpers and join the parts with newlines through
 * buildString, so those results come back as plain Strings.
 */
package com.aldabex.take.notes.ui

import android.content.Context
import com.aldabex.take.notes.R
import com.aldabex.take.notes.application.appLocale
import com.aldabex.take.notes.billing.googleplay.BillingCatalog
import com.aldabex.take.notes.utils.StoreFlavor
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig

class PremiumPriceTexts(private val context: Context) {

    /**
     * With a price such as "$4.99", the price is formatted into premium_sub_month. With null, the
     * default text is returned as it is.
     */
    private fun monthlyPriceText(monthPrice: String?): CharSequence {
        return if (monthPrice != null) {
            context.getString(R.string.premium_sub_month, monthPrice)
        } else {
            context.getText(R.string.premium_sub_month_default)
        }
    }

    private fun yearlyPriceText(yearPrice: String?): CharSequence {
        return if (yearPrice != null) {
            context.getString(R.string.premium_sub_year, yearPrice)
        } else {
            context.getText(R.string.premium_sub_year_default)
        }
    }

    /**
     * Appends a trial line only for a positive day count. For 7, the result is the price text, a
     * newline and the trial text with 7 filled in. For 0 or a negative count, the price text comes
     * back alone.
     */
    private fun withFreeTrial(
            sequence: CharSequence,
            freeTrialDays: Int
    ): CharSequence {

        return buildString {
            append(sequence)

            if (freeTrialDays > 0) {
                appendLine()
                append(
                        context.getString(
                                R.string.premium_sub_btn_free_trial,
                                freeTrialDays
                        )
                )
            }
        }
    }

    fun monthlyOffer(
            monthPrice: String?,
            freeTrialDays: Int
    ): CharSequence {
        return withFreeTrial(monthlyPriceText(monthPrice), freeTrialDays)
    }

    fun yearlyOffer(
            yearPrice: String?,
            freeTrialDays: Int
    ): CharSequence {
        return withFreeTrial(yearlyPriceText(yearPrice), freeTrialDays)
    }

    fun getSwitchButtonText(
            sub: SwitchableSub?,
            monthPrice: String?,
            yearPrice: String?
    ): CharSequence? {
        // Null, or any value other than MONTH or YEAR, yields null, so callers must handle a
        // missing label.
        return when (sub) {
            SwitchableSub.MONTH -> {
                buildString {
                    append(context.getText(R.string.manage_premium_btn_switch_monthly))
                    appendLine()
                    append(monthlyPriceText(monthPrice))
                }
            }
            SwitchableSub.YEAR -> {
                buildString {
                    append(context.getText(R.string.manage_premium_btn_switch_yearly))
                    appendLine()
                    append(yearlyPriceText(yearPrice))
                }
            }
            else -> null
        }
    }

    fun getManageButtonText(isAutoRenewing: Boolean?): CharSequence {
        // An unknown renewal state (null) is treated like an auto-renewing subscription.
        return if (isAutoRenewing == null || isAutoRenewing) {
            context.getText(R.string.manage_premium_btn_manage_or_cancel_sub)
        } else {
            context.getText(R.string.manage_premium_btn_manage_sub)
        }
    }

    fun getDisclaimer(): CharSequence? {
        return if (StoreFlavor.isGooglePlay) {
            context.getText(R.string.subscription_disclaimer_google_play)
        } else {
            null
        }
    }

    fun getPromptText(isAutoRenewing: Boolean?): CharSequence {
        return buildString {
            append(context.getText(R.string.manage_premium_prompt))
            // Only an explicit false adds the canceled line; null leaves the prompt unchanged.
            if (isAutoRenewing == false) {
                appendLine()
                append(context.getText(R.string.manage_premium_prompt_canceled))
            }
        }
    }

    fun getUpgradePrompt(
            isUserLoyal: Boolean,
            isTrialEligible: Boolean,
            yearPrice: String?,
            freeTrialDays: Int
    ): CharSequence {
        // Branches are tried in order and the first match wins, so the Google Play flavor never
        // reaches the loyalty or trial cases below.
        return when {
            StoreFlavor.isGooglePlay -> {
                if (freeTrialDays > 0) {
                    buildString {
                        append(
                                context.getString(R.string.limited_time_offer).uppercase(appLocale())
                        )
                        appendLine()
                        // freeTrialDays selects the plural form and, together with yearPrice,
                        // fills the format arguments.
                        append(
                                context.resources.getQuantityString(
                                        R.plurals.upgrade_prompt_intro_pricing_yearly,
                                        freeTrialDays,
                                        yearPrice,
                                        freeTrialDays
                                )
                        )
                    }
                } else {
                    // Without a trial, an active partner promotion reported by BillingCatalog
                    // picks the promo text over the standard one.
                    if (BillingCatalog.isPartnerPromoActive()) {
                        context.getString(R.string.upgrade_prompt_promo_lenovo_2020)
                    } else {
                        context.getText(R.string.upgrade_prompt_standard_2)
                    }
                }
            }
            isUserLoyal -> {
                // The number formatted into the loyal prompt depends on the flavor: 3 when
                // isAaStore is set, otherwise 6.
                context.resources.getString(
                        R.string.upgrade_prompt_loyal,
                        if (StoreFlavor.isAaStore) 3 else 6
                )
            }
            isTrialEligible -> {
                // The trial length comes from a Remote Config key for the flavors that have one.
                // It is 14 days where hasFixedTrial is set and 0 otherwise.
                val days = if (StoreFlavor.isGooglePlay) {
                    Firebase.remoteConfig.getLong("gp_sub_trial_days")
                } else if (StoreFlavor.isAaStore) {
                    Firebase.remoteConfig.getLong("aa_sub_trial_days")
                } else if (StoreFlavor.hasFixedTrial) {
                    14L
                } else {
                    0L
                }

                // A length of 0 gives the standard prompt with no trial mention. A length of 14
                // gives the trial prompt with 14 formatted in.
                if (days > 0L) {
                    context.resources.getString(R.string.upgrade_prompt_standard_trial, days)
                } else {
                    context.getText(R.string.upgrade_prompt_standard)
                }
            }
            // Users who are neither loyal nor trial eligible see upgrade_prompt_standard on
            // isAaStore and upgrade_prompt_standard_2 otherwise.
            StoreFlavor.isAaStore -> {
                context.getText(R.string.upgrade_prompt_standard)
            }
            else -> {
                context.getText(R.string.upgrade_prompt_standard_2)
            }
        }
    }
}
