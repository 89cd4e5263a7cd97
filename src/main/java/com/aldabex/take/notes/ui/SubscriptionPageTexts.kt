/*
 * Maps each SubscriptionPage to the headline, body text and promo image path shown for it. Each
 * method is an exhaustive when expression with no else branch. Adding a page to the enum therefore
 * stops compilation until all three methods map it.
 */
package com.aldabex.take.notes.ui

import android.content.Context
import com.aldabex.take.notes.R

class SubscriptionPageTexts(private val context: Context) {

    fun getTitle(page: SubscriptionPage): CharSequence {
        return when (page) {
            // getText keeps any styling defined in the string resources.
            SubscriptionPage.OVERVIEW -> context.getText(R.string.premium_sub_about_headline)
            SubscriptionPage.TOOLS -> context.getText(R.string.premium_sub_tool_pack_headline)
            SubscriptionPage.PDF -> context.getText(R.string.premium_sub_pdf_import_headline)
            SubscriptionPage.PAPER -> context.getText(R.string.premium_sub_backgrounds_headline)
            SubscriptionPage.BACKUP -> context.getText(R.string.premium_sub_cloud_backup_headline)
        }
    }

    fun getDescription(page: SubscriptionPage): CharSequence {
        return when (page) {
            SubscriptionPage.OVERVIEW -> context.getText(R.string.premium_sub_about_body)
            SubscriptionPage.TOOLS -> context.getText(R.string.premium_sub_tool_pack_body)
            SubscriptionPage.PDF -> context.getText(R.string.premium_sub_pdf_import_body)
            SubscriptionPage.PAPER -> context.getText(R.string.premium_sub_backgrounds_body)
            SubscriptionPage.BACKUP -> context.getText(R.string.premium_sub_cloud_backup_body)
        }
    }

    /**
     * Returns relative paths under promo/ as plain strings, not resource ids, and leaves resolving
     * them to the caller.
     */
    fun getImageUrl(page: SubscriptionPage): String {
        return when (page) {
            SubscriptionPage.OVERVIEW -> "promo/squid_premium.svg"
            SubscriptionPage.TOOLS -> "promo/tool_pack.svg"
            SubscriptionPage.PDF -> "promo/pdf_import.svg"
            SubscriptionPage.PAPER -> "promo/papers.svg"
            SubscriptionPage.BACKUP -> "promo/cloud_backup.svg"
        }
    }
}
