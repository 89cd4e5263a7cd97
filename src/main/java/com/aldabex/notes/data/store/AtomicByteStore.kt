package com.aldabex.notes.data.store

import okio.BufferedSink
import okio.Source
import okio.buffer

abstract class AtomicByteStore : MovableByteStore {
    /**
     * Writes the entry to the destination.
     */
    abstract fun write(key: String, block: (BufferedSink) -> Unit)

    /**
     * Copies the entry if supported by the store implementation.
     * Stores should override this method to optimize performance when supported
     * otherwise a single copy is made to buffer intermediate results.
     */
    override fun copyFrom(store: NoteRepository, key: String) =
        copyEntry(store, key, key)

    /**
     * Throws IllegalArgumentException when the source store has no entry for fromKey; toKey may
     * differ.
     */
    fun copyEntry(store: NoteRepository, fromKey: String, toKey: String) =
        putBytes(toKey, requireNotNull(store.findNote(fromKey)).buffer())

    /**
     * The source is closed after writing, even when writing fails.
     */
    fun putBytes(key: String, source: Source) = write(key) { sink ->
        source.use { sink.writeAll(it) }
    }
}
