/*
 * Decides whether an installed package is signed by one of the accepted certificates.
 * verifySignature hashes the package's single signing certificate with SHA-1 and renders the
 * digest as hex. It then Base64-decodes each fingerprint from getValidHashes and compares it with
 * that hex case-insensitively.
 */
package com.aldabex.take.notes.billing.papyruslicense

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.util.Log
import com.google.common.hash.HashCode
import com.aldabex.take.notes.billing.Base64DecoderException
import com.aldabex.take.notes.utils.AnalyticsEvents
import com.aldabex.take.notes.utils.DebugFlags
import base64.Base64Decoder
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object SignatureVerifier {

    private val TAG: String = SignatureVerifier::class.java.getSimpleName()

    // Base64-encoded SHA-1 fingerprints of the accepted signing certificates
    private fun getValidHashes(): Array<String> {
        return arrayOf(
            "ZDFiMTMzNjI3N2FjOGE1NDU2NTkwODlhZjgyM2EyOTgzMjJmOTEyNw==",
            "ZDdjMTkzNDQ3ZjkyNDBiM2EyOGM4NzJlNTVhNjllZDNlMjM1NGQ3Ywo="
        )
    }

    @Throws(
        PackageManager.NameNotFoundException::class,
        Base64DecoderException::class,
        NoSuchAlgorithmException::class
    )
    fun verifySignature(context: Context, pkg: String): Boolean {
        try {
            val packageInfo: PackageInfo = context.packageManager.getPackageInfo(
                pkg,
                PackageManager.GET_SIGNATURES
            )
            // A null signature array, or any count other than exactly one, rejects the package.
            val signatures: Array<Signature> = packageInfo.signatures ?: return false
            if (signatures.size != 1) {
                return false
            }
            val signature = signatures[0]
            val cert = signature.toByteArray()
            val messageDigest = MessageDigest.getInstance("SHA-1")
            val digest = messageDigest.digest(cert)
            // HashCode renders the 20-byte SHA-1 digest as 40 lowercase hex characters; trim
            // matches the trim applied to the decoded fingerprints.
            val hash = HashCode.fromBytes(digest).toString().trim()
            if (DebugFlags.DEBUG) {
                Log.d(TAG, "Hash: $hash")
            }
            for (validBase64Hash in getValidHashes()) {
                // The decoded text is trimmed so that surrounding whitespace does not affect the
                // comparison.
                val validHash = Base64Decoder.decode(validBase64Hash).toString(Charsets.UTF_8).trim()
                if (DebugFlags.DEBUG) Log.d(TAG, "Valid hash: $validHash")
                if (hash.equals(validHash, ignoreCase = true)) {
                    if (DebugFlags.DEBUG) {
                        Log.d(TAG, "Valid!")
                    }
                    return true
                }
            }
        } catch (e: Exception) {
            // Only package-lookup, Base64 and digest-algorithm failures are logged and turn into
            // false; any other exception is rethrown to the caller.
            if (e is NoSuchAlgorithmException || e is Base64DecoderException || e is PackageManager.NameNotFoundException) {
                if (DebugFlags.DEBUG) {
                    Log.e(TAG, "Failed to validate", e)
                }
                AnalyticsEvents.logException(e)
            } else {
                throw e
            }
        }
        // Reached when no fingerprint matched or when a handled exception was logged.
        return false
    }
}
