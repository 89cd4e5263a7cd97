package com.aldabex.take.notes.utils

import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.yield

/**
 *  Class for preventing an action from happening many times in short succession.
 *
 *  Calls to [joinPreviousOrRun] will return the result of the first passed `block` and suspend while it is still running.
 *  Any subsequent blocks passed will not be run, and instead will have the same result as the first started  `block`.
 *  Any calls for [joinPreviousOrRun] when no block is running will run their `block` normally.
 *
 *  This should be used in situations like refreshes, where a user might initiate many refreshes while the first is still
 *  running. Instead of queueing these refreshes we would prefer to join the first refresh request. If your refresh logic
 *  permits many different unique refreshes to run then this class should not be used, as it would drop some of them.
 */
class ControlledRunner<T> {

    /**
     * Holds the task that is running now, or null when idle. Only that task's own completion
     * handler clears it.
     */
    private val currentTask = AtomicReference<Deferred<T>?>(null)

    /**
     * Start the given `block` of code if no other `block` is currently running.
     *
     * If no `block` is currently running then its code is run and its result is returned.
     *
     * If a `block` is currently running then we wait for the existing `block` to finish. This call returns whatever
     * the running `block` returns.
     */
    suspend fun joinPreviousOrRun(block: suspend () -> T): T {
        val outerTask = currentTask.get()
        if (outerTask != null) {
            // await rethrows the failure if the running block failed, so every joined caller gets
            // the same exception.
            return outerTask.await() // If a block is already running, wait and return its result
        }

        return coroutineScope {
            // LAZY so the block does not start unless this call wins the slot. A losing task is
            // cancelled before it ever runs.
            val newTask = async(start = CoroutineStart.LAZY) { block() }
            // Compares against newTask so a late completion never clears a newer task. It is
            // registered before publishing so a fast finish cannot be missed.
            newTask.invokeOnCompletion { currentTask.compareAndSet(newTask, null) }

            while (true) {
                // Only one caller can move null to newTask. await then starts the lazy block.
                if (currentTask.compareAndSet(null, newTask)) {
                    return@coroutineScope newTask.await() // As no block was running, start and return our new block
                } else {
                    val bestOtherRunningTask = currentTask.get()
                    if (bestOtherRunningTask != null) {
                        newTask.cancel() // Cancel since the `block` was never run
                        return@coroutineScope bestOtherRunningTask.await()
                    } else {
                        yield() // Update from null => running state can be missed, yield() and try again
                    }
                }
            }
            @Suppress("UNREACHABLE_CODE")
            throw IllegalStateException("unreachable")
        }
    }
}
