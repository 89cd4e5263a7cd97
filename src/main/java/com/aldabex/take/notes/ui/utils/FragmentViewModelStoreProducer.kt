/*
 * Calls the owner producer each time and returns that owner's ViewModelStore, so the owner is
 * resolved lazily rather than at construction.
 */
package com.aldabex.take.notes.ui.utils

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.jvm.functions.Function0

@PublishedApi
internal class FragmentViewModelStoreProducer(
        private val ownerProducer: Function0<ViewModelStoreOwner>)
    : Function0<ViewModelStore> {
    override operator fun invoke(): ViewModelStore = ownerProducer().viewModelStore
}
