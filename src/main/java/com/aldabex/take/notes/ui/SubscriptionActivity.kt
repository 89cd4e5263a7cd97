/*
 * Subscription purchase screen. onCreate binds the layout, then reuses or adds a headless billing
 * fragment chosen by debug flags, and counts the screen's views in shared preferences. The
 * fragment reports back through BillingListener. onBillingLoaded copies prices, offer data and
 * renewal state into the view model, and if the user was unsubscribed at launch but is subscribed
 * now, it forwards to the target intent and finishes. The view model's enabled flag is raised
 * while a purchase or switch runs and lowered when billing loads or fails. The subscription state
 * is logged on the final stop.
 */
package com.aldabex.take.notes.ui

import android.animation.LayoutTransition
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import com.aldabex.take.notes.R
import com.aldabex.take.notes.application.AbstractApp
import com.aldabex.take.notes.application.getPurchaseLibrary
import com.aldabex.take.notes.billing.papyruslicense.LicenseCheck
import com.aldabex.take.notes.ui.utils.viewModel
import com.aldabex.take.notes.utils.AnalyticsEvents
import com.aldabex.take.notes.utils.DebugFlags
import app.databinding.MainContentBinding
import menus.MenuTint

class SubscriptionActivity : ToolbarActivity(), BaseBillingFragment.BillingListener {

    /**
     * Defaults to "unknown" when the launcher sets no extra; it is passed as the purchase source
     * and logged in onStop.
     */
    private val referrer: String by lazy {
        intent.getStringExtra("referrer") ?: "unknown"
    }

    private val viewModel: SwitchableSubViewModel by viewModel { SwitchableSubViewModel() }

    private lateinit var billing: BaseBillingFragment

    /**
     * The first flag that is set wins, in order: Play, then Amazon, then dev; with none set,
     * UnlicensedDialogFragment is used.
     */
    private fun createBillingFragment(): BaseBillingFragment = when {
        DebugFlags.usePlayBilling -> PlayBillingFragment()
        DebugFlags.useAmazonBilling -> AmazonV2BillingFragment()
        DebugFlags.useDevBilling -> DevBillingFragment()
        else -> UnlicensedDialogFragment()
    }

    /**
     * The extra is set only by createIntent when a target was given; without it, nothing is
     * started.
     */
    private fun startTargetIntent() {
        intent.getParcelableExtra<Intent>("target_intent")?.let {
            startActivity(it)
        }
    }

    private fun onMonthlyClicked(v: View) {
        subscribeMonthly()
    }

    private fun onYearlyClicked(v: View) {
        subscribeYearly()
    }

    /**
     * enabled is raised only when the switch starts; the base class throws
     * UnsupportedOperationException for backends without switching.
     */
    private fun onManageSwitchClicked(v: View) {
        if (billing.switchSubscription(referrer))
            viewModel.enabled.set(true)
    }

    /**
     * LinkMovementMethod makes the text's links tappable, and the transparent highlight hides the
     * tap highlight.
     */
    private fun makeLinksClickable(v: TextView) {
        v.movementMethod = LinkMovementMethod.getInstance()
        v.highlightColor = Color.TRANSPARENT
    }

    private fun onManageClicked(v: View) {
        billing.openSubscriptionManagement()
    }

    /**
     * "sub_month" and "sub_year" are the product keys given to the backend; enabled stays true
     * until onBillingLoaded or onBillingFailed clears it.
     */
    private fun subscribeMonthly() {
        viewModel.enabled.set(true)
        billing.initiatePurchase("sub_month", referrer)
    }

    private fun subscribeYearly() {
        viewModel.enabled.set(true)
        billing.initiatePurchase("sub_year", referrer)
    }

    /**
     * Backends that don't override the optional getters give null or 0 here; auto-renewal
     * may be null.
     */
    override fun onBillingLoaded() {
        AbstractApp.refreshAppState()
        viewModel.title.set(billing.getPrice("sub_month"))
        viewModel.subtitle.set(billing.getPrice("sub_year"))
        viewModel.licensed.set(billing.hasLegacySubscription())
        viewModel.visible.set(billing.isTrialEligible)
        viewModel.message.set(billing.getIntroductoryPrice("sub_year"))
        viewModel.backgroundIndex.set(billing.getIntroductoryPriceCycles("sub_year"))
        viewModel.typeIndex.set(billing.getPeriodDays("sub_month"))
        viewModel.sampleIndex.set(billing.getPeriodDays("sub_year"))
        viewModel.selectedSub.set(billing.getSwitchableSub())
        viewModel.dirty.set(billing.isSubscriptionAutoRenewing())
        // if we were initially unsubscribed, and billing tells us we are,
        // then show the target intent
        if (!intent.getBooleanExtra("subscribed", false)
                && getPurchaseLibrary().hasSubscription()) {
            // "subscribed" holds the state at intent creation. Launched with false while the
            // library now reports a subscription, the user is forwarded and the screen closes;
            // otherwise it stays open.
            startTargetIntent()
            finish()
        }
        else {
            viewModel.enabled.set(false)
        }
    }

