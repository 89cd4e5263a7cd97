/*
 * Drives the confirmation step for deleting a notebook. init counts the notebook's notes on the IO
 * dispatcher and publishes HasNotes or Empty. emptyNotebook acts only from HasNotes: it trashes
 * each note under the repository write lock, announces each one on NoteFeed, then publishes Empty.
 * Observers follow the whole flow through state.
 */
package com.aldabex.take.notes.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.aldabex.take.notes.application.NoteFeed
import com.aldabex.take.notes.application.noteRepository
import kotlin.concurrent.withLock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DeleteNotebookConfirmationDialogViewModel : ViewModel() {
    sealed class State {
        object Idle : State()
        object Empty : State()
        class HasNotes(val count: Int) : State()
        class Emptying(val count: Int) : State()
    }

    /**
     * Stays Idle until the count from init arrives; main-thread code sets it directly, while
     * background code must post.
     */
    val state = MutableLiveData<State>(State.Idle)

    fun emptyNotebook(notebookId: String) {
        val currentState = state.value
        
        // Calls made in Idle, Emptying or Empty are ignored, so a second tap while emptying, or a
        // call before init finishes, does nothing.
        if (currentState is State.HasNotes) {
            // Set synchronously, so this must run on the main thread; the count carries over, e.g.
            // HasNotes(3) becomes Emptying(3).
            state.value = State.Emptying(currentState.count)
            
            viewModelScope.launch(Dispatchers.IO) {
                // The lock covers both the listing and the whole loop, so other holders of the
                // same lock cannot write between them.
                noteRepository().getWriteLock().withLock {
                    val notes = noteRepository().listNotesInFolder(notebookId)
                    
                    for (note in notes) {
                        noteRepository().trashNote(note.id)

                        // The timestamp goes on the in-memory note, so NoteTrashed subscribers
                        // receive it already marked deleted.
                        note.deletedAt = System.currentTimeMillis()
                        NoteFeed.getInstance().post(NoteFeed.NoteTrashed(note))
                    }
                }
                
                // Runs off the main thread, so the value is posted
                state.postValue(State.Empty)
            }
        }
    }

    fun init(notebookId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val noteCount = noteRepository().countNotesInNotebook(notebookId)
            
            // A count of zero goes straight to Empty; a count such as 4 becomes HasNotes(4).
            if (noteCount > 0) {
                state.postValue(State.HasNotes(noteCount))
            } else {
                state.postValue(State.Empty)
            }
        }
    }
}
