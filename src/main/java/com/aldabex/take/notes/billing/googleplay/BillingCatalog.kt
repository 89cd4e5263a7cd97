/*
 * Holds the fixed in-app billing product IDs and maps between them and the purchase types the app
 * asks for. resolveSku turns a type such as "sub_month" into the SKU to buy. It picks the promo
 * SKU when the device check, made once at initialization, matches. getSubscriptionType goes the
 * other way, from a bought SKU back to its type. The license key is rebuilt from its encoded parts
 * on every read of publicKey.
 */
package com.aldabex.take.notes.billing.googleplay

import android.os.Build
import android.util.Log
import base64.Base64Decoder
import com.aldabex.take.notes.billing.Base64DecoderException

object BillingCatalog {
    /**
     * One-time feature products; in both resolveSku and the type map, each ID is its own SKU and
     * its own type.
     */
    val featureProducts = listOf(
            "pdf_import",
            "tool_pack",
            "cloud_services",
    )
    /**
     * Every subscription SKU known here; resolveSku returns only four of them, while the type map
     * covers all nine.
     */
    val subscriptionProducts = listOf(
            "sub_month_1",
            "sub_year_10",
            "sub_year_6",
            "sub_month_1_trial",
            "sub_year_10_trial",
            "sub_month_loyal",
            "sub_year_loyal",
            "sub_month_promo_lenovo_2020",
            "sub_year_promo_lenovo_2020",
    )
    /**
     * Features first, then subscriptions: twelve IDs in all.
     */
    private val allProducts = featureProducts + subscriptionProducts

    /**
     * Many-to-one: each of the twelve SKUs maps to one of five types, e.g. "sub_year_loyal" and
     * "sub_year_6" both map to "sub_year".
     */
    private val skuToSubscriptionType = mapOf(
            "pdf_import" to "pdf_import",
            "tool_pack" to "tool_pack",
            "cloud_services" to "cloud_services",
            "sub_month_1" to "sub_month",
            "sub_year_10" to "sub_year",
            "sub_year_6" to "sub_year",
            "sub_month_1_trial" to "sub_month",
            "sub_year_10_trial" to "sub_year",
            "sub_month_loyal" to "sub_month",
            "sub_year_loyal" to "sub_year",
            "sub_month_promo_lenovo_2020" to "sub_month",
            "sub_year_promo_lenovo_2020" to "sub_year",
    )

    /**
     * Read once, when the object is first used; the manufacturer and device codes must match
     * exactly, case included.
     */
    private val isLenovoTab3_10 =
            Build.MANUFACTURER == "LENOVO"
                    && Build.DEVICE.let {
                it == "J706F"
                        || it == "J706L"
            }

    /**
     * Same exact-match check as the flag above, for a second pair of device codes.
     */
    private val isLenovoTab4_8 =
            Build.MANUFACTURER == "LENOVO"
                    && Build.DEVICE.let {
                it == "J606F"
                        || it == "J606L"
            }

    /**
     * True when either device check matches; it is the only input that switches resolveSku to the
     * promo SKUs.
     */
    private val isLenovoPromo =
            isLenovoTab3_10
                    || isLenovoTab4_8

    /** Whether this device gets the partner promotion's offer. */
    fun isPartnerPromoActive(): Boolean = isLenovoPromo

    // Decodes each Base64 part, trims it and joins the results.
    private fun decodeKeyParts(parts: Array<String>): String = buildString {
        // A decode failure in any part stops the loop and is rethrown as IllegalArgumentException,
        // the error publicKey documents; nothing partly built is returned.
        try {
            for (part in parts) {
                // Each part is decoded as UTF-8 text and trimmed of surrounding whitespace before
                // it is appended, so whitespace at a part's edges never reaches the joined key.
                append(String(Base64Decoder.decode(part), Charsets.UTF_8).trim())
            }
        } catch (e: Base64DecoderException) {
            Log.e("Billing", "Base64 decoding failed.")
            throw IllegalArgumentException(e)
        }
    }

