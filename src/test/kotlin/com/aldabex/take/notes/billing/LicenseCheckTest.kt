/*
 * Checks that the licence paths grant nothing in a test setting. Robolectric's package manager is
 * given a package whose signature the verifier must reject. The same package is then also
 * registered as a service answering the licence action, and updateLicensedPurchases must leave
 * every listed item unpurchased. The last test feeds a finished sign-in task to
 * LicenseChecker.onSignInResult and checks that neither edu flag turns true. Screens.settle gives
 * the asynchronous checks time to finish before the purchase library is read.
 */
package com.aldabex.take.notes.billing

import android.content.ComponentName
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.Signature
import com.aldabex.take.notes.Screens
import com.aldabex.take.notes.application.LicenseChecker
import com.aldabex.take.notes.application.getPurchaseLibrary
import com.aldabex.take.notes.billing.papyruslicense.LicenseCheck
import com.aldabex.take.notes.billing.papyruslicense.SignatureVerifier
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.common.api.Scope
import com.google.android.gms.tasks.Tasks
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The licence checks refuse: an app signed with another certificate, and the online check after sign-in. */
@RunWith(RobolectricTestRunner::class)
class LicenseCheckTest {

    @Test
    fun licenceAppWithForeignCertificateIsRefused() {
        val app = RuntimeEnvironment.getApplication()
        val pkg = "org.example.license"
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = pkg
            signatures = arrayOf(Signature(byteArrayOf(1, 2, 3, 4)))
        })
        // verifySignature must return false both for a package whose signature does not match and
        // for one that is not installed.
        assertFalse(SignatureVerifier.verifySignature(app, pkg))
        // not installed at all
        assertFalse(SignatureVerifier.verifySignature(app, "org.example.absent"))
    }

    @Test
    fun installedLicenceAppSignedByAnotherGrantsNothing() {
        val app = RuntimeEnvironment.getApplication()
        val service = ComponentName("org.example.license", "org.example.license.LicenseService")
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = service.packageName
            signatures = arrayOf(Signature(byteArrayOf(1, 2, 3, 4)))
        })
        // The service and its intent filter for the licence action make this package findable by
        // that action, so the check has to refuse it for its signature rather than for its
        // absence.
        shadowOf(app.packageManager).addServiceIfNotPresent(service)
        shadowOf(app.packageManager).addIntentFilterForService(service, IntentFilter("com.zennerix.android.papyruslicense.LICENSE"))

        LicenseCheck.updateLicensedPurchases(app)
        Screens.settle(500)
        // Each item id is passed as the assertion message, so a failure names the item that was
        // granted.
        listOf("sub_premium", "tool_pack", "pdf_import", "cloud_services").forEach {
            assertFalse(it, getPurchaseLibrary().isPurchased(it))
        }
    }

    @Test
    fun onlineLicenceCheckAfterSignInGrantsNothing() {
        val app = RuntimeEnvironment.getApplication()
        // getAccountForScopes builds an account carrying the scope without a real sign-in, and
        // Tasks.forResult hands it over as an already completed task.
        val account = GoogleSignIn.getAccountForScopes(app, Scope("https://www.googleapis.com/auth/applicense.lanvelix"))
        LicenseChecker.onSignInResult(app, Tasks.forResult(account))
        Screens.settle(1000)
        assertFalse(getPurchaseLibrary().isEduLicensed())
        assertFalse(getPurchaseLibrary().isEduUser())
    }
}
