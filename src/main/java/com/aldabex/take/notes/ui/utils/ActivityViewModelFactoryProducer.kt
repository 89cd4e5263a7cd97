/*
 * Each invocation wraps the same view-model producer in a new ActivityViewModelFactory, so the
 * factory itself is created only on demand.
 */
package com.aldabex.take.notes.ui.utils

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import kotlin.jvm.functions.Function0

@PublishedApi
internal class ActivityViewModelFactoryProducer(private val viewModelProducer: Function0<ViewModel>)
    : Function0<ViewModelProvider.Factory> {
    override operator fun invoke(): ViewModelProvider.Factory =
            ActivityViewModelFactory(viewModelProducer)
}
