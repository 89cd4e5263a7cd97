package com.aldabex.take.notes.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.afollestad.materialdialogs.MaterialDialog
import com.aldabex.take.notes.R

/**
 * Dialog fragment that appears when the app does not have a license to be used.
 */
class UnlicensedDialogFragment : BaseBillingFragment() {
    /**
     * No price and a no-op purchase: nothing can be bought without a licence.
     */
    override fun getPrice(libItem: String): String? = null

    override fun initiatePurchase(libItem: String, source: String?) {
    }

    override fun hasLegacySubscription() = false
    private lateinit var dialog: MaterialDialog

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // The dialog cannot be cancelled by back press or by an outside touch, so OK, which
        // finishes the activity, is the only way out.
        dialog = MaterialDialog.Builder(requireContext())
            .content(getString(
                R.string.unlicensed_billing_msg,
                getString(R.string.email_support)
            ))
            .positiveText(R.string.ok)
            .onPositive { _, _ -> requireActivity().finish() }
            .cancelable(false)
            .show()
        dialog.setCanceledOnTouchOutside(false)

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Dismisses the dialog together with the view so it does not stay on screen after the view is
     * gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        dialog.dismiss()
    }
}
