/*
 * Duplicates a note off the main thread and reports the outcome through LiveData. duplicateNote
 * copies the note in the repository, reloads the copy, renames it with the mapping function given
 * at construction, saves it and posts a NoteCreated event. Any exception along the way is logged
 * and becomes Failure, and the result is posted to state.
 */
package com.aldabex.take.notes.binding.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.aldabex.notes.data.NoteRepository
import com.aldabex.take.notes.application.noteRepository
import com.aldabex.take.notes.utils.AnalyticsEvents.logException
import events.NoteCreated
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import de.greenrobot.event.EventBus

class DuplicateNoteDialogViewModel(
    private val noteNameMap: (noteName: String) -> String
) : ViewModel() {
    private val repository: NoteRepository = noteRepository()

    private val mutableState = MutableLiveData<DuplicateNoteState>()
    val state: MutableLiveData<DuplicateNoteState> get() = mutableState

    /**
     * Set by the first call; while it is true, later calls return at once without starting another
     * duplication.
     */
    private var duplicating = false
    fun duplicateNote(noteId: String, notebookId: String?) {
        if (duplicating) {
            return
        }
        duplicating = true
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                ensureActive()
                val result = try {
                    val noteUuid = repository.duplicateNote(noteId, notebookId)
                    // requireNotNull and require turn a missing copy or a failed update into an
                    // exception, which the catch below maps to Failure.
                    val note = requireNotNull(repository.getNote(noteUuid))
                    note.name = noteNameMap(note.name)
                    require(repository.updateNote(note))
                    EventBus.getDefault().post(NoteCreated(note))
                    DuplicateNoteState.Success
                } catch (e: Exception) {
                    logException(e)
                    DuplicateNoteState.Failure
                }
                // postValue is needed because this runs on an IO thread, where setValue would not
                // be allowed.
                mutableState.postValue(result)
            }
        }
    }

    sealed class DuplicateNoteState {
        object Success : DuplicateNoteState()
        object Failure : DuplicateNoteState()
    }

}
