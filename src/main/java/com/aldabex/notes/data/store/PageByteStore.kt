/*
 * Page store keyed by caller-chosen id rather than by hash; every read, write, delete, existence
 * check and transaction call goes through an AtomicTransactionManager over a base store and a
 * transaction store.
 */
package com.aldabex.notes.data.store

import com.aldabex.notes.data.Transaction
import okio.BufferedSink

class PageByteStore(baseByteStore: AtomicByteStore, transactionByteStore: AtomicByteStore) : AtomicByteStore(), Transaction {

    private val baseStore = baseByteStore

    private val transactionStore = transactionByteStore

    private val transactionManager = AtomicTransactionManager(baseStore, transactionStore)

    override fun discard() = transactionManager.discard()

    override fun delete2(key: String) = transactionManager.delete(key)

    override fun findNote(key: String) = transactionManager.read(key)

    override fun begin() = transactionManager.begin()

    override fun commit() = transactionManager.commit()

    /**
     * Returns nothing, unlike hashed writes, since the caller already supplies the key.
     */
    override fun write(key: String, saveBlock: (BufferedSink) -> Unit) {
        transactionManager.save(key, saveBlock)
    }

    override fun exists2(key: String) = transactionManager.exists(key)
}
