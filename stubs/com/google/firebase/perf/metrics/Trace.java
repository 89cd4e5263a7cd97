// Stand-in for com.google.firebase:firebase-perf's Trace (not served by any Maven registry): it
// measures the time between start and stop and writes it to the log.
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

public class Trace {

    private static final String TAG = "FirebasePerformance";

    private final String name;
    private long startMs = -1;
    private long durationMs = -1;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        if (startMs < 0) {
            startMs = SystemClock.elapsedRealtime();
        }
    }

    public void stop() {
        if (startMs < 0 || durationMs >= 0) {
            Log.w(TAG, "trace " + name + " stopped without a running start");
            return;
        }
        durationMs = SystemClock.elapsedRealtime() - startMs;
        // This stub only writes the duration to the log, whereas Firebase sends finished traces to
        // Performance Monitoring.
        Log.i(TAG, "trace " + name + ": " + durationMs + " ms");
    }

    public String getName() {
        return name;
    }
}
