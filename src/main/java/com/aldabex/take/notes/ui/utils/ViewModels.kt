/*
 * Builds lazy view-model delegates for fragments and activities on top of ViewModelLazy. Each
 * delegate passes the class taken from the reified type, a lambda for the owner's store and a
 * lambda for the factory. The caller's producer is wrapped in ProducerOf so the factory producers
 * can take it. Nothing is built until the delegate is first read.
 */
package com.aldabex.take.notes.ui.utils

import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelLazy

/**
 * `by viewModel { ... }`: the fragment's own view model, built by the given producer the first
 * time it is read and kept in the fragment's store.
 */
inline fun <reified VM : ViewModel> Fragment.viewModel(noinline producer: () -> VM): Lazy<VM> =
    ViewModelLazy(
        VM::class,
        { FragmentViewModelStoreProducer(FragmentOwnerProducer(this)).invoke() },
        { FragmentViewModelFactoryProducer(ProducerOf(producer)).invoke() }
    )

/** The same for an activity: the view model lives in the activity's store. */
inline fun <reified VM : ViewModel> ComponentActivity.viewModel(noinline producer: () -> VM): Lazy<VM> =
    ViewModelLazy(
        VM::class,
        { ActivityViewModelStoreProducer(this).invoke() },
        { ActivityViewModelFactoryProducer(ProducerOf(producer)).invoke() }
    )

/** The producer in the form the factory producers take. */
@PublishedApi
internal class ProducerOf(private val producer: () -> ViewModel) : kotlin.jvm.functions.Function0<ViewModel> {
    // Runs the wrapped producer again on every call; no result is kept here.
    override fun invoke(): ViewModel = producer()
}
