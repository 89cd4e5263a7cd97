package com.aldabex.take.notes.billing

import android.content.pm.PackageInfo
import android.content.pm.Signature
import com.aldabex.take.notes.billing.papyruslicense.SignatureVerifier
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The licence app: an app signed with another certificate is not trusted to report licences. */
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
}
