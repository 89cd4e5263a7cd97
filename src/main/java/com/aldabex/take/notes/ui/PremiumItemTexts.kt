/*
 * Maps the three known premium item keys, tool_pack, pdf_import and cloud_services, to a display
 * name and an info dialog message taken from string resources.
 */
package com.aldabex.take.notes.ui

import android.content.Context
import com.aldabex.take.notes.R

class PremiumItemTexts(private val context: Context) {

    fun getName(libItem: String): CharSequence {
        // Any other key throws IllegalArgumentException, so a new item needs a branch here and in
        // getInfoMessage alike.
        return when (libItem) {
            "tool_pack" -> {
                context.getText(R.string.premium_item_tool_pack_name)
            }
            "pdf_import" -> {
                context.getText(R.string.premium_item_pdf_import_name)
            }
            "cloud_services" -> {
                context.getText(R.string.premium_item_cloud_services_name)
            }
            else -> {
                throw IllegalArgumentException("Unknown item type")
            }
        }
    }

    /**
     * getText keeps any styling in the message resource, where getString would return plain text.
     */
    fun getInfoMessage(libItem: String): CharSequence {
        return when (libItem) {
            "tool_pack" -> {
                context.getText(R.string.premium_item_info_dialog_tool_pack_msg)
            }
            "pdf_import" -> {
                context.getText(R.string.premium_item_info_dialog_pdf_import_msg)
            }
            "cloud_services" -> {
                context.getText(R.string.premium_item_info_dialog_cloud_backup_msg)
            }
            else -> {
                throw IllegalArgumentException("Unknown item type")
            }
        }
    }
}
