/*
 * A depth counter and a sticky failed flag carry the nesting. A begin at depth 0 clears failed.
 * Each commit or discard lowers depth, and the close that reaches 0 calls rollback if failed is
 * set, else onCommit.
 */
package com.aldabex.notes.data

/**
 * Nesting for a [Transaction]: subclasses say how to apply ([onCommit]) and how to undo
 * ([rollback]) the work staged since the outermost [begin].
 */
abstract class TransactionSupport : Transaction {
    private var depth = 0

    private var failed = false

    fun isInTransaction(): Boolean = depth > 0

    override fun begin() {
        // Example: begin, begin, discard, commit. The inner discard sets failed, and the outer
        // commit reaches depth 0 and calls rollback.
        if (depth++ == 0) failed = false
    }

    override fun commit() = end(true)

    override fun discard() = end(false)

    private fun end(successful: Boolean) {
        // Closing with no open level throws IllegalStateException.
        check(depth > 0) { "No transaction in progress" }
        if (!successful) failed = true
        if (--depth == 0) {
            if (failed) rollback() else onCommit()
        }
    }

    protected abstract fun onCommit()

    protected abstract fun rollback()
}
