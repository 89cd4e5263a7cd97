/*
 * Holds the notebook list in LiveData and reloads it from appAccess on the IO dispatcher. A null
 * value means the list is not loaded yet or is being reloaded, and the refreshing flag lets only
 * one load run at a time.
 */
package com.aldabex.take.notes.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.aldabex.notes.data.Notebook
import com.aldabex.take.notes.application.appAccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds the notebook list and reloads it on demand.
 */
class NotebookListViewModel : ViewModel() {

    private val notesData: MutableLiveData<List<Notebook>?> = MutableLiveData(null)

    val notes: MutableLiveData<List<Notebook>?>
        get() = notesData

    /**
     * Read and written only inside viewModelScope coroutines, which resume on the main thread.
     */
    private var refreshing: Boolean = false

    fun shouldRefresh(): Boolean {
        return !refreshing && notesData.value == null
    }

    fun refresh() {
        viewModelScope.launch {
            if (!refreshing)  {
                refreshing = true
                // Clearing the list shows observers a loading state, and shouldRefresh returns
                // false during this time because refreshing is set.
                notesData.value = null
                val notebooks = withContext(Dispatchers.IO) {
                    appAccess.loadNotebooks()
                }
                notesData.value = notebooks
                refreshing = false
            }
        }
    }
}
