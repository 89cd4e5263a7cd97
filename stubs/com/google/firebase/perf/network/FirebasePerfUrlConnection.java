// Stand-in for com.google.firebase:firebase-perf's URL connection instrumentation (not served by
// any Maven registry): the connection is logged and handed back unwrapped.
package com.google.firebase.perf.network;

import android.util.Log;

import java.net.URLConnection;

public class FirebasePerfUrlConnection {

    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object connection) {
        if (connection instanceof URLConnection) {
            Log.d("FirebasePerformance", "request " + ((URLConnection) connection).getURL());
        }
        // This stub hands the connection back unwrapped, whereas Firebase wraps HTTP and HTTPS
        // connections to record request metrics.
        return connection;
    }
}
