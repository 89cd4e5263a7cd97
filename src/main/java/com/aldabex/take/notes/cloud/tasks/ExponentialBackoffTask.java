/*
 * Runs a subclass's attempt up to five times, waiting longer after each RetryException. It returns
 * either the first result that comes back normally or the result carried by the last
 * RetryException.
 */
package com.aldabex.take.notes.cloud.tasks;

import java.util.Random;

import gartario.Computation;
import gartario.TaskResult;

public abstract class ExponentialBackoffTask<R extends TaskResult> extends Computation<R> {
    public abstract R attempt() throws RetryException;

    @Override
    public final R compute() {
        final int MAX_ATTEMPTS = 5;
        int attempts = 0;
        Random random = new Random();
        TaskResult retVal = null;
        while (attempts < MAX_ATTEMPTS) {
            try {
                // A normal return ends the loop at once. Only RetryException leads to another try;
                // any unchecked exception escapes compute.
                return attempt();
            } catch (RetryException e) {
                retVal = e.getResult();
            }

            // Thread.sleep takes milliseconds, so the base wait is 1000, 2000, 4000, 8000 and
            // 16000 ms for attempts 0 to 4, plus up to 1000 ms of random jitter. A wait also
            // follows the fifth failure.
            int sleepTimeSeconds = (2 << attempts) * 500;
            try {
                Thread.sleep(sleepTimeSeconds + random.nextInt(1001));
            } catch (InterruptedException e) {
                // An interrupt only cuts the current wait short; the loop goes on to the next
                // attempt.
                e.printStackTrace();
            }

            attempts++;
        }

        return (R) retVal;
    }

    public static class RetryException extends Exception {
        private TaskResult mResult;

        public TaskResult getResult() {
            return mResult;
        }
    }


}
