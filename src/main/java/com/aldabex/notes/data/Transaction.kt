/*
 * Only the contract; TransactionSupport in this package implements the nesting and the decision to
 * apply or roll back.
 */
package com.aldabex.notes.data

/**
 * A unit of work over a store. Levels nest: [begin] opens a level, [commit] closes it as
 * successful and [discard] closes it as failed. The changes are applied when the outermost level
 * closes, and only if no level was discarded; otherwise they are rolled back.
 */
interface Transaction {
    fun begin()

    fun commit()

    fun discard()
}
