/*
 * Hosts a dialog that explains one premium item and offers a subscription, a one-off purchase of
 * the item, or a decline. createIntentWithTarget uses a remote config flag and whether the user is
 * an unlicensed edu user to decide if this activity is launched at all. When it is, the intent
 * carries the item name and an optional follow-up intent as extras. onCreate reads those extras
 * back, builds the dialog and binds the item's view model and texts into its custom layout.
 */
package com.aldabex.take.notes.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.afollestad.materialdialogs.MaterialDialog
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.aldabex.take.notes.R
import com.aldabex.take.notes.application.getPurchaseLibrary
import com.aldabex.take.notes.ui.utils.viewModel
import com.aldabex.take.notes.utils.AnalyticsEvents
import app.databinding.PremiumItemBinding

class PremiumItemInfoDialogActivity : BaseActivity() {
    /**
     * Read on first use; a launch without the premium_item extra fails with
     * IllegalArgumentException.
     */
    private val libItem: String by lazy {
        intent.getStringExtra("premium_item")
            ?: throw IllegalArgumentException("Missing library item")
    }

    private val viewModel: LibItemViewModel by viewModel {
        LibItemViewModel(libItem)
    }

    private lateinit var dialog: MaterialDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val targetIntent = intent.getParcelableExtra<Intent>("target_intent")
        val presenter = PremiumItemTexts(this)
        this.dialog = MaterialDialog.Builder(this)
                .customView(R.layout.dialog_premium_item, false)
                .positiveText(R.string.premium_item_info_dialog_upgrade_btn)
                .negativeText(R.string.no_thanks)
                .neutralText(getString(R.string.premium_item_info_dialog_just_item_btn,
                        presenter.getName(libItem)))
                .cancelListener {
                    AnalyticsEvents.logEventParam("Premium item info dialog", "action", "cancel")
                }
                .dismissListener {
                    // On rotation, onDestroy dismisses the dialog while the activity is changing
                    // configurations, so the activity stays alive and onCreate shows a new dialog;
                    // any other dismissal finishes the activity.
                    val restarted = isChangingConfigurations
                    if (!restarted) finish()
                }
                .onPositive { _, _ ->
                    startActivity(SubscriptionActivity.createIntent(this, "$libItem dialog", targetIntent))
                }
                .onNeutral { _, _ ->
                    startActivity(BuyPremiumItemActivity.create(this, libItem, targetIntent))
                }
                .onNegative { dialog, _ -> }
                .show()
        // Non-null because the builder above set a custom view.
        val view = dialog.customView!!
        val binding = PremiumItemBinding.bind(view)
        binding.presenter = presenter
        binding.item = viewModel
    }

    override fun onDestroy() {
        super.onDestroy()
        dialog.dismiss()
    }

    companion object {
        @JvmStatic
        fun createIntent(context: Context, libItem: String): Intent {
            return createIntentWithTarget(context, libItem)
        }

        fun createIntentWithTarget(
            context: Context,
            libItem: String,
            target: Intent? = null
        ): Intent {
            AnalyticsEvents.logNoop()
            val show = FirebaseRemoteConfig.getInstance()
                .getBoolean("show_premium_item_info_screen")
            // With the flag off, the user goes straight to the subscription screen, tagged with
            // the item and the flag name as its source.
            if (!show) {
                return SubscriptionActivity
                        .createIntent(context, "$libItem a/b test - show_premium_item_info_screen", target)
            }

            return if (getPurchaseLibrary().isUnlicensedEduUser()) {
                EduUserNotLicensedDialogActivity.createIntent(context)
            } else {
                // The launch intent is a copy of target that also carries target itself under
                // target_intent. setClass then sends the copy to this activity while its other
                // fields are kept, and onCreate reads target_intent back for the purchase screens.
                val targetIntent = target?.let {
                    Intent(it).putExtra("target_intent", it)
                }
                (targetIntent ?: Intent()).apply {
                    setClass(context, PremiumItemInfoDialogActivity::class.java)
                    putExtra("premium_item", libItem)
                }
            }
        }
    }
}