    /**
     * Gets the license key.
     *
     * @return key as a string
     * @throws IllegalArgumentException if a key part cannot be decoded
     */
    val publicKey: String
        get() {
            // Parts are joined in array order with nothing between them; reordering or dropping
            // one changes the key. No result is cached, so every read decodes all parts again.
            return decodeKeyParts(arrayOf(
                    "TUlJQklqQU5CZ2txaGtpRzl3MEJBUUVGQUFPQ0FROAo=",
                    "QU1JSUJDZ0tDQVFFQWwK",
                    "c05RM29pYmRSNXZpOFNsTzBKQWM5TQo=",
                    "QWwxZUVHV3AvbFNKOWVpcWtSL1hUVUdjcjJja3pZbk5NCg==",
                    "NnhYNERUSWdXWTZsNVBXM0gwcEpTbStYcFRNCg==",
                    "SWpaTTlvcnoxRFlBaUU1Mm1vZXhZRWhGK1lIeklVawo=",
                    "NkdyMWJlWkRORlIyQTFWNWxNQ0NhNC96d2p5Cg==",
                    "ZTJ3V3pYb082c1pYRWREM0s0RUlFOXJ6cEV2VHRGS3pVSlUK",
                    "YkdPdzFXRVN0dHY1d2V6Wm8waHczCg==",
                    "WEVJcVZRenVGQXNXcGN3NVAvMHRmbVE5Cg==",
                    "MmZLUDFqbGdBWEdYaWs4N2JYZm0xTkJHbUVsZEFrVndZCg==",
                    "VnFWUHcwQnd4Z2N0YzlPVG9SZnp2eVhNRnYvTnM5Sgo=",
                    "S1BITjBKM1pDRTBlczVyV1hVdHNUUkZhUWoxMwo=",
                    "eUhFdk92VllUa3JhV0ZCK3ZhbVdvMG9DZGJUelFJREFRQUIK",
            ))
        }

    /**
     * @return [isLenovoPromo]
     */
    val isLenovoPromoActive
        get() = isLenovoPromo

    /**
     * Maps a purchase type to the SKU to buy. Passing a subscription SKU instead fails:
     * resolveSku("sub_month_1", ...) throws, while resolveSku("sub_month", ...) returns
     * "sub_month_1" on a non-promo device.
     */
    fun resolveSku(
            item: String,
            onSale: Boolean,
            loyaltyDiscount: Boolean,
    ): String {
        // The three feature types come back unchanged, since each feature's type and SKU are the
        // same string.
        return when (item) {
            "pdf_import" -> {
                item
            }
            "tool_pack" -> {
                item
            }
            "cloud_services" -> {
                item
            }
            "sub_month" -> {
                // On a promo device this returns the promo monthly SKU; otherwise it returns
                // "sub_month_1".
                when {
                    isLenovoPromo -> {
                        "sub_month_promo_lenovo_2020"
                    }
                    else -> {
                        "sub_month_1"
                    }
                }
            }
            "sub_year" -> {
                // The same choice for yearly: the promo yearly SKU, else "sub_year_10", so
                // "sub_year_6" is never chosen here.
                when {
                    isLenovoPromo -> {
                        "sub_year_promo_lenovo_2020"
                    }
                    else -> {
                        "sub_year_10"
                    }
                }
            }
            else -> {
                // Any other string lands here, including every SKU except the three feature IDs.
                throw IllegalArgumentException("Unknown lib item")
            }
        }
    }

    /**
     * Returns null for any SKU not in the type map. For each SKU resolveSku can return, this gives
     * back the type that was passed in, e.g. "sub_year" -> "sub_year_10" -> "sub_year".
     */
    fun getSubscriptionType(sku: String): String? {
        return skuToSubscriptionType[sku]
    }
}
