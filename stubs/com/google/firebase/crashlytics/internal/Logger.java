// Stand-in for com.google.firebase:firebase-crashlytics, which no Maven registry serves: its
// logger, writing to the Android log under the library's tag.
package com.google.firebase.crashlytics.internal;

import android.util.Log;

public class Logger {

    private static final Logger DEFAULT_LOGGER = new Logger("FirebaseCrashlytics");

    private final String tag;

    Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getLogger() {
        return DEFAULT_LOGGER;
    }

    /**
     * Logs unconditionally here, while the real logger first checks the tag's log level.
     */
    public void d(String text) {
        Log.d(tag, text);
    }

    public void v(String text) {
        Log.v(tag, text);
    }

    public void w(String text) {
        Log.w(tag, text);
    }
}
