package com.aldabex.notes.data.store

import com.aldabex.notes.data.TransactionSupport
import com.aldabex.take.notes.utils.AnalyticsEvents.logException
import okio.Source

/**
 * Base implementation of meta information saved on every change to an underlying [MovableByteStore]
 */
abstract class ByteStoreTransactionManager(
    private val baseByteStore: MovableByteStore,
    private val transactionByteStore: MovableByteStore
) : TransactionSupport() {
    protected enum class Action {
        PUT,
        DELETE
    }

    /**
     * Keys and their corresponding actions applied to each during a transaction.
     */
    protected val pendingActions = mutableMapOf<String, Action>()

    /**
     * Copies values from the transaction store to the base store and clears pending changes.
     */
    override fun onCommit() {
        // A failure on one key is logged and the remaining keys still run, so a commit can apply
        // only partly.
        pendingActions.forEach { (key, action) ->
            runCatching {
                when (action) {
                    Action.PUT -> baseByteStore.moveFrom(transactionByteStore, key)
                    Action.DELETE -> baseByteStore.delete2(key)
                }
            }.onFailure {
                logException(it)
            }
        }

        // Cleared even when some actions failed, so failed keys are not retried.
        pendingActions.clear()
    }

    /**
     * Removes any data saved in the transaction and clears pending changes.
     */
    override fun rollback() {
        pendingActions.keys.forEach { key ->
            runCatching {
                transactionByteStore.delete2(key)
            }.onFailure {
                logException(it)
            }
        }
        pendingActions.clear()
    }


    /**
     * Returns the underlying transaction provider if any transactions or their artifacts
     * need to be considered otherwise only the base provider.
     */
    private fun getProvider(key: String) =
        if (isInTransaction() && key in pendingActions) transactionByteStore else baseByteStore

    /**
     * Keys touched in the transaction, deleted ones included, are answered by the transaction
     * store.
     */
    fun exists(key: String): Boolean = getProvider(key).exists2(key)

    fun delete(key: String): Boolean {
        if (!isInTransaction()) {
            return baseByteStore.delete2(key)
        }

        // Returns whether an entry was visible before this delete.
        return when (pendingActions[key]) {
            null -> {
                pendingActions[key] = Action.DELETE
                // The base entry stays until commit; the result reports whether it existed.
                baseByteStore.exists2(key)
            }

            Action.PUT -> {
                pendingActions[key] = Action.DELETE
                transactionByteStore.delete2(key)
            }

            // Already deleted within this transaction, so nothing more is removed.
            Action.DELETE -> false
        }
    }

    fun read(key: String): Source? = getProvider(key).findNote(key)
}
