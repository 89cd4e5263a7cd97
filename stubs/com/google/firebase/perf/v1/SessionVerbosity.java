// Stand-in for com.google.firebase:firebase-perf's SessionVerbosity proto enum (not served by any
// Maven registry).
package com.google.firebase.perf.v1;

public enum SessionVerbosity {
    SESSION_VERBOSITY_NONE,
    GAUGES_AND_SYSTEM_EVENTS
}
