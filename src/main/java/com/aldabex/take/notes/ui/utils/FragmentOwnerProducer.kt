/*
 * Returns the same fragment it was built with on every call, letting a fragment be passed as a
 * Function0.
 */
package com.aldabex.take.notes.ui.utils

import androidx.fragment.app.Fragment
import kotlin.jvm.functions.Function0

@PublishedApi
internal class FragmentOwnerProducer(
    private val fragment: Fragment
) : Function0<Fragment> {
    override operator fun invoke(): Fragment {
        return fragment
    }
}
