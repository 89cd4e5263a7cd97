/*
 * Hash-keyed store that hands every operation to a HashTransactionManager over a base store and a
 * transaction store. Writes made while a transaction is open land in the transaction store and are
 * recorded as pending, while writes outside a transaction go straight to the base store.
 */
package com.aldabex.notes.data.store

import com.aldabex.notes.data.Transaction
import com.aldabex.notes.data.store.HashedByteStore.HashAlgorithm
import okio.BufferedSink

class TransactionalHashStore<T : HashAlgorithm>(hashingAlgorithm: T,
    baseByteStore: MutableHashKeyByteStore<T>,
    transactionByteStore: MutableHashKeyByteStore<T>) : MutableHashKeyByteStore<T>(hashingAlgorithm), Transaction {

    private val baseStore = baseByteStore

    private val transactionStore = transactionByteStore

    private val transactionManager = HashTransactionManager(baseStore, transactionStore)

    override fun discard() = transactionManager.discard()

    /**
     * Returns the content hash, which is also the key for later reads, deletes and existence
     * checks.
     */
    override fun writeHashed(saveBlock: (BufferedSink) -> Unit) =
        transactionManager.saveWithTransaction(saveBlock)

    override fun delete2(key: String) = transactionManager.delete(key)

    override fun findNote(key: String) = transactionManager.read(key)

    override fun begin() = transactionManager.begin()

    override fun commit() = transactionManager.commit()

    override fun exists2(key: String) = transactionManager.exists(key)

}
