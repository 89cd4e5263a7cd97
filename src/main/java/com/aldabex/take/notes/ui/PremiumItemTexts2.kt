/*
 * Supplies the title, description and icon for premium items keyed by a string id, and builds the
 * buy button label and buy prompt. The three lookups accept the same three keys and throw
 * IllegalArgumentException for any other key, and getBuyPrompt passes that exception on.
 */
package com.aldabex.take.notes.ui

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.aldabex.take.notes.R

class PremiumItemTexts2(private val context: Context) {
    fun getDescription(libItem: String): CharSequence = when (libItem) {
        "cloud_services" -> context.getText(R.string.premium_item_cloud_services_description)
        "tool_pack" -> context.getText(R.string.premium_item_tool_pack_description)
        "pdf_import" -> context.getText(R.string.premium_item_pdf_import_description)
        else -> throw IllegalArgumentException("Unknown item type")
    }

    fun getTitle(libItem: String): CharSequence = when (libItem) {
        "cloud_services" -> context.getText(R.string.premium_item_cloud_services_name)
        "tool_pack" -> context.getText(R.string.premium_item_tool_pack_name)
        "pdf_import" -> context.getText(R.string.premium_item_pdf_import_name)
        else -> throw IllegalArgumentException("Unknown item type")
    }
    /**
     * ContextCompat.getDrawable can return null, hence the nullable type.
     */
    fun getIcon(libItem: String): Drawable? = when (libItem) {
        "cloud_services" -> ContextCompat.getDrawable(context, R.drawable.ic_item_cloud_backup_black_192dp)
        "tool_pack" -> ContextCompat.getDrawable(context, R.drawable.ic_item_tool_pack_black_192dp)
        "pdf_import" -> ContextCompat.getDrawable(context, R.drawable.ic_item_pdf_import_black_192dp)
        else -> throw IllegalArgumentException("Unknown item type")
    }

    /**
     * A known price string is shown as the label. A null price falls back to the generic buy text.
     */
    fun getBuyButtonLabel(price: String?): CharSequence {
        return price ?: context.getText(R.string.btn_buy)
    }

    /**
     * The item title fills the prompt's format argument, so "tool_pack" puts the tool pack name
     * into the prompt.
     */
    fun getBuyPrompt(libItem: String): CharSequence {
        val title = getTitle(libItem)
        return context.getString(R.string.premium_item_buy_prompt, title)
    }
}
