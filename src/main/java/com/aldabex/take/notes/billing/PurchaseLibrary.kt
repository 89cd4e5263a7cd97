/*
 * Ownership is stored as one boolean per item and store, under keys of the form "item/STORE", and
 * every query scans all stores for an item. updateStoreFlags and removeStore write these flags.
 * isPurchased and hasSubscription read them, and a subscription counts as owning every item that
 * is not itself a subscription. The EDU licence state is kept only in memory and is set by
 * setEduLicenseState.
 */
package com.aldabex.take.notes.billing

import android.content.Context
import android.content.SharedPreferences

/**
 * The premium items the user owns, and through which store. Each store reports its own flag per
 * item; an item is owned while any store reports it. The flags are kept in SharedPreferences, so
 * they survive a restart until a store reports otherwise. Written from the main thread, coroutines
 * and store callbacks, so every access holds the object's lock.
 */
class PurchaseLibrary(context: Context) {

    enum class Store {
        GOOGLE_PLAY,
        AMAZON_APPSTORE,
        LICENSE_APK,
        DEV,
    }

    private val prefs: SharedPreferences =
            context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /** Outcome of the online licence check after sign-in; nothing is known until it answers. */
    private var eduUser = false
    /**
     * Plain fields, not preferences, so both reset to false on every process start until
     * setEduLicenseState runs again.
     */
    private var eduLicensed = false

    @Synchronized
    fun updateStoreFlags(item: String, store: Store, owned: Boolean) {
        // apply writes to disk later but updates the in-memory preferences at once, so a following
        // isPurchased already sees the new flag.
        prefs.edit().putBoolean(key(item, store), owned).apply()
    }

    /**
     * Clears every flag the store has set, for example when the store's account changes or it
     * reports a fresh list of purchases.
     */
    @Synchronized
    fun removeStore(store: Store) {
        // For GOOGLE_PLAY the suffix is "/GOOGLE_PLAY". This removes "sub_year/GOOGLE_PLAY" but
        // leaves "sub_year/DEV", so ownership reported by other stores survives.
        val suffix = "/" + store.name
        val editor = prefs.edit()
        // All removals go on one editor and are applied together.
        prefs.all.keys.filter { it.endsWith(suffix) }.forEach { editor.remove(it) }
        editor.apply()
    }

    @Synchronized
    private fun isOwnedInAnyStore(item: String): Boolean =
            Store.values().any { prefs.getBoolean(key(item, it), false) }

    /**
     * Whether the item is owned. The premium subscription includes every feature item.
     */
    fun isPurchased(item: String): Boolean =
            isOwnedInAnyStore(item) || (!isSubscription(item) && hasSubscription())

    /**
     * Whether a premium subscription (monthly, yearly or the licence app's) is owned.
     */
    fun hasSubscription(): Boolean = SUBSCRIPTIONS.any { isOwnedInAnyStore(it) }

    @Synchronized
    fun isEduUser(): Boolean = eduUser

    @Synchronized
    fun isEduLicensed(): Boolean = eduLicensed

    /** An EDU account whose school has no licence for the app. */
    fun isUnlicensedEduUser(): Boolean = isEduUser() && !isEduLicensed()

    /**
     * Records what the online licence check answered for the signed-in account.
     */
    @Synchronized
    fun setEduLicenseState(licensed: Boolean, edu: Boolean) {
        eduLicensed = licensed
        eduUser = edu
    }

    companion object {
        private const val PREFS_NAME = "purchase_library"

        private val SUBSCRIPTIONS = listOf("sub_month", "sub_year", "sub_premium")

        /**
         * Uses the enum constant's name, so renaming a Store constant leaves flags stored under
         * the old name unread.
         */
        private fun key(item: String, store: Store) = item + "/" + store.name

        @JvmStatic
        fun isSubscription(type: String?): Boolean = type in SUBSCRIPTIONS

        /**
         * A readable name of the item for logs and analytics.
         */
        @JvmStatic
        fun getTitle(libItem: String): String = when (libItem) {
            "pdf_import" -> "PDF import"
            "tool_pack" -> "Tool pack"
            "cloud_services" -> "Cloud services"
            "sub_month" -> "Premium (monthly)"
            "sub_year" -> "Premium (yearly)"
            "sub_premium" -> "Premium"
            else -> libItem
        }
    }
}
