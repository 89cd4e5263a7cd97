/*
 * Exposes the store-build flags to the premium screens under their own names. Each field is copied
 * once from a DebugFlags constant when the object initialises. @JvmField lets Java callers read
 * the fields directly.
 */
package com.aldabex.take.notes.utils

/**
 * The store this build is for, as read by the premium screens; the values are DebugFlags'.
 */
object StoreFlavor {
    @JvmField
    val isGooglePlay = DebugFlags.GOOGLE_PLAY_BUILD

    @JvmField
    val isAaStore = DebugFlags.AMAZON_BUILD

    /** The dev build has no store trial setting: its trial is fixed. */
    @JvmField
    val hasFixedTrial = DebugFlags.DEV_BUILD
}
