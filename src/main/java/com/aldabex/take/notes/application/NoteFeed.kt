/*
 * Keeps a lock-guarded, in-memory list of note events in the order they were posted. post appends
 * an event and posts a sticky change signal on the default EventBus. Consumers pull events out
 * with drainFeed, which takes all of them, or takeOlderThan, which takes them by age.
 */
package com.aldabex.take.notes.application

import android.os.SystemClock
import com.aldabex.notes.data.RepoAccess.NoteEntry
import de.greenrobot.event.EventBus

/**
 * App-scoped buffer of per-note events; listeners are signalled on each post.
 */
object NoteFeed {
    abstract class NoteEvent(val note: NoteEntry) {
        /**
         * Stamped at construction with elapsedRealtime, so takeOlderThan thresholds must come from
         * the same clock.
         */
        val timestamp: Long = SystemClock.elapsedRealtime()
    }

    class NoteAdded(note: NoteEntry) : NoteEvent(note)
    class NoteUpdated(note: NoteEntry) : NoteEvent(note)
    class NoteDeleted(note: NoteEntry) : NoteEvent(note)
    class NoteTrashed(note: NoteEntry) : NoteEvent(note)
    class NoteRestored(note: NoteEntry) : NoteEvent(note)

    // Local buffer for synchronous draining
    private val noteFeed = ArrayList<NoteEvent>()

    // Static access to the singleton
    @JvmStatic
    fun getInstance(): NoteFeed = this

    @Synchronized
    fun drainFeed(): List<NoteEvent> {
        if (noteFeed.isEmpty()) return emptyList()
        // Copy first, then clear, so the returned list is separate from the buffer that later
        // posts append to.
        val copy = ArrayList(noteFeed)
        noteFeed.clear()
        return copy
    }

    @Synchronized
    fun takeOlderThan(threshold: Long): List<NoteEvent> {
        if (noteFeed.isEmpty()) return emptyList()
        val older = ArrayList<NoteEvent>()
        val iterator = noteFeed.iterator()
        while (iterator.hasNext()) {
            val event = iterator.next()
            // A strict less-than: an event stamped exactly at the threshold stays. Removed events
            // keep their order.
            if (event.timestamp < threshold) {
                older.add(event)
                iterator.remove()
            }
        }
        return older
    }

    @Synchronized
    fun post(event: NoteEvent) {
        // Only the latest "Updated" event per note is kept
        if (event is NoteUpdated) {
            val iterator = noteFeed.iterator()
            while (iterator.hasNext()) {
                val existing = iterator.next()
                // Matching is by note id and only among Updated events. For example, Added
                // followed by two Updated for one note leaves Added and the second Updated.
                if (existing is NoteUpdated && existing.note.id == event.note.id) {
                    iterator.remove()
                }
            }
        }

        noteFeed.add(event)
        // Signal that the feed changed
        EventBus.getDefault().postSticky(NotesChangedSignal())
    }

    class NotesChangedSignal
}
