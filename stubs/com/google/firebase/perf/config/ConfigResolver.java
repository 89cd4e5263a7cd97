// Stand-in for com.google.firebase:firebase-perf's configuration resolver (not served by any
// Maven registry). The library resolves each value from remote config, the manifest and a device
// cache, falling back to its defaults; here there is no remote config and the manifest sets none
// of its keys, so each value is the library's default.
package com.google.firebase.perf.config;

public class ConfigResolver {

    private static final double DEFAULT_SESSIONS_SAMPLING_RATE = 0.01;
    private static final long DEFAULT_SESSIONS_MAX_DURATION_MINUTES = 240;

    private static ConfigResolver instance;

    private ConfigResolver() {
    }

    public static synchronized ConfigResolver getInstance() {
        if (instance == null) {
            instance = new ConfigResolver();
        }
        return instance;
    }

    public boolean isPerformanceMonitoringEnabled() {
        // Fixed at true here, while the library first reads its enable and deactivate flags.
        return true;
    }

    /** Share of sessions that collect gauges and system events. */
    public double getSessionsSamplingRate() {
        return DEFAULT_SESSIONS_SAMPLING_RATE;
    }

    public long getSessionsMaxDurationMinutes() {
        return DEFAULT_SESSIONS_MAX_DURATION_MINUTES;
    }
}
