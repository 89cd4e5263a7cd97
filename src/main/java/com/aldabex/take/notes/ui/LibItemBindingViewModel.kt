/*
 * Pairs a libItem string with observable text, initially null, and an enabled flag that starts
 * true, for use by data binding.
 */
package com.aldabex.take.notes.ui

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.lifecycle.ViewModel

class LibItemBindingViewModel(val libItem: String) : ViewModel() {
    val text: ObservableField<String> = ObservableField()
    val enabled: ObservableBoolean = ObservableBoolean(true)
}
