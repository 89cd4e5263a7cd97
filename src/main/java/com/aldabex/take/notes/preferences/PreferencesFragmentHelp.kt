/*
 * Builds the Help preference screen and routes each entry's click to an analytics log, plus an
 * action for some entries. Restore Purchases appears only on Google Play or Amazon builds. On
 * Google Play it runs a coroutine in the fragment's main-thread scope that waits for billing setup
 * and then re-queries purchases. On Amazon it runs a callback-based inventory query. The scope is
 * cancelled in onDestroy, so restore work that is still pending stops with the fragment.
 */
package com.aldabex.take.notes.preferences

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.preference.Preference
import billing.AmazonBilling
import billing.Inventory
import billing.SkuMapper
import com.android.billingclient.api.BillingClient
import com.google.android.material.snackbar.Snackbar
import com.aldabex.take.notes.R
import com.aldabex.take.notes.application.getPlayBilling
import com.aldabex.take.notes.ui.NoteEditorActivity
import com.aldabex.take.notes.utils.AnalyticsEvents
import com.aldabex.take.notes.utils.AppUtils
import com.aldabex.take.notes.utils.DebugFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class PreferencesFragmentHelp: BasePreferenceFragment() {

    /**
     * SupervisorJob keeps one failed restore from cancelling the whole scope. Main.immediate keeps
     * toasts on the main thread and runs at once when already there.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addPreferencesFromResource(R.xml.preferences_help)
        
        var pref: Preference?
        val restorePurchasesPref = findPreferenceById<Preference>(R.string.pref_key_restore_purchases)!!
        if (DebugFlags.IS_GOOGLE_PLAY_BUILD || DebugFlags.IS_AMAZON_BUILD) {
            restorePurchasesPref.onPreferenceClickListener =
                    Preference.OnPreferenceClickListener { onRestorePurchasesClick(restorePurchasesPref) }
        } else {
            // Builds from other stores drop the entry, so there is no restore path to offer.
            preferenceScreen.removePreference(restorePurchasesPref)
        }

        pref = findPreferenceById(R.string.pref_key_feedback)
        pref?.onPreferenceClickListener =
                Preference.OnPreferenceClickListener { onFeedbackClick() }
        pref = findPreferenceById(R.string.pref_key_faq)
        pref?.onPreferenceClickListener =
                Preference.OnPreferenceClickListener { onFaqClick() }
        pref = findPreferenceById(R.string.pref_key_feature_request)
        pref?.onPreferenceClickListener =
                Preference.OnPreferenceClickListener { onFeatureRequestClick() }
        pref = findPreferenceById(R.string.pref_key_support)
        pref?.onPreferenceClickListener =
                Preference.OnPreferenceClickListener { onSupportClick() }
        pref = findPreferenceById(R.string.pref_key_tutorial)
        pref?.onPreferenceClickListener =
                Preference.OnPreferenceClickListener { onTutorialClick() }
        pref = findPreferenceById(R.string.pref_key_videos)
        pref?.onPreferenceClickListener =
                Preference.OnPreferenceClickListener { onVideosClick() }
        pref = findPreferenceById(R.string.pref_key_translate)
        pref?.onPreferenceClickListener =
                Preference.OnPreferenceClickListener { onTranslateClick() }
    }

    /**
     * Returns true to mark the click as handled. The help snackbar appears whichever store branch
     * runs.
     */
    private fun onRestorePurchasesClick(restorePurchasesPref: Preference): Boolean {
        AnalyticsEvents.logEventParam("Help", "type", "restore purchases")

        // view is asserted non-null, which holds while the fragment's layout exists during a
        // click.
        Snackbar.make(view!!, R.string.purchase_restore_more_info_text, Snackbar.LENGTH_LONG)
                .setAction(R.string.purchase_restore_more_info_action) {
                    onRestorePurchasesHelpClick()
                }
                .show()

        if (DebugFlags.IS_GOOGLE_PLAY_BUILD) {
            scope.launch {
                val result = getPlayBilling().awaitSetupResult()
                // If setup is not OK, purchases are never queried and the error toast ends the
                // coroutine.
                if (result.responseCode != BillingClient.BillingResponseCode.OK) {
                    showLongToast(R.string.google_play_billing_not_supported_short_msg)
                    return@launch
                }
                val inventory = getPlayBilling().queryAndUpdatePurchasesOrCancel()
                // A null inventory means the query failed or was cancelled.
                if (inventory != null) {
                    showShortToast(R.string.purchase_restore_success)
                } else {
                    showLongToast(R.string.purchase_restore_fail)
                }
            }
        } else if (DebugFlags.IS_AMAZON_BUILD) {
            // Disabling the entry blocks repeated taps while the query is pending. The callback
            // turns it back on whatever the result.
            restorePurchasesPref.isEnabled = false
            AmazonBilling.getInstance().queryInventory { result, inventory ->
                onRestorePurchasesResult(result, inventory)
                restorePurchasesPref.isEnabled = true
            }
        }
        return true
    }

    /**
     * Opens the restore-help page in whichever app handles ACTION_VIEW for the URI.
     */
    private fun onRestorePurchasesHelpClick() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("http://goo.gl/cbvzEA"))
        startActivity(intent)
        AnalyticsEvents.logEventParam("Help", "type", "restore purchases help")
    }

    /**
     * The inventory is applied only on success. On failure it is ignored and only the failure
     * toast shows.
     */
    private fun onRestorePurchasesResult(success: Boolean, inventory: Inventory) {
        if (success) {
            SkuMapper.applyInventory(inventory)
            showShortToast(R.string.purchase_restore_success)
        } else {
            showLongToast(R.string.purchase_restore_fail)
        }
    }

    /**
     * Returning false leaves the click to the preference's default handling, such as any intent it
     * carries. The other log-only handlers follow the same rule.
     */
    private fun onFeedbackClick(): Boolean {
        AnalyticsEvents.logEventParam("Help", "type", "feedback")
        return false
    }

    private fun onFaqClick(): Boolean {
        AnalyticsEvents.logEventParam("Help", "type", "faq")
        return false
    }

    private fun onFeatureRequestClick(): Boolean {
        AnalyticsEvents.logEventParam("Help", "type", "feature request")
        return false
    }

    private fun onSupportClick(): Boolean {
        AppUtils.sendEmailBody(activity, null)
        AnalyticsEvents.logEventParam("Help", "type", "support email")
        // Returning true consumes the click, so the only action is the email built by
        // sendEmailBody.
        return true
    }

    private fun onTutorialClick(): Boolean {
        val intent = NoteEditorActivity.createTutorialIntent(activity)
        startActivity(intent)
        AnalyticsEvents.logEventParam("Help", "type", "tutorial")
        // Starting the tutorial here does not consume the click, so default preference handling
        // still runs afterwards.
        return false
    }

    private fun onVideosClick(): Boolean {
        AnalyticsEvents.logEventParam("Help", "type", "videos")
        return false
    }

    private fun onTranslateClick(): Boolean {
        AnalyticsEvents.logEventParam("Help", "type", "translate")
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling after super.onDestroy stops a pending Play restore from showing toasts for a
        // destroyed fragment.
        scope.cancel()
    }
}
