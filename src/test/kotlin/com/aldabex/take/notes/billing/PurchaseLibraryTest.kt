/*
 * Works one PurchaseLibrary through three states: empty, then a monthly subscription flagged by
 * one store and the tool pack by another, then the subscription's store removed. Flags are kept
 * per store, so removeStore clears only what that store set. The subscription grants feature items
 * such as cloud_services only while its flag is present.
 */
package com.aldabex.take.notes.billing

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Owned items: nothing is owned unpaid; a purchase the test sets through a store is, until that store drops it. */
@RunWith(RobolectricTestRunner::class)
class PurchaseLibraryTest {

    @Test
    fun unpaidBlocksAndAStorePurchasePassesUntilTheStoreClearsIt() {
        val library = PurchaseLibrary(RuntimeEnvironment.getApplication())
        assertFalse(library.isPurchased("tool_pack"))
        assertFalse(library.hasSubscription())

        library.updateStoreFlags("sub_month", PurchaseLibrary.Store.DEV, true)
        library.updateStoreFlags("tool_pack", PurchaseLibrary.Store.AMAZON_APPSTORE, true)
        // the subscription includes every feature item
        assertTrue(library.hasSubscription())
        assertTrue(library.isPurchased("cloud_services"))

        // a store's fresh report drops only its own flags
        library.removeStore(PurchaseLibrary.Store.DEV)
        assertFalse(library.hasSubscription())
        assertFalse(library.isPurchased("cloud_services"))
        // The tool pack came from a different store, so it survives the DEV removal.
        assertTrue(library.isPurchased("tool_pack"))
    }
}
