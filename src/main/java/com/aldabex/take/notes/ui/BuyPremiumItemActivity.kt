/*
 * Shows a purchase screen for one premium library item, named by an intent extra, and hands the
 * buying to a billing fragment picked by build flags. onCreate binds the layout, refreshes
 * licensed purchases and adds the billing fragment once under a fixed tag, so a recreated activity
 * reuses it. The fragment calls back through onBillingLoaded or onBillingFailed. When the item
 * already counts as purchased, the wrapped target intent, if any, is started and the screen
 * closes. create() builds the launching intent and sends unlicensed edu users to a separate dialog
 * activity instead.
 */
package com.aldabex.take.notes.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.databinding.DataBindingUtil
import com.aldabex.take.notes.R
import com.aldabex.take.notes.application.getPurchaseLibrary
import com.aldabex.take.notes.billing.papyruslicense.LicenseCheck
import com.aldabex.take.notes.ui.utils.viewModel
import com.aldabex.take.notes.utils.DebugFlags
import app.databinding.ToolbarBaseBinding
import menus.MenuTint

class BuyPremiumItemActivity : ToolbarActivity(), BaseBillingFragment.BillingListener {

    /**
     * Resolved on first use: a launch without the item extra throws IllegalArgumentException
     * there, not at start-up.
     */
    private val libItem: String by lazy { intent.getStringExtra(EXTRA_LIB_ITEM)
            ?: throw IllegalArgumentException("Missing library item") }

    private val viewModel by viewModel<LibItemBindingViewModel> { LibItemBindingViewModel(libItem) }
    private lateinit var billing: BaseBillingFragment

    /**
     * The first true flag wins, in the order listed; with no flag set the unlicensed dialog
     * fragment is used.
     */
    private fun createBillingFragment(): BaseBillingFragment = when {
        DebugFlags.PLAY_BUILD -> PlayBillingFragment()
        DebugFlags.AMAZON_BUILD_V2 -> AmazonV2BillingFragment()
        DebugFlags.DEV_BUILD -> DevBillingFragment()
        else -> UnlicensedDialogFragment()
    }

    private fun launchTargetIntent() {
        // This is the intent nested by create(); it is null when create() was given no intent, and
        // then nothing is started.
        val targetIntent = intent.getParcelableExtra<Intent>(EXTRA_TARGET_INTENT)
        if (targetIntent != null) {
            startActivity(targetIntent)
        }
    }

    /**
     * Needs billing, which onCreate assigns. The enabled flag goes true here, and onBillingLoaded
     * or onBillingFailed set it back to false.
     */
    private fun purchase() {
        viewModel.enabled.set(true)
        billing.initiatePurchase(libItem, null)
    }

    /**
     * Runs whenever the billing fragment reports it has loaded. The price text is refreshed each
     * time, and a purchased item forwards the user on.
     */
    override fun onBillingLoaded() {
        viewModel.text.set(billing.getPrice(libItem))
        viewModel.enabled.set(false)

        if (getPurchaseLibrary().isPurchased(libItem)) {
            launchTargetIntent()
            finish()
        }
    }

    override fun onBillingFailed() {
        viewModel.enabled.set(false)
    }

    /**
     * Only a PlayBillingFragment gets the result forwarded; other billing fragments ignore it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        (billing as? PlayBillingFragment)?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val binding: ToolbarBaseBinding = DataBindingUtil.setContentView(this, R.layout.activity_buy_premium_item)

        LicenseCheck.updateLicensedPurchases(this)

        binding.viewModel = PremiumItemTexts2(this)
        binding.handler = viewModel
        binding.actionButton.setOnClickListener { purchase() }

        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // A fixed tag lets findFragmentByTag find the fragment the FragmentManager restores after
        // recreation, so a second billing fragment is never added.
        val billingTag = BaseBillingFragment::class.java.name

        billing = supportFragmentManager.findFragmentByTag(billingTag) as BaseBillingFragment?
                ?: createBillingFragment().also { fragment ->
                    supportFragmentManager
                            .beginTransaction()
                            .add(fragment, billingTag)
                            .commit()
                }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_buy_premium_item, menu)
        MenuTint.tintIcons(menu, menuIconColors)

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            R.id.menu_item_more_info -> {
                // Only three known item ids have an info page. Any other id gives null, and the
                // click is still consumed but opens nothing.
                val url = when (libItem) {
                    "pdf_import" -> "http://goo.gl/RjPtT9"
                    "tool_pack" -> "http://goo.gl/C9ztS3"
                    "cloud_services" -> "http://goo.gl/vqksW5"
                    else -> null
                }
                if (url != null) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                }
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    companion object {
        private const val EXTRA_TARGET_INTENT = "target_intent"
        private const val EXTRA_LIB_ITEM = "premium_item"

        /**
         * With a target intent, a copy of it becomes the base, and setClass then points it here.
         * Example: create(ctx, "tool_pack", target) returns a copy of target aimed at this
         * activity, with target nested under EXTRA_TARGET_INTENT and "tool_pack" under
         * EXTRA_LIB_ITEM. With a null intent, a plain Intent is used.
         */
        fun create(context: Context, libItem: String, intent: Intent?): Intent {
            val licenses = getPurchaseLibrary()
            return if (licenses.isUnlicensedEduUser()) {
                EduUserNotLicensedDialogActivity.createIntent(context)
            } else {
                (intent?.let { Intent(it).putExtra(EXTRA_TARGET_INTENT, it) }
                        ?: Intent()).apply {
                    setClass(context, BuyPremiumItemActivity::class.java)
                    putExtra(EXTRA_LIB_ITEM, libItem)
                }
            }
        }
    }
}
