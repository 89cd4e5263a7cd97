/*
 * Finds installed services that answer the license intent and keeps those whose package passes
 * SignatureVerifier. It asks each kept service for per-item results through LicenseChecker, merges
 * the results, and writes them to the purchase library under the LICENSE_APK store.
 * updateLicensedPurchases is the entry point: it launches the work on GlobalScope, and the body
 * runs inside updateRunner.joinPreviousOrRun. validPackages is shared state that each run rebuilds
 * under a lock on the object.
 */
package com.aldabex.take.notes.billing.papyruslicense

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.util.Log
import com.aldabex.take.notes.application.getPurchaseLibrary
import com.aldabex.take.notes.billing.PurchaseLibrary
import com.aldabex.take.notes.utils.ControlledRunner
import com.aldabex.take.notes.utils.DebugFlags
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object LicenseCheck {

    private val TAG = LicenseCheck::class.java.simpleName

    /**
     * Installed services are matched against this action string. Each verified service gets its
     * own copy of this intent with an explicit component set.
     */
    private val licenseIntent = Intent("com.zennerix.android.papyruslicense.LICENSE")
    /**
     * Holds the packages that passed the signature check in the latest run. It is cleared and
     * refilled only while synchronized on LicenseCheck.
     */
    private val validPackages = mutableListOf<String>()

    private val updateRunner = ControlledRunner<Unit>()

    @JvmStatic
    fun updateLicensedPurchases(context: Context) {
        GlobalScope.launch {
            val appContext = context.applicationContext
            internalUpdateLicensedPurchases(appContext)
        }
    }

    private suspend fun internalUpdateLicensedPurchases(context: Context) {
        updateRunner.joinPreviousOrRun {
            val packMan = context.packageManager

            // Find signature-verified license APKs
            val matches = packMan.queryIntentServices(licenseIntent, 0)

            if (DebugFlags.LOGGING) {
                Log.d(TAG, "Detected ${matches.size} license APKs")
            }

            val verifiedServiceInfos = mutableListOf<ServiceInfo>()

            // Clearing and refilling under one lock means any code locking on LicenseCheck never
            // sees a half-built list. verifiedServiceInfos is local, so the license calls below
            // run outside the lock.
            synchronized(this@LicenseCheck) {
                validPackages.clear()

                matches.forEach {
                    val packageName = it.serviceInfo.packageName

                    if (SignatureVerifier.verifySignature(context, packageName)) {
                        if (DebugFlags.LOGGING) {
                            Log.d(
                                TAG,
                                "Found valid license APK: ${it.serviceInfo.packageName}"
                            )
                        }

                        validPackages.add(it.serviceInfo.packageName)
                        verifiedServiceInfos.add(it.serviceInfo)
                    }
                }

                if (validPackages.isEmpty() && DebugFlags.LOGGING) {
                    Log.d(TAG, "No valid license APK")
                }
            }

            val itemMap = mutableMapOf<Int, Boolean>()
            var lastMessage: String? = null

            verifiedServiceInfos.forEach {
                val verifyIntent = Intent(licenseIntent)
                verifyIntent.component = ComponentName(it.packageName, it.name)

                val result = LicenseChecker.checkLicense(context, verifyIntent)

                if (result is LicenseChecker.LicenseResult.Success) {
                    result.results.forEach { (itemId, hasItem) ->
                        val curr = itemMap[itemId]

                        // If one APK reports item 2 as false and another reports it as true, the
                        // map ends with 2 -> true in either order. A later false never turns a
                        // true back.
                        if (curr == null) {
                            itemMap[itemId] = hasItem
                        } else {
                            // A positive hit from any license APK wins
                            if (!curr && hasItem) {
                                itemMap[itemId] = true
                            }
                        }
                    }

                    if (result.packageName != null) {
                        lastMessage = result.packageName
                    }
                }
            }

            itemMap.forEach { (itemId, hasItem) ->
                val sku = when (itemId) {
                    1 -> "cloud_services"
                    0 -> "tool_pack"
                    3 -> "sub_premium"
                    2 -> "pdf_import"
                    else -> throw Exception("Unknown item")
                }

                if (DebugFlags.LOGGING) {
                    Log.d(TAG, "Setting $sku: $hasItem")
                }

                // Only ids present in itemMap are written. With no verified APK, or no Success
                // result, no flag is changed.
                getPurchaseLibrary().updateStoreFlags(sku, PurchaseLibrary.Store.LICENSE_APK, hasItem)
            }
        }
    }
}
