package com.aldabex.take.notes.ui.utils

import android.os.Parcelable
import androidx.fragment.app.Fragment

/**
 * Fetches the object passed in fragment args.
 */
@Suppress("UNCHECKED_CAST")
fun <T : Parcelable> Fragment.getFragmentArgs(): T {
    val args = arguments
    // A missing bundle or a missing "FRAGMENT_ARGS" entry both end in the same exception.
    return args?.getParcelable<Parcelable>("FRAGMENT_ARGS") as? T
        ?: throw IllegalStateException("Missing fragment arguments")
}

@JvmName("fragmentArgsOf")
fun <T : Parcelable> getFragmentArgs(fragment: Fragment): T = fragment.getFragmentArgs()

fun <T : Parcelable> Fragment.requireFragmentArgs(): T = getFragmentArgs()

/** The same for the framework's fragments (preference screens and their dialogs). */
@Suppress("UNCHECKED_CAST", "DEPRECATION")
fun <T : Parcelable> getFragmentArgs(fragment: android.app.Fragment): T =
    fragment.arguments?.getParcelable<Parcelable>("FRAGMENT_ARGS") as? T
        ?: throw IllegalStateException("Missing fragment arguments")
