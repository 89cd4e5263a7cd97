/*
 * Supplies a RecyclerView with at most one banner row, whose kind is picked from dismissal flags
 * in a private "BANNERS" preference file, Remote Config switches, Chrome OS detection, premium
 * state and premium-info preferences. bannerType holds the current choice, and getItemCount and
 * getItemViewType both read it. It is recomputed on a full data change or when setBannerEnabled
 * toggles. Each ViewHolder wires its buttons by view id, and its dismiss button saves the matching
 * flag, clears bannerType and removes row 0, so that banner is skipped in every later computation.
 */
package com.aldabex.take.notes.ui

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.aldabex.take.notes.R
import com.aldabex.take.notes.application.AbstractApp
import com.aldabex.take.notes.utils.AnalyticsEvents
import com.aldabex.take.notes.utils.AppUtils
import com.aldabex.take.notes.utils.DebugFlags
import app.databinding.BannerSquidPremiumWelcomeBinding
import app.databinding.ChromebookPromoBannerBinding
import app.databinding.PaperBannerGridItemBinding
import app.databinding.TwoButtonBinding
import app.databinding.WelcomeBannerGridItemBinding

class BannerAdapter internal constructor(private val context: Context) : RecyclerView.Adapter<BannerAdapter.ViewHolder>() {
    private val prefs: SharedPreferences = context
            .getSharedPreferences("BANNERS", Context.MODE_PRIVATE)
    /**
     * While true, computeBannerType returns no banner whatever the preferences say.
     */
    private var promoEnabled: Boolean = false
    /**
     * This must stay declared after prefs and promoEnabled, because initializers run in order and
     * computeBannerType reads both of them.
     */
    private var bannerType: Int = computeBannerType()

