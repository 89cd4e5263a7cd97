// Stand-in for com.google.firebase:firebase-perf's gauge manager (CPU and memory sampling) (not served by any
// Maven registry): only the process-wide instance its injection module hands out.
package com.google.firebase.perf.session.gauges;

/**
 * This stub does no sampling, whereas Firebase's GaugeManager collects CPU and memory metrics.
 */
public class GaugeManager {

    private static GaugeManager instance;

    private GaugeManager() {
    }

    public static synchronized GaugeManager getInstance() {
        if (instance == null) {
            instance = new GaugeManager();
        }
        return instance;
    }
}