    override fun onBillingFailed() {
        viewModel.enabled.set(false)
    }

    /**
     * Only the Play backend is handed activity results; other backends receive nothing from here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        (billing as? PlayBillingFragment)?.onActivityResult(requestCode, resultCode, intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val binding: MainContentBinding = DataBindingUtil.setContentView(this, R.layout.activity_subscription)

        // Update what purchases the user has locally.
        LicenseCheck.updateLicensedPurchases(this)

        // Setup databinding models and handling.
        binding.toolbarViewModel = PremiumPriceTexts(this)
        binding.navViewModel = viewModel
        // The premium state as the purchase library holds it now, which picks the subscribe or
        // the manage panel.
        AbstractApp.refreshAppState()
        binding.settingsViewModel = AbstractApp.appState.promoViewModel()
        binding.subscribe.monthlyButton.setOnClickListener(this::onMonthlyClicked)
        binding.subscribe.yearlyButton.setOnClickListener(this::onYearlyClicked)
        makeLinksClickable(binding.subscribe.disclaimer)
        makeLinksClickable(binding.manage!!.disclaimer)
        binding.manage!!.switchButton.setOnClickListener(this::onManageSwitchClicked)
        binding.manage!!.manageButton.setOnClickListener(this::onManageClicked)

        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        binding.content.layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
        binding.container.layoutTransition.enableTransitionType(LayoutTransition.CHANGING)

        // Looking the fragment up by its class-name tag means a recreated activity reuses the
        // existing billing fragment instead of adding a second one; billing gets the instance
        // directly because commit is asynchronous.
        var billingFragment = supportFragmentManager.findFragmentByTag(BaseBillingFragment::class.java.name) as BaseBillingFragment?
        if (billingFragment == null) {
            billingFragment = createBillingFragment()
            supportFragmentManager.beginTransaction()
                .add(billingFragment, BaseBillingFragment::class.java.name)
                .commit()
        }
        billing = billingFragment

        // Added only when the container is empty, so recreation does not stack a second info
        // fragment.
        if (supportFragmentManager.findFragmentById(R.id.content_top) as SquidPremiumInfoFragment? == null) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.content_top, SquidPremiumInfoFragment.newInstance(false))
                    .commit()
        }

        // A non-null savedInstanceState means recreation, so rotations don't count as views. The
        // count feeds isTrialEligible; with a remote threshold of 3, the third opening makes the
        // user eligible.
        if (savedInstanceState==null)
            incrementViewCount(this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_subscription, menu)
        MenuTint.tintIcons(menu, menuIconColors)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.getItemId()) {
            // Up finishes the screen; the info item opens a web page in an external viewer.
            android.R.id.home -> {
                finish()
                return true
            }
            R.id.menu_item_more_info -> {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://goo.gl/p5zgkF")))
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Logs only when the activity is finishing, not on stops from configuration changes;
     * discountOffered is true when visible is set and licensed is not.
     */
    override fun onStop() {
        super.onStop()
        if (isFinishing)
            AnalyticsEvents.logSubscriptionState(
                    referrerId = referrer,
                    subscribed = viewModel.licensed.get(),
                    discounted = viewModel.visible.get(),
                    discountOffered = viewModel.visible.get() && !viewModel.licensed.get(),
                    appSubscribed = getPurchaseLibrary().hasSubscription()
            )
    }

    companion object {

        /**
         * Same as createIntent without a target intent.
         */
        @JvmStatic
        fun newIntent(context: Context, referrer: String) = createIntent(context, referrer)


        @JvmStatic
        @JvmOverloads
        fun createIntent(
                context: Context,
                referrer: String,
                targetIntent: Intent?=null
        ): Intent {
            // Edu users get a different activity's intent, and referrer and target are ignored.
            // Otherwise the target is copied and also stored whole as "target_intent", and
            // setClass redirects the copy to this screen.
            return if (getPurchaseLibrary().isEduUser()) {
                EduUserNotLicensedDialogActivity.createIntent(context)
            }
            else {
                (targetIntent?.let { Intent(it).putExtra("target_intent", it) } ?: Intent())
                        .apply {
                            setClass(context, SubscriptionActivity::class.java)
                            putExtra("subscribed", getPurchaseLibrary().hasSubscription())
                            putExtra("referrer", referrer)
                        }
            }
        }

        /**
         * Stored as "numViews" in the private "SUBSCRIPTION_INFO" preferences; it reads 0 before
         * the first view.
         */
        fun getViewCount(context: Context): Int = preferences(context).getInt("numViews", 0)

        private fun preferences(context: Context) = context.getSharedPreferences("SUBSCRIPTION_INFO", Context.MODE_PRIVATE)

        private fun incrementViewCount(context: Context) {
            val prefs = preferences(context)
            // This read and increment is not atomic, and apply writes to disk asynchronously.
            prefs.edit().putInt("numViews", prefs.getInt("numViews", 0) + 1).apply()
        }
    }
}
