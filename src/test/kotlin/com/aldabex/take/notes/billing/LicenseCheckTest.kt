package com.aldabex.take.notes.billing

import android.content.pm.PackageInfo
import android.content.pm.Signature
import com.aldabex.take.notes.Screens
import com.aldabex.take.notes.application.LicenseChecker
import com.aldabex.take.notes.application.getPurchaseLibrary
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
        assertFalse(SignatureVerifier.verifySignature(app, pkg))
        // not installed at all
        assertFalse(SignatureVerifier.verifySignature(app, "org.example.absent"))
    }

    @Test
    fun onlineLicenceCheckAfterSignInGrantsNothing() {
        val app = RuntimeEnvironment.getApplication()
        val account = GoogleSignIn.getAccountForScopes(app, Scope("https://www.googleapis.com/auth/applicense.lanvelix"))
        LicenseChecker.onSignInResult(app, Tasks.forResult(account))
        Screens.settle(1000)
        assertFalse(getPurchaseLibrary().isEduLicensed())
        assertFalse(getPurchaseLibrary().isEduUser())
    }
}
