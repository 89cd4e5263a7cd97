/*
 * Holds app-wide flags for the screens. The ready flag stays false until refresh runs and can be
 * watched through getObservable. The premium and native-library answers are read live from
 * AbstractApp on each call rather than stored.
 */
package com.aldabex.take.notes.application

import androidx.databinding.Observable
import androidx.databinding.ObservableBoolean
import com.aldabex.take.notes.binding.viewmodel.PurchaseViewModel

/**
 * What the screens need to know about the app as a whole: whether it has finished starting up
 * (observable, for screens that wait for it) and whether the user has premium, both read from the
 * purchase library on each refresh.
 */
class AppState {
    private val ready = ObservableBoolean(false)
    private val promo = PurchaseViewModel()

    fun isReady(): Boolean = ready.get()

    fun getObservable(): Observable = ready

    fun isPremium(): Boolean = AbstractApp.purchaseLibrary.hasSubscription()

    fun isPdfLibLoaded(): Boolean = AbstractApp.isNativeLoaded

    /** The purchase state the promotion banners bind to. */
    fun promoViewModel(): PurchaseViewModel = promo

    /**
     * Sets the promotion model's purchase state before raising ready, so observers woken by the
     * ready change already see the current state.
     */
    fun refresh() {
        promo.setPurchased(isPremium())
        ready.set(true)
    }
}
