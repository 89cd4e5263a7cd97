/*
 * Stores that can take over an entry from another store.
 */
package com.aldabex.notes.data.store

import java.io.IOException

interface MovableByteStore : NoteRepository {

    @Throws(IOException::class)
    fun moveFrom(store: MovableByteStore, key: String) {
        copyFrom(store, key)
        // Throws IllegalArgumentException if the source reports a failed delete, after the copy is
        // already done.
        require(store.delete2(key))
    }

    fun delete2(key: String): Boolean

    fun copyFrom(store: NoteRepository, key: String)
}
