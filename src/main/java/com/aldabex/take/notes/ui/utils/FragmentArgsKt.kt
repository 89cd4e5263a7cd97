package com.aldabex.take.notes.ui.utils

import android.os.Parcelable
import androidx.fragment.app.Fragment

/**
 * Fetches the object passed in fragment args.
 */
interface StateSaver<T : Parcelable> {
    val fragmentArgs: T
        @Suppress("UNCHECKED_CAST")
        get() {
            // Accepts both AndroidX and platform fragments; any other implementer throws on first
            // access.
            val args = when (this) {
                is Fragment -> arguments
                is android.app.Fragment -> arguments
                else -> throw IllegalStateException("${StateSaver::class} can only be implemented by Fragments")
            }
            // A missing bundle or a missing "FRAGMENT_ARGS" entry both end in the same exception.
            return args?.getParcelable<Parcelable>("FRAGMENT_ARGS") as? T
                ?: throw IllegalStateException("Missing fragment arguments")
        }
}
