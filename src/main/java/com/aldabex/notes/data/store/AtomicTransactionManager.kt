/*
 * Sends writes to the transaction store and marks the key as a pending PUT while a transaction is
 * open, so the inherited commit later moves the entry into the base store; otherwise it writes
 * straight to the base store.
 */
package com.aldabex.notes.data.store

import okio.BufferedSink

class AtomicTransactionManager(
    private val baseByteStore: AtomicByteStore,
    private val transactionByteStore: AtomicByteStore
) : ByteStoreTransactionManager(baseByteStore, transactionByteStore)  {
    fun save(
        key: String,
        saveBlock: (BufferedSink) -> Unit) {
        when {
            isInTransaction() -> {
                transactionByteStore.write(key, saveBlock)
                pendingActions[key] = Action.PUT
            }
            else -> {
                baseByteStore.write(key, saveBlock)
            }
        }
    }
}
