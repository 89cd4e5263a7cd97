/*
 * Verifies a purchase in two steps. It decodes the app's Base64 X.509 public key into an RSA key,
 * then checks the Base64 signature over the purchase JSON's bytes with SHA1withRSA. verifyPurchase
 * rejects empty inputs before any crypto and turns every exception from decoding, key parsing or
 * verification into false, so callers only ever see a boolean.
 */
package com.aldabex.take.notes.billing.googleplay

import android.text.TextUtils
import android.util.Base64
import android.util.Log
import java.security.KeyFactory
import java.security.PublicKey
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

/**
 * Checks that a purchase's data was signed by the store with the app's key.
 */
object Security {
    private const val TAG = "Billing"
    private const val KEY_FACTORY_ALGORITHM = "RSA"
    private const val SIGNATURE_ALGORITHM = "SHA1withRSA"

    /**
     * @param base64PublicKey the app's X.509 public key, Base64 encoded
     * @param signedData the purchase's JSON exactly as received
     * @param signature the Base64 signature that came with it
     * @return true only when the signature verifies
     */
    @JvmStatic
    fun verifyPurchase(base64PublicKey: String, signedData: String, signature: String): Boolean {
        // Checked first so that a missing value logs its own message instead of failing deep
        // inside key parsing.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            Log.w(TAG, "Purchase verification failed: missing data.")
            return false
        }
        return try {
            verify(generatePublicKey(base64PublicKey), signedData, signature)
        } catch (e: Exception) {
            Log.w(TAG, "Purchase verification failed: $e")
            false
        }
    }

    private fun generatePublicKey(encodedPublicKey: String): PublicKey {
        val decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT)
        return KeyFactory.getInstance(KEY_FACTORY_ALGORITHM).generatePublic(X509EncodedKeySpec(decodedKey))
    }

    private fun verify(publicKey: PublicKey, signedData: String, signature: String): Boolean {
        val signatureBytes = Base64.decode(signature, Base64.DEFAULT)
        val verifier = Signature.getInstance(SIGNATURE_ALGORITHM)
        verifier.initVerify(publicKey)
        // Kotlin's toByteArray encodes as UTF-8. The bytes must be exactly those the store signed,
        // so signedData must not be reformatted or re-serialised before this call.
        verifier.update(signedData.toByteArray())
        return verifier.verify(signatureBytes)
    }
}
