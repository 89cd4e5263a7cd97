/*
 * Opens the subscription, single-item and info dialog screens with Robolectric and checks what
 * they show when no store is reachable. viewWithText searches a view tree for a TextView with
 * exactly the given text, and top gives a view's y position in its window. Together they check
 * that buttons are on screen and below the toolbar. Screens.idleUntil waits for the billing dialog
 * fragment, tagged with its class name, before the view tree is read. Purchase state is set
 * through updateStoreFlags and setEduLicenseState to reach the subscriber and school-account
 * branches.
 */
package com.aldabex.take.notes.billing

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.aldabex.take.notes.Screens
import com.aldabex.take.notes.application.getPurchaseLibrary
import com.aldabex.take.notes.ui.BaseBillingFragment
import com.aldabex.take.notes.ui.BuyPremiumItemActivity
import com.aldabex.take.notes.ui.EduUserNotLicensedDialogActivity
import com.aldabex.take.notes.ui.NoteEditorActivity
import com.aldabex.take.notes.ui.PlayBillingFragment
import com.aldabex.take.notes.ui.PremiumItemInfoDialogActivity
import com.aldabex.take.notes.ui.SubscriptionActivity
import com.aldabex.take.notes.ui.UnlicensedDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The premium screens with no store to reach: unpaid offers and the dialogs that lead to them or say why not. */
@RunWith(RobolectricTestRunner::class)
class PremiumScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    private val dialogTag = PlayBillingFragment.PlayBillingDialogFragment::class.java.name

    /**
     * Searches depth first, finishing each child's whole subtree before the next child, and
     * returns the first match; null when no TextView's text equals text exactly.
     */
    private fun viewWithText(v: View, text: String): View? = when {
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { viewWithText(v.getChildAt(it), text) }
        else -> null
    }

    /**
     * getLocationInWindow fills x at index 0 and y at index 1; only y is returned.
     */
    private fun top(v: View) = IntArray(2).also { v.getLocationInWindow(it) }[1]

    @Test
    fun subscriptionScreenOffersBothPlansUnpaid() {
        val activity = Robolectric.buildActivity(SubscriptionActivity::class.java,
                SubscriptionActivity.createIntent(app, "test")).setup().get()
        // Waits up to 5000 ms for the billing dialog fragment to be added before the screen is
        // read.
        Screens.idleUntil({ activity.supportFragmentManager.findFragmentByTag(dialogTag) != null }, 5000)

        val screen = Screens.viewTree(activity.window.decorView)
        // The dumped view tree is the assertion message, so a failure shows what was on screen.
        assertTrue(screen, screen.contains("\"Monthly\"") && screen.contains("\"Yearly\""))
        val decor = activity.window.decorView
        for (plan in listOf("Monthly", "Yearly")) { // on the screen, tall enough to tap
            val button = viewWithText(decor, plan)!!
            // A plan button counts as tappable when it has height and its bottom edge, top plus
            // height, lies within the decor view; for example, top 700 with height 96 fails on a
            // decor 768 high.
            assertTrue(screen, button.height > 0 && top(button) + button.height <= decor.height)
        }
        assertFalse(screen, screen.contains("Manage or cancel subscription"))
        // This single setup counts as one visit to the subscription screen.
        assertEquals(1, SubscriptionActivity.getViewCount(app))
        assertFalse(getPurchaseLibrary().hasSubscription())
    }

    @Test
    fun theTrialIsOfferedFromTheFifthVisitOfTheSubscriptionScreen() {
        // Each call sets up a new SubscriptionActivity and returns its only billing fragment;
        // since visits are counted, the order of calls matters.
        fun visit() = Robolectric.buildActivity(SubscriptionActivity::class.java, SubscriptionActivity.createIntent(app, "test"))
                .setup().get().supportFragmentManager.fragments.filterIsInstance<BaseBillingFragment>().single()
        repeat(3) { visit() }
        // After three visits, the fourth is still not eligible and the fifth is.
        assertFalse(visit().isTrialEligible)
        assertTrue(visit().isTrialEligible) // the remote threshold's default is 5 visits
    }

    @Test
    fun aSubscriberIsOfferedToManageTheSubscription() {
        // A DEV store flag on sub_year makes the library report a subscriber, which swaps the plan
        // buttons for the manage option.
        getPurchaseLibrary().updateStoreFlags("sub_year", PurchaseLibrary.Store.DEV, true)
        val activity = Robolectric.buildActivity(SubscriptionActivity::class.java,
                SubscriptionActivity.createIntent(app, "test")).setup().get()
        val screen = Screens.viewTree(activity.window.decorView)
        assertTrue(screen, screen.contains("Manage or cancel subscription"))
        assertFalse(screen, screen.contains("\"Monthly\""))
    }

    @Test
    fun itemScreenStaysOpenForAnUnownedItem() {
        val activity = Robolectric.buildActivity(BuyPremiumItemActivity::class.java,
                BuyPremiumItemActivity.create(app, "pdf_import", null)).setup().get()
        // The screen stays open for an item that is not owned, and the Buy button's top must be at
        // or below the toolbar's bottom edge.
        Screens.idleUntil({ activity.supportFragmentManager.findFragmentByTag(dialogTag) != null }, 5000)
        assertFalse(activity.isFinishing)
        val bar = activity.findViewById<View>(com.aldabex.take.notes.R.id.action_bar)
        val buy = viewWithText(activity.window.decorView, "Buy")!!
        assertTrue(top(buy) >= top(bar) + bar.height) // the button lies below the toolbar, not over it
        assertFalse(getPurchaseLibrary().isPurchased("pdf_import"))
    }

    @Test
    fun itemInfoDialogLeadsToTheSubscriptionOrToTheItemAlone() {
        val target = Intent(app, NoteEditorActivity::class.java)
        val activity = Robolectric.buildActivity(PremiumItemInfoDialogActivity::class.java,
                PremiumItemInfoDialogActivity.createIntentWithTarget(app, "tool_pack", target)).setup().get()
        // The info activity shows its dialog during setup, so the latest dialog is the one to
        // click.
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog

        // NEUTRAL leads to buying the single item, carrying its id in premium_item;
        // nextStartedActivity takes each started intent off the queue, so the two starts are read
        // in click order.
        dialog.getActionButton(DialogAction.NEUTRAL).performClick()
        val item = shadowOf(activity).nextStartedActivity
        assertEquals(BuyPremiumItemActivity::class.java.name, item.component!!.className)
        assertEquals("tool_pack", item.getStringExtra("premium_item"))

        // POSITIVE leads to the subscription screen and passes the target intent through, and the
        // info activity then finishes.
        dialog.getActionButton(DialogAction.POSITIVE).performClick()
        val subscription = shadowOf(activity).nextStartedActivity
        assertEquals(SubscriptionActivity::class.java.name, subscription.component!!.className)
        assertEquals(target.component, subscription.getParcelableExtra<Intent>("target_intent")!!.component)
        Screens.settle(50) // the dialog reports its dismissal through the main looper
        assertTrue(activity.isFinishing)
    }

    @Test
    fun anUnlicensedSchoolAccountGetsItsOwnDialogInsteadOfAnOffer() {
        getPurchaseLibrary().setEduLicenseState(false, true) // as the online check reports it
        val edu = EduUserNotLicensedDialogActivity::class.java.name
        // With the school-user-without-licence state, both intent builders return the edu dialog's
        // intent instead of their own screens.
        assertEquals(edu, SubscriptionActivity.createIntent(app, "test").component!!.className)
        assertEquals(edu, BuyPremiumItemActivity.create(app, "tool_pack", null).component!!.className)
    }

    @Test
    fun withoutABillingBackendTheUnlicensedDialogOnlyClosesTheScreen() {
        val activity = Robolectric.buildActivity(SubscriptionActivity::class.java,
                SubscriptionActivity.createIntent(app, "test")).setup().get()
        // commitNow runs the transaction at once, so the dialog can be looked up among the shown
        // dialogs without idling.
        activity.supportFragmentManager.beginTransaction().add(UnlicensedDialogFragment(), "unlicensed").commitNow()
        val dialog = ShadowDialog.getShownDialogs().filterIsInstance<MaterialDialog>()
                .first { it.contentView?.text?.contains("no licence") == true }
        dialog.getActionButton(DialogAction.POSITIVE).performClick()
        assertTrue(activity.isFinishing)
    }
}
