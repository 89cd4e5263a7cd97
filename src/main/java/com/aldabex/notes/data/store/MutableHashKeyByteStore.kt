/*
 * Base for stores whose keys come from hashing the content: subclasses write the bytes in
 * writeHashed and return the key. putByHash streams a source into it and closes the source.
 */
package com.aldabex.notes.data.store

import okio.BufferedSink
import okio.HashingSink
import okio.Sink
import okio.Source
import okio.buffer

abstract class MutableHashKeyByteStore<T : HashedByteStore.HashAlgorithm>(
    hashingAlgorithm: T
) : HashedByteStore<T>(hashingAlgorithm), MovableByteStore {
    abstract fun writeHashed(block: (BufferedSink) -> Unit): String

    protected fun Sink.hashSink(algorithm: HashedByteStore.HashAlgorithm): HashingSink =
        when (algorithm) {
            HashedByteStore.HashAlgorithm.DefaultAlgorithm -> HashingSink.sha1(this)
        }

    override fun copyFrom(
        store: NoteRepository,
        key: String
    ) {
        // A store that hashes the same way already names this content by the key, so an existing
        // entry is skipped, and a fresh write must produce that same key.
        if (store is HashedByteStore<*> && store.hashingAlgorithm == hashingAlgorithm) {
            if (!exists2(key)) {
                val source = requireNotNull(store.findNote(key))
                require(putByHash(source.buffer()) == key)
            }
        } else {
            val source = requireNotNull(store.findNote(key))
            putByHash(source.buffer())
        }
    }

    fun putByHash(source: Source) = writeHashed { sink ->
        source.use { sink.writeAll(it) }
    }
}