    init {
        // onChanged fires on notifyDataSetChanged, so a full refresh re-evaluates which banner to
        // show; item-level notifications do not reach this override.
        registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                bannerType = computeBannerType()
            }
        })
    }

    /**
     * Rules are checked in priority order and the first match wins: on Chrome OS with the promo
     * switch on, the promo not dismissed and no premium, the Chromebook promo is shown even if the
     * welcome banner was never dismissed.
     */
    private fun computeBannerType(): Int =
        when {
            promoEnabled -> BANNER_NONE
            (AppUtils.isChromeOsArc() || DebugFlags.chromeOsOverride)
                && FirebaseRemoteConfig.getInstance().getBoolean("show_chromebook_promo_2019_banner")
                && !prefs.getBoolean("chromebookPromo2019BannerDismissed", false)
                && !AbstractApp.appState.isPremium() -> BANNER_CHROMEBOOK_PROMO
            !prefs.getBoolean("premiumWelcomeBannerDismissed", false) && needsPremiumInfo() -> BANNER_PREMIUM_WELCOME
            !prefs.getBoolean("welcomeBannerDismissed", false) -> BANNER_WELCOME
            !prefs.getBoolean("paperBannerDismissed", false) -> BANNER_PAPER
            (DebugFlags.backToSchoolOverride || DebugFlags.chromeOsOverride)
                && FirebaseRemoteConfig.getInstance().getBoolean("show_back_to_school_sale_banner_2017")
                && !prefs.getBoolean("backToSchool2017SaleBannerDismissed", false)
                && !AbstractApp.appState.isPremium() -> BANNER_BACK_TO_SCHOOL_SALE
            else -> BANNER_NONE
        }

    /**
     * True only when the user has acknowledged a premium subscription but has not yet seen the
     * premium info.
     */
    private fun needsPremiumInfo() =
        with(PreferenceManager.getDefaultSharedPreferences(context)) {
            getBoolean(context.getString(R.string.pref_key_has_seen_squid_premium_info), false)
                .not() &&
            getBoolean(context.getString(R.string.pref_key_acknowledged_premium_subscription), false)
        }

    /**
     * Each view type inflates its own binding, and the paper and sale banners also get the shared
     * promo view model; any other type throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = when (viewType) {
            BANNER_WELCOME -> {
                WelcomeBannerGridItemBinding.inflate(inflater, parent, false)
            }
            BANNER_PAPER -> {
                PaperBannerGridItemBinding.inflate(inflater, parent, false)!!.apply {
                    viewModel = AbstractApp.appState.promoViewModel()
                }
            }
            BANNER_BACK_TO_SCHOOL_SALE -> {
                TwoButtonBinding.inflate(inflater, parent, false).apply {
                    viewModel = AbstractApp.appState.promoViewModel()
                }
            }
            BANNER_CHROMEBOOK_PROMO -> {
                ChromebookPromoBannerBinding.inflate(inflater, parent, false)
            }
            BANNER_PREMIUM_WELCOME -> {
                BannerSquidPremiumWelcomeBinding.inflate(inflater, parent, false)
            }
            else -> {
                throw IllegalArgumentException("Unknown view type")
            }
        }
        return ViewHolder(binding!!.root)
    }

    /**
     * Recomputation happens only when the flag actually changes, and a row is inserted or removed
     * only when the choice moves between no banner and some banner.
     */
    fun setBannerEnabled(promoEnabled: Boolean) {
        if (this.promoEnabled != promoEnabled) {
            this.promoEnabled = promoEnabled
            val prevBannerType = bannerType
            bannerType = computeBannerType()
            if (prevBannerType != BANNER_NONE && bannerType == BANNER_NONE) {
                notifyItemRemoved(0)
            } else if (prevBannerType == BANNER_NONE && bannerType != BANNER_NONE) {
                notifyItemInserted(0)
            }
        }
    }

    override fun getItemCount(): Int {
        // The adapter has either no rows or a single row at position 0.
        return if (bannerType == BANNER_NONE) 0 else 1
    }

    override fun getItemViewType(position: Int): Int {
        return bannerType
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Views a layout doesn't contain are skipped, so one holder class serves every banner
         * layout, each of which has only some of these buttons.
         */
        private fun setClickAction(@IdRes resourceId: Int, action: (View) -> Unit) {
            itemView.findViewById<View>(resourceId)?.setOnClickListener { action(it) }
        }

        init {
            setClickAction(R.id.tutorial) {
                it.context.startActivity(NoteEditorActivity.createTutorialIntent(it.context))
                AnalyticsEvents.logEventParam("welcome banner", "action", "view tutorial")
            }

            setClickAction(R.id.subscription) {
                // Only the paper and sale banners open the subscription screen, and each passes
                // its analytics name to it.
                val analyticsName = when (itemViewType) {
                    BANNER_PAPER -> "paper banner"
                    BANNER_BACK_TO_SCHOOL_SALE -> "back-to-school sale banner"
                    else -> null
                }
                if (analyticsName != null) {
                    it.context.startActivity(SubscriptionActivity.createIntent(it.context, analyticsName))
                    AnalyticsEvents.logEventParam(analyticsName, "action", "view subscription")
                }
            }

            setClickAction(R.id.learn_more) {
                // The action depends on the holder's current view type, so the same button id
                // leads to different screens in the Chromebook and premium-welcome layouts.
                when (itemViewType) {
                BANNER_CHROMEBOOK_PROMO -> {
                    it.context.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://support.inkpad.example/knowledgebase/articles/1928125")
                        )
                    )
                    AnalyticsEvents.logEventParam("chromebook promo banner", "action", "learn more")
                }
                BANNER_PREMIUM_WELCOME -> {
                    it.context.startActivity(SquidPremiumInfoDialogActivity.createIntent(it.context))
                    AnalyticsEvents.logEventParam("premium welcome banner", "action", "learn more")
                }
                else -> {
                }
            }

            }

            setClickAction(R.id.dismiss) {
                // Each banner's dismissal preference key is paired with its analytics name.
                val dismissal = when (itemViewType) {
                    BANNER_WELCOME -> "welcomeBannerDismissed" to "welcome banner"
                    BANNER_PAPER -> "paperBannerDismissed" to "paper banner"
                    BANNER_BACK_TO_SCHOOL_SALE -> "backToSchool2017SaleBannerDismissed" to "back-to-school sale banner"
                    BANNER_CHROMEBOOK_PROMO -> "chromebookPromo2019BannerDismissed" to "chromebook promo banner"
                    BANNER_PREMIUM_WELCOME -> "premiumWelcomeBannerDismissed" to "premium welcome banner"
                    else -> null
                }
                if (dismissal != null) {
                    val (key, analyticsName) = dismissal
                    // The flag is written first so that later calls to computeBannerType skip this
                    // banner.
                    prefs.edit().putBoolean(key, true).apply()
                    // bannerType is set straight to none rather than recomputed, so the next
                    // banner in priority appears only after a full data change or a
                    // setBannerEnabled toggle.
                    bannerType = BANNER_NONE
                    notifyItemRemoved(0)
                    AnalyticsEvents.logEventParam(analyticsName, "action", "dismiss")
                }
            }
        }
    }

    companion object {
        /**
         * BANNER_NONE is -1 so it never matches a real view type; the other values are the view
         * types that getItemViewType returns.
         */
        private const val BANNER_NONE = -1
        private const val BANNER_WELCOME = 0
        private const val BANNER_PAPER = 1
        private const val BANNER_BACK_TO_SCHOOL_SALE = 2
        private const val BANNER_CHROMEBOOK_PROMO = 3
        private const val BANNER_PREMIUM_WELCOME = 4
    }
}
