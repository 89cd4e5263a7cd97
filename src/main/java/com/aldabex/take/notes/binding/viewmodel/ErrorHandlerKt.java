/*
 * Passes every exception given to handleException on to AnalyticsEvents.logException through a
 * private helper, without filtering or rethrowing it.
 */
package com.aldabex.take.notes.binding.viewmodel;

import com.aldabex.take.notes.utils.AnalyticsEvents;

public final class ErrorHandlerKt {
    /**
     * Reports the given exception.
     */
    public static final void handleException(Exception e) {
            reportError(e);
    }

    private static final void reportError(Exception e) {
        AnalyticsEvents.logException(e);
    }
}
