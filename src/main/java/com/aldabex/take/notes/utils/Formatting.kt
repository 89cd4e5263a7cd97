/*
 * Provides two small formatting helpers: zero-padding a number to the width of a maximum, and
 * showing a formatted string resource as a long toast.
 */
package com.aldabex.take.notes.utils

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes

/**
 * [number] padded with leading zeros to as many digits as [max] has, so files sort by page:
 * formatZeroPadded(7, 120) gives "007".
 */
fun formatZeroPadded(number: Int, max: Int): String =
    number.toString().padStart(max.toString().length, '0')

/** Shows the string [resId] formatted with [args] as a long toast. */
fun Context.showLongFormattedToast(@StringRes resId: Int, vararg args: Any?) {
    // The spread operator passes each argument as its own format argument. A number already wider
    // than max is not cut, so formatZeroPadded(120, 9) gives "120".
    Toast.makeText(this, getString(resId, *args), Toast.LENGTH_LONG).show()
}
