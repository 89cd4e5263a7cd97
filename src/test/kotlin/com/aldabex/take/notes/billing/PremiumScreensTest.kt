package com.aldabex.take.notes.billing

import com.aldabex.take.notes.Screens
import com.aldabex.take.notes.application.getPurchaseLibrary
import com.aldabex.take.notes.ui.BuyPremiumItemActivity
import com.aldabex.take.notes.ui.PlayBillingFragment
import com.aldabex.take.notes.ui.SubscriptionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The subscription and item screens with no store to reach: unpaid offers, and a dialog that says so. */
@RunWith(RobolectricTestRunner::class)
class PremiumScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    private val dialogTag = PlayBillingFragment.PlayBillingDialogFragment::class.java.name

    @Test
    fun subscriptionScreenOffersBothPlansUnpaid() {
        val activity = Robolectric.buildActivity(SubscriptionActivity::class.java,
                SubscriptionActivity.createIntent(app, "test")).setup().get()
        Screens.idleUntil({ activity.supportFragmentManager.findFragmentByTag(dialogTag) != null }, 5000)

        val screen = Screens.viewTree(activity.window.decorView)
        assertTrue(screen, screen.contains("\"Monthly\"") && screen.contains("\"Yearly\""))
        assertFalse(screen, screen.contains("Manage or cancel subscription"))
        assertEquals(1, SubscriptionActivity.getViewCount(app))
        assertFalse(getPurchaseLibrary().hasSubscription())
    }

    @Test
    fun itemScreenStaysOpenForAnUnownedItem() {
        val activity = Robolectric.buildActivity(BuyPremiumItemActivity::class.java,
                BuyPremiumItemActivity.create(app, "pdf_import", null)).setup().get()
        Screens.idleUntil({ activity.supportFragmentManager.findFragmentByTag(dialogTag) != null }, 5000)
        assertFalse(activity.isFinishing)
        assertFalse(getPurchaseLibrary().isPurchased("pdf_import"))
    }
}
