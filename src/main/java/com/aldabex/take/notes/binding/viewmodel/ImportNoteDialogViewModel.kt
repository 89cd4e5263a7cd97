/*
 * Imports a note from a byte stream off the main thread, reporting progress, total and final state
 * through LiveData. Only zip input is imported: the stream is copied into a fresh temp directory,
 * opened as a portable note file and merged into the repository as a new note, with each progress
 * callback posting the imported and total counts. The new note is then renamed, saved and
 * announced on the NoteFeed. The result, whether the input was a zip and the elapsed time go to
 * analytics before the state is posted.
 */
package com.aldabex.take.notes.binding.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.aldabex.notes.data.NoteRepository
import com.aldabex.notes.data.portable.NoteImportStrategy
import com.aldabex.take.notes.application.NoteFeed
import com.aldabex.take.notes.application.noteRepository
import com.aldabex.take.notes.database.portable.DatabasePortableSource
import com.aldabex.take.notes.database.portable.PortableNote.NovelPortableNoteException
import com.aldabex.take.notes.database.portable.PortableNoteFile
import com.aldabex.take.notes.utils.AnalyticsEvents
import com.aldabex.take.notes.utils.IoUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okio.BufferedSource
import okio.sink

class ImportNoteDialogViewModel : ViewModel() {
    private val repository: NoteRepository = noteRepository()

    private val mutableProgress = MutableLiveData<Int>()
    val progress: MutableLiveData<Int> get() = mutableProgress

    private val mutableTotal = MutableLiveData<Int>()
    val total: MutableLiveData<Int> get() = mutableTotal

    private val mutableState = MutableLiveData<ImportState>()
    val state: MutableLiveData<ImportState> get() = mutableState

    /**
     * Set by the first call; while it is true, later calls return at once, so a second import is
     * not started.
     */
    private var importing = false

    fun importNote(noteSource: BufferedSource, noteName: String?, notebookId: String?) {
        if (importing) {
            return
        }
        importing = true
        viewModelScope.launch {
            val start = System.currentTimeMillis()
            // Becomes true only after the note is saved and announced; it feeds the analytics
            // call, not the posted state.
            var success = false
            withContext(Dispatchers.IO) {
                ensureActive()
                // Input that is not a zip skips the import and ends as ImportFailure.
                val isZip = IoUtils.isZip(noteSource)
                val state = if (isZip) {
                    val tempDir = createTempDir("Note-Import")
                    val tempFile = createTempFile("Note-Import", directory = tempDir)

                    try {
                        // The source is closed once fully copied, and the sink opens with append
                        // set to false, so the temp file holds only this stream.
                        noteSource.use { source ->
                            tempFile.sink(false).use { sink -> source.readAll(sink) }
                        }

                        val zipNote = PortableNoteFile(tempFile, tempDir)

                        // The callback posts both counts, for example 3 and 10, so observers can
                        // show three of ten items imported.
                        val importedNoteId = repository.mergeNoteFrom(
                            DatabasePortableSource(
                                database = zipNote.database,
                                dataStore = zipNote.dataStore
                            ),
                            noteId = zipNote.noteInfo.id,
                            notebookId = notebookId,
                            strategy = NoteImportStrategy.ALWAYS_NEW_REDACTED
                        ) { imported, total ->
                            mutableProgress.postValue(imported)
                            mutableTotal.postValue(total)
                        }

                        val note = repository.getNote(importedNoteId)
                            ?: error("Imported note ($importedNoteId) not found.")
                        // A null name becomes an empty string rather than keeping the name stored
                        // in the imported file.
                        note.name = noteName.orEmpty()
                        require(repository.updateNote(note))

                        NoteFeed.getInstance().post(NoteFeed.NoteAdded(note))
                        success = true
                        ImportState.Success(importedNoteId)
                    } catch (e: Exception) {
                        ErrorHandlerKt.handleException(e)
                        // NovelPortableNoteException is reported as UnsupportedFormat; any other
                        // exception, including a missing note or a failed update, is reported as
                        // ImportFailure.
                        when (e) {
                            is NovelPortableNoteException ->
                                ImportState.Error.UnsupportedFormat
                            else -> ImportState.Error.ImportFailure
                        }
                    } finally {
                        // Runs on success and failure alike, removing the temp file and anything
                        // else written into the temp directory.
                        tempDir.deleteRecursively()
                    }
                } else {
                    ImportState.Error.ImportFailure
                }

                AnalyticsEvents.logExportOutcome(success, isZip, System.currentTimeMillis() - start)
                mutableState.postValue(state)
            }
        }
    }

    /**
     * Success carries the new note's id, and the nested sealed Error lets observers match every
     * error case with one branch.
     */
    sealed class ImportState {
        class Success(val noteId: String) : ImportState()
        sealed class Error : ImportState() {
            object UnsupportedFormat : Error()
            object ImportFailure : Error()
        }
    }

    companion object
}
