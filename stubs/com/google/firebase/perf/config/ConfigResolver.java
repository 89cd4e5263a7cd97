// Stand-in for com.google.firebase:firebase-perf's configuration resolver (not served by any
// Maven registry): only the process-wide instance its injection module hands out.
package com.google.firebase.perf.config;

public class ConfigResolver {

    private static ConfigResolver instance;

    private ConfigResolver() {
    }

    public static synchronized ConfigResolver getInstance() {
        if (instance == null) {
            instance = new ConfigResolver();
        }
        return instance;
    }
}
