/*
 * Decides whether store debug logging runs, and whether it goes to Android's Log or to standard
 * output.
 */
package com.aldabex.notes.data.store

import com.aldabex.take.notes.utils.DebugFlags

private val androidBuild = DebugFlags.LOGGING || DebugFlags.DEBUG

internal fun isAndroid() = androidBuild

fun isAndroidRuntime() = isAndroidVendor()

private fun isAndroidVendor(): Boolean {
    val v = System.getProperty("java.specification.vendor")
    // A missing property yields null, which compares unequal, so the result is false.
    return v == "The Android Project"
}
