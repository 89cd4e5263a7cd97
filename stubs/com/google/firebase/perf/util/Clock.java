// Stand-in for com.google.firebase:firebase-perf's Clock (not served by any Maven registry): it
// starts timers.
package com.google.firebase.perf.util;

public class Clock {

    public Timer getTime() {
        return new Timer();
    }
}
