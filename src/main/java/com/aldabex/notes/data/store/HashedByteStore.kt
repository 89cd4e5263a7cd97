/*
 * Base for stores whose keys come from hashing content with hashingAlgorithm.
 */
package com.aldabex.notes.data.store

abstract class HashedByteStore<T : HashedByteStore.HashAlgorithm>(val hashingAlgorithm: T) : NoteRepository {
    sealed class HashAlgorithm {
        object DefaultAlgorithm : HashAlgorithm()
    }
}
