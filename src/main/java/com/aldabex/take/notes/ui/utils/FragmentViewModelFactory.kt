/*
 * Answers every ViewModelProvider request with whatever the producer returns, ignoring the
 * requested class and casting unchecked to T.
 */
package com.aldabex.take.notes.ui.utils

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import kotlin.jvm.functions.Function0

class FragmentViewModelFactory(private val viewModelProducer: Function0<ViewModel>)
    : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
            viewModelProducer.invoke() as T
}
