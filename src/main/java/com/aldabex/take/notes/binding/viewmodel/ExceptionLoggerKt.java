/*
 * Passes every exception given to logException on to AnalyticsEvents.logException through a
 * private helper, without filtering or rethrowing it.
 */
package com.aldabex.take.notes.binding.viewmodel;

import com.aldabex.take.notes.utils.AnalyticsEvents;

public final class ExceptionLoggerKt {
    /**
     * Reports the given exception.
     */
    public static final void logException(Exception e) {
            reportException(e);
    }

    private static final void reportException(Exception e) {
        AnalyticsEvents.logException(e);
    }
}
