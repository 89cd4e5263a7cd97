// Stand-in for com.google.firebase:firebase-perf's remote-config manager (not served by any
// Maven registry): only the process-wide instance its injection module hands out.
package com.google.firebase.perf.config;

public class RemoteConfigManager {

    private static RemoteConfigManager instance;

    private RemoteConfigManager() {
    }

    public static synchronized RemoteConfigManager getInstance() {
        if (instance == null) {
            instance = new RemoteConfigManager();
        }
        return instance;
    }
}
