/*
 * Runs the Play billing purchase query with no store available and expects it to end in
 * cancellation. The application is put into ApplicationContextHolder before any billing object is
 * fetched. After the query, the purchase library must report neither a subscription nor the
 * cloud_services item.
 */
package com.aldabex.take.notes.billing

import com.aldabex.take.notes.application.ApplicationContextHolder
import com.aldabex.take.notes.application.getPlayBilling
import com.aldabex.take.notes.application.getPurchaseLibrary
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CancellationException

/** Play billing with no reachable store: the purchase query is cancelled and nothing is owned. */
@RunWith(RobolectricTestRunner::class)
class PlayBillingTest {

    @Test
    fun unreachableStoreLeavesEveryItemUnpaid() {
        ApplicationContextHolder.applicationContext = RuntimeEnvironment.getApplication()
        try {
            // runBlocking rethrows the coroutine's CancellationException here, so the empty catch
            // is the passing path and reaching fail is the failure.
            runBlocking { getPlayBilling().queryAndUpdatePurchasesOrCancel() }
            fail("the query must not succeed without a store")
        } catch (expected: CancellationException) {
        }
        val library = getPurchaseLibrary()
        assertFalse(library.hasSubscription())
        assertFalse(library.isPurchased("cloud_services"))
    }
}
