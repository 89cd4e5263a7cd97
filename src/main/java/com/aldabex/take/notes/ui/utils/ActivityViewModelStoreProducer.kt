/*
 * Returns the activity's ViewModelStore, reading it from the activity on each call rather than
 * capturing it up front.
 */
package com.aldabex.take.notes.ui.utils

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore
import kotlin.jvm.functions.Function0

@PublishedApi
internal class ActivityViewModelStoreProducer(
        private val activity: ComponentActivity
) : Function0<ViewModelStore> {
    override operator fun invoke() = activity.viewModelStore
}
