/*
 * Adds hash-keyed writes to the shared transaction manager: inside a transaction the bytes go to
 * the transaction store, outside one straight to the base store.
 */
package com.aldabex.notes.data.store

import com.aldabex.notes.data.store.HashedByteStore.HashAlgorithm
import okio.BufferedSink

class HashTransactionManager<T : HashAlgorithm>(
    baseByteStore: MutableHashKeyByteStore<T>,
    transactionByteStore: MutableHashKeyByteStore<T>
) : ByteStoreTransactionManager(baseByteStore, transactionByteStore) {

    private val baseStore = baseByteStore

    private val transactionStore = transactionByteStore

    fun saveWithTransaction(saveBlock: (BufferedSink) -> Unit): String {
        return if (isInTransaction()) {
            val hash = transactionStore.writeHashed(saveBlock)
            // Keyed by hash, so writing identical content twice leaves a single PUT entry.
            pendingActions[hash] = ByteStoreTransactionManager.Action.PUT
            hash
        } else {
            baseStore.writeHashed(saveBlock)
        }
    }
}
