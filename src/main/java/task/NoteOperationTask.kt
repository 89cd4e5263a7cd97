/*
 * A DialogTask subclass: getMessage picks the dialog text for the operation, runInBackground
 * applies it note by note through the repository, and onResult posts the bus events. The NoteEntry
 * objects in the array are changed in place, so the feed posts and the final events carry the
 * updated trashed and notebooks values.
 */
package task

import android.content.Context
import com.aldabex.notes.data.RepoAccess.NoteEntry
import com.aldabex.take.notes.R
import com.aldabex.take.notes.application.AbstractApp
import com.aldabex.take.notes.application.NoteFeed
import de.greenrobot.event.EventBus
import events.NotesRestored
import events.NotesTrashed

/**
 * Runs one operation on a set of notes behind a progress dialog: delete for good, move to the
 * trash, restore from the trash, or move to a notebook (null or empty: unfiled). Each changed
 * note goes to the note feed; trashing and restoring also post NotesTrashed / NotesRestored.
 */
class NoteOperationTask(
    private val notes: Array<NoteEntry>,
    private val operation: Operation
) : DialogTask<Unit>() {

    sealed class Operation {
        object Delete : Operation()
        object Trash : Operation()
        object Restore : Operation()
        class MoveTo(val notebookId: String?) : Operation()
    }

    override fun getMessage(context: Context): String = context.getString(
        when (operation) {
            Operation.Delete -> R.string.task_msg_delete_notes
            Operation.Trash -> R.string.task_msg_trash_notes
            Operation.Restore -> R.string.task_msg_restore_notes
            is Operation.MoveTo -> R.string.task_msg_move_notes
        }
    )

    /**
     * Each note is changed in the repository before its feed post.
     */
    override fun runInBackground() {
        val repo = AbstractApp.repo
        val feed = NoteFeed.getInstance()
        for (note in notes) {
            when (operation) {
                Operation.Delete -> {
                    repo.deleteNote(note.id)
                    feed.post(NoteFeed.NoteDeleted(note))
                }
                Operation.Trash -> {
                    repo.trashNote(note.id)
                    // The trash time is this device's clock at the moment of the call, not a value
                    // read back from the repository.
                    note.trashed = System.currentTimeMillis()
                    feed.post(NoteFeed.NoteTrashed(note))
                }
                Operation.Restore -> {
                    repo.restoreNote(note.id)
                    note.trashed = null
                    feed.post(NoteFeed.NoteRestored(note))
                }
                is Operation.MoveTo -> {
                    // "" is where the note was: a note restored from the trash keeps its notebooks
                    if (operation.notebookId != "") {
                        // Every notebook the entry lists is left first, so after a move the note
                        // is in at most one notebook.
                        note.notebooks.forEach { repo.removeNoteFromNotebook(note.id, it.id) }
                        // A null id, or an id the repository returns no notebook for, leaves
                        // target null and the note unfiled with an empty list.
                        val target = operation.notebookId?.let { repo.getNotebook(it) }
                        target?.let { repo.addNoteToNotebook(note.id, it.id) }
                        note.notebooks = listOfNotNull(target)
                    }
                    // Moving a note out of the trash also restores it, so it gets NoteRestored
                    // instead of NoteUpdated.
                    if (note.trashed != null) {
                        repo.restoreNote(note.id)
                        note.trashed = null
                        feed.post(NoteFeed.NoteRestored(note))
                    } else {
                        feed.post(NoteFeed.NoteUpdated(note))
                    }
                }
            }
        }
    }

    override fun onResult(result: Unit?) {
        when (operation) {
            // One event carries the whole array; Delete and MoveTo post nothing here.
            Operation.Trash -> EventBus.getDefault().post(NotesTrashed(notes))
            Operation.Restore -> EventBus.getDefault().post(NotesRestored(notes))
            else -> {}
        }
    }
}
