/*
 * Holds only a libItem string in a ViewModel, with no further state.
 */
package com.aldabex.take.notes.ui

import androidx.lifecycle.ViewModel

class LibItemViewModel(val libItem: String) : ViewModel() {
}
