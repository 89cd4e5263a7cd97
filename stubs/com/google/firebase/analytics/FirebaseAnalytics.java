// Stand-in for com.google.firebase:firebase-analytics, which no Maven registry serves. It sends
// nothing anywhere: each event is written to the log with its parameters.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    /**
     * The context is ignored here, while the real library needs one.
     */
    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        Log.i(TAG, name + (params != null ? " " + params : ""));
    }

    public static class Param {
        public static final String CURRENCY = "currency";

        protected Param() {
        }
    }
}
