/*
 * Serialises work onto a shared pool. Each task is wrapped so that, when it finishes, it hands the
 * next queued task to the pool. At most one task runs at a time, because active is only replaced
 * when the current one ends or when nothing is running.
 */
package com.aldabex.take.notes.utils;

import android.os.AsyncTask;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * Runs the tasks given to it one at a time, in order, on AsyncTask's thread pool.
 */
public class SerialExecutor implements Executor {
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    private Runnable active;

    @Override
    public synchronized void execute(final Runnable r) {
        // The wrapper schedules the next task in a finally block, so a task that throws does not
        // stall the queue.
        tasks.offer(() -> {
            try {
                r.run();
            } finally {
                scheduleNext();
            }
        });
        // Only the first task given to an idle executor starts the chain; later tasks wait for the
        // running task's wrapper to schedule them.
        if (active == null) {
            scheduleNext();
        }
    }

    private synchronized void scheduleNext() {
        // When the queue is empty, active becomes null, so the next call to execute starts the
        // chain again.
        if ((active = tasks.poll()) != null) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(active);
        }
    }
}
